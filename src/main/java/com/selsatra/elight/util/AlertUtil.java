/*
 * Builds and immediately shows a modal dialog with a message and two buttons, each of which
 * forwards its click to an optional callback.
 */
package com.selsatra.elight.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.selsatra.elight.base.OnCallback;

public class AlertUtil {
    /**
     * 弹出简版对话框
     */
    public static void showSimpleDialog(Context context, String content, String sureBtnLabel,
                                        String cancelBtnLabel, OnCallback sureBtnCallback, OnCallback cancelBtnCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(content)
                .setPositiveButton(sureBtnLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Either callback may be null; the button then just closes the dialog, and
                        // because setCancelable(false) is set, back presses and outside taps
                        // cannot close it.
                        if (sureBtnCallback != null) {
                            sureBtnCallback.callback();
                        }
                    }
                })
                .setNegativeButton(cancelBtnLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (cancelBtnCallback != null) {
                            cancelBtnCallback.callback();
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }
}
