/*
 * Creates dialogs for a PageActivity and registers each one with the activity's dialog list, so
 * the activity keeps a reference to every dialog made here.
 */
package com.selsatra.morecross.core.utils;

import android.app.Dialog;

import com.selsatra.morecross.core.app.PageActivity;

public class DialogUtil {
    public static Dialog createDialog(PageActivity activity) {
        Dialog dialog = new Dialog(activity);
        activity.addToDialogList(dialog);
        return dialog;
    }

    public static Dialog createDialog(PageActivity activity, int theme) {
        Dialog dialog = new Dialog(activity, theme);
        activity.addToDialogList(dialog);
        return dialog;
    }
}
