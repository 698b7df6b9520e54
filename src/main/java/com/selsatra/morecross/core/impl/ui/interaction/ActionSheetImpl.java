/*
 * Shows a bottom-anchored action sheet with one button per item string plus a cancel row, and
 * reports the choice through callbacks. startActionSheet copies layout params from a template
 * button and divider in the inflated layout, then hides the templates. showDialog then pins the
 * window to the bottom at full width. The dialog and both callbacks are held in static fields, so
 * a new sheet replaces the references of the last one. A tapped item passes its index to the
 * success callback, while the cancel row and Back pass "cancel" to the failure callback.
 */
package com.selsatra.morecross.core.impl.ui.interaction;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.app.PageActivity;
import com.selsatra.morecross.core.entity.callback.OnCallback;

public class ActionSheetImpl {
    /**
     * Read by every listener below and overwritten on each call to startActionSheet.
     */
    static Dialog mActionSheetDialog;
    static OnCallback sucessCall;
    static OnCallback failCall;

    public static void startActionSheet(final String[] itemList, String color, final PageActivity ctx, final OnCallback callBack, OnCallback onCancelCallback){
        // 获取视图
        LayoutInflater inflater = LayoutInflater.from(ctx);

        sucessCall = callBack;
        failCall = onCancelCallback;

        View buttonLayout = inflater.inflate(R.layout.actionsheet_view,null);

        // 生成弹出窗口
        mActionSheetDialog = new Dialog(ctx, R.style.loading_dialog_style);

        LinearLayout addArea = (LinearLayout) buttonLayout.findViewById(R.id.actionsheet_addarea);
        Button targetBtn = (Button) addArea.findViewById(R.id.actionsheet_button);
        View targetLine = addArea.findViewById(R.id.actionsheet_line);

        for(int index = 0; index<itemList.length; index++) {
            // Copied into a final local so each listener reports its own index; for example,
            // tapping the third item passes 2.
            final int n = index;
            Button oneBtn = new Button(ctx);
            oneBtn.setLayoutParams(targetBtn.getLayoutParams());
            oneBtn.setGravity(Gravity.CENTER);
            oneBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
            // color must be a string Color.parseColor accepts, such as "#333333"; otherwise it
            // throws IllegalArgumentException before the sheet is shown.
            oneBtn.setTextColor(Color.parseColor(color));
            oneBtn.setBackgroundResource(R.drawable.btn_st);
            oneBtn.setText(itemList[index]);
            oneBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The cancel listener is removed first so that cancel() does not also fire
                    // failCall; an item tap reports only success.
                    mActionSheetDialog.setOnCancelListener(null);
                    mActionSheetDialog.cancel();
                    sucessCall.onCallback(n);
                }
            });

            addArea.addView(oneBtn);

            View onelLine = new View(ctx);

            onelLine.setLayoutParams(targetLine.getLayoutParams());
            onelLine.setBackgroundColor(Color.parseColor("#EEEEEE"));
            addArea.addView(onelLine);
        }

        // The templates stay in the layout only to lend their layout params; hiding them keeps
        // them from showing up as an extra item.
        targetBtn.setVisibility(View.GONE);
        targetLine.setVisibility(View.GONE);

        TextView cancelBtn = (TextView) buttonLayout.findViewById(R.id.actionsheet_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // cancel() fires the OnCancelListener set below, which passes "cancel" to
                // failCall.
                mActionSheetDialog.cancel();
            }
        });

        mActionSheetDialog.setCancelable(true);

        mActionSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                failCall.onCallback("cancel");
            }
        });

        mActionSheetDialog.setContentView(buttonLayout);

        Window mWindow = mActionSheetDialog.getWindow();

        // 设置弹出和进入动画
        mWindow.setWindowAnimations(R.style.PopupAnimation);

        showDialog(mActionSheetDialog,ctx);
    }

    public static void showDialog(final Dialog dlg, PageActivity ctx){
        //加载布局
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.dialog_view,null);

        //显示提示框
        dlg.show();

        //设置展示效果
        Window window = dlg.getWindow();
        // The attributes are changed after show() and written back with setAttributes, giving full
        // width, content height and bottom gravity; the decor padding is removed so the sheet
        // reaches the screen edges.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.getDecorView().setPadding(0,0,0,0);
        window.setAttributes(params);

        // 监听返回键并关闭提示框
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog, so the OnCancelListener does not fire and failCall
                // is called directly. Returning true consumes the key.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    // 默认关闭事件
                    dlg.dismiss();
                    failCall.onCallback("cancel");
                    return true;
                }

                return false;
            }
        });
    }
}
