/*
 * Shows a centered 300 dp confirm dialog with title, content and confirm/cancel buttons taken from
 * a ShowModalReq, and reports which one closed it. startDialog fills the inflated layout and hides
 * the cancel button and divider when the request asks for none. It then hands off to showDialog,
 * which shows and sizes the window and handles Back. Each path closes the dialog and passes
 * "confirm" or "cancel" to the callback given for this call; the static fields hold only the
 * latest dialog and callback.
 */
package com.selsatra.morecross.core.impl.ui.interaction;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.app.PageActivity;
import com.selsatra.morecross.core.entity.callback.OnCallback;
import com.selsatra.morecross.core.entity.ui.ShowModalReq;

/**
 * 模态提示框
 */
public class ModalImpl {
    static Dialog mLoadingDialog;

    // 使用回调方式进行事件调用
    static OnCallback callback;

    public static void startDialog(ShowModalReq req, final PageActivity ctx,final OnCallback onCallback){
        // 获取视图
        LayoutInflater inflater = LayoutInflater.from(ctx);

        // 定义回调
        callback = onCallback;

        View view = inflater.inflate(R.layout.dialog_view,null);

        //生成弹出窗口
        final Dialog dialog = mLoadingDialog = new Dialog(ctx, R.style.loading_dialog_style);

        //设置标题，内容，按钮
        if(!req.isShowCancel()){
            view.findViewById(R.id.dialog_vertical_line).setVisibility(View.GONE);
            view.findViewById(R.id.cancel).setVisibility(View.GONE);

            Button confirmBtn = view.findViewById(R.id.confirm);
            ViewGroup.LayoutParams layoutParams = confirmBtn.getLayoutParams();
            layoutParams.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, ctx.getResources().getDisplayMetrics());
            confirmBtn.setLayoutParams(layoutParams);
        }

        TextView title = view.findViewById(R.id.title);
        title.setText(req.getTitle());

        TextView content = view.findViewById(R.id.content);
        content.setText(req.getContent());

        TextView cancel = view.findViewById(R.id.cancel);
        // Colors are parsed even when the cancel button is hidden, so getCancelColor must still
        // return a valid color string, or parseColor throws before the dialog appears.
        cancel.setTextColor(Color.parseColor(req.getCancelColor()));
        cancel.setText(req.getCancelText());
        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback runs, so the callback sees it already
                // dismissed.
                dialog.cancel();
                onCallback.onCallback("cancel");
            }
        });

        TextView confirm = view.findViewById(R.id.confirm);
        confirm.setTextColor(Color.parseColor(req.getConfirmColor()));
        confirm.setText(req.getConfirmText());
        confirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.cancel();
                onCallback.onCallback("confirm");
            }
        });

        // Being non-cancelable also blocks framework cancels such as a touch outside, so only the
        // two buttons and the Back handler in showDialog close it.
        mLoadingDialog.setCancelable(false);//不可以用“返回键”取消

        mLoadingDialog.setContentView(view);

        showDialog(mLoadingDialog,ctx,onCallback);
    }

    public static void showDialog(final Dialog dlg, PageActivity ctx, final OnCallback onCallback){
        //加载布局
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.dialog_view,null);

        //显示提示框
        dlg.show();

        //设置展示效果
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        // 300 dp is converted for the screen density, for example 900 px at density 3.0, and set
        // after show() so the shown window uses it.
        int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, ctx.getResources().getDisplayMetrics());
        params.width = width;
        dlg.getWindow().setAttributes(params);

        // 监听返回键并关闭提示框
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog and consumes the key; this modal's callback receives
                // "cancel".
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    // 默认关闭事件
                    dlg.cancel();
                    onCallback.onCallback("cancel");
                    return true;
                }

                return false;
            }
        });
    }
}
