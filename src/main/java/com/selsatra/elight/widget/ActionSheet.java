/*
 * Builds and shows a bottom-anchored action sheet dialog with one button per string in the given
 * array, each followed by a divider line, plus a cancel entry. startActionSheet inflates the
 * layout, clones the template button and line for each item, and then hands the dialog to
 * showDialog, which shows it and stretches its window across the bottom. The dialog is held in a
 * static field that the click listeners read when they fire, so they always act on whichever
 * dialog was created last. Clicking an item cancels the dialog and then runs the callback mapped
 * to that item's text, if there is one.
 */
package com.selsatra.elight.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatra.elight.R;
import com.selsatra.elight.base.OnCallback;

import java.util.Map;

public class ActionSheet {
    /**
     * Reassigned at the start of every startActionSheet call.
     */
    static Dialog mActionSheetDialog;

    /**
     * Each entry in datas is both a button label, shown in array order, and a key into
     * callbackMap. color must be a string that Color.parseColor accepts, such as "#333333", or an
     * IllegalArgumentException is thrown at the first button. An empty array leaves only the
     * cancel entry.
     */
    public static void startActionSheet(final Context content, final String[] datas, String color, final Map<String, OnCallback> callbackMap) {
        View dlgView = LayoutInflater.from(content).inflate(R.layout.actionsheet_view, null);
        mActionSheetDialog = new Dialog(content, R.style.loading_dialog_style_dim);
        LinearLayout linearLayout = (LinearLayout) dlgView.findViewById(R.id.actionsheet_addarea);
        Button rawButton = (Button) linearLayout.findViewById(R.id.actionsheet_button);
        final View rawLine = linearLayout.findViewById(R.id.actionsheet_line);

        for (int i = 0; i < datas.length; i++) {
            final String item = datas[i];

            Button button = new Button(content);
            // Every generated button takes the template button's layout params, so all buttons
            // size alike.
            ViewGroup.LayoutParams lp = rawButton.getLayoutParams();
            button.setLayoutParams(lp);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            int scolor = Color.parseColor(color);
            button.setTextColor(scolor);
            button.setBackgroundResource(R.drawable.btn_st);
            button.setText(item);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel listener is cleared first, so an item click never reaches
                    // onCancel. The callback runs only after the dialog is cancelled.
                    mActionSheetDialog.setOnCancelListener(null);
                    mActionSheetDialog.cancel();
                    // A label with no key in the map just closes the sheet. A key mapped to null
                    // would throw at cb.callback().
                    if (callbackMap.containsKey(item)) {
                        OnCallback cb = callbackMap.get(item);
                        cb.callback();
                    }
                }
            });
            linearLayout.addView(button);

            View line = new View(content);
            line.setLayoutParams(rawLine.getLayoutParams());
            line.setBackgroundColor(Color.parseColor("#EEEEEE"));
            linearLayout.addView(line);
        }

        // The template views stay in the container but are hidden, so only the generated copies
        // show.
        rawButton.setVisibility(View.GONE);
        rawLine.setVisibility(View.GONE);

        TextView tvCancel = (TextView) dlgView.findViewById(R.id.actionsheet_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionSheetDialog.cancel();
            }
        });

        mActionSheetDialog.setCancelable(true);

        // This listener is empty. Item clicks remove it before cancelling, so it only sees cancels
        // that come from elsewhere.
        mActionSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        mActionSheetDialog.setContentView(dlgView);
        Window dlgWindow = mActionSheetDialog.getWindow();
        dlgWindow.setWindowAnimations(R.style.PopupAnimation); // 添加动画

        showDialog(mActionSheetDialog, content);
    }

    /**
     * Calls show() before editing the window attributes, so the dialog's content must already be
     * set.
     */
    public static void showDialog(final Dialog dlg, Context context) {
        View lay_view = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);

        dlg.show();
        Window dlgWindow = dlg.getWindow();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        // With BOTTOM gravity and MATCH_PARENT width, the sheet spans the window width at the
        // bottom. Its height wraps the buttons.
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Zeroing the decor view's padding lets the content reach the window edges.
        dlgWindow.getDecorView().setPadding(0, 0, 0, 0); // 消除边距
        dlgWindow.setAttributes(lp);

        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back dismisses the dialog rather than cancelling it, so no cancel listener runs;
                    // returning true consumes the key.
                    dlg.dismiss(); // 监听返回键，关闭
                    return true;
                }
                return false;
            }
        });
    }
}
