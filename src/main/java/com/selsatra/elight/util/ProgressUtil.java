/*
 * Keeps at most one loading dialog, in a static field. showDialogForLoading moves itself onto the
 * main thread, dismisses any earlier dialog, then shows the new one and records it. dismiss and
 * isShowing each read the field once into a local variable.
 */
package com.selsatra.elight.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selsatra.elight.R;

/**
 * 加载框：同一时间只有一个
 */
public class ProgressUtil {
    private static Dialog mLoadingDialog;

    public static boolean isShowing() {
        Dialog dialog = mLoadingDialog;
        return dialog != null && dialog.isShowing();
    }

    /**
     * 显示加载框，msg为空时只显示加载圈
     */
    public static void showDialogForLoading(final Context context, final String msg) {
        // Off the main thread the call re-posts itself and returns, so the dialog is built and
        // shown on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showDialogForLoading(context, msg);
                }
            });
            return;
        }
        dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.elcore_loading, null);
        TextView loadingText = view.findViewById(R.id.loadingText);
        if (TextUtils.isEmpty(msg)) {
            loadingText.setVisibility(View.GONE);
        } else {
            loadingText.setText(msg);
        }
        Dialog dialog = new Dialog(context, R.style.elcore_loading_dialog);
        dialog.setContentView(view);
        // Back cancels the dialog but a touch outside does not; after a cancel the field still
        // holds the dialog, and isShowing reports false.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mLoadingDialog = dialog;
    }

    // 关闭加载框，没有显示时不做处理；可在任意线程调用
    public static void dismiss() {
        Dialog dialog = mLoadingDialog;
        // Clearing the field first means a second dismiss finds nothing to do.
        mLoadingDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The activity it was shown over has already gone.
            }
        }
    }
}
