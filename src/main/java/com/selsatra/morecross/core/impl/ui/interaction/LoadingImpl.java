/*
 * Shows a small centered toast-style dialog with a loading spinner, a success icon, a local image
 * or text alone, and can dim the background. startLoading cancels any earlier dialog and calls
 * createLoadingDialog, which inflates the layout, applies the dark style and picks which indicator
 * stays visible. It then hands off to showDialog, which shows the dialog 130 dp wide and, for a
 * nonzero duration, closes it on a timer. The current dialog lives in a static field, so only the
 * latest one is tracked and stopLoading acts on it.
 */
package com.selsatra.morecross.core.impl.ui.interaction;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;
import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.app.PageActivity;
import com.selsatra.morecross.core.entity.ui.ShowLoadingReq;
import com.selsatra.morecross.core.view.thirdpart.FontIconView;
import com.selsatra.morecross.core.view.thirdpart.MyMsgBox;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Loading提示框
 */
public class LoadingImpl {
    public static String dark = "dark";
    public static String iconSuccess = "success";
    public static String iconLoading = "loading";
    public static String iconNone = "none";
    private static boolean globalMask = false;  // 默认禁用蒙版

    static Dialog mLoadingDialog; // 弹框
    static MyMsgBox msgBox; // 蒙版提示

    public static void stopLoading() {
        // 关闭加载框
        mLoadingDialog.cancel();
    }

    // 启动弹出框逻辑控制，仅处理入参
    public static void startLoading(ShowLoadingReq req, final PageActivity ctx) {
        // The earlier dialog is cancelled first so it does not stay on screen once the static
        // field points to the new one.
        if (mLoadingDialog != null || msgBox != null) {
            stopLoading();
        }
        // globalMask keeps the latest request's mask flag; the dialog style itself comes from the
        // flag passed straight to createLoadingDialog.
        globalMask = req.isMask();

        // A duration of 0 and an empty image path mean the dialog shows the spinner and stays
        // until stopLoading.
        createLoadingDialog(req.getTitle(), iconLoading, 0, "",
                req.getColor(), ctx, req.isMask());
    }

    public static void createLoadingDialog(String loadString, String iconType, int duration, String imageUrl, String style, final PageActivity ctx, boolean mask) {
        // 获取视图
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        //加载布局
        View view = inflater.inflate(R.layout.toast_view, null);

        if(mask) {
            // mask only selects the dialog style: loading_dialog_style_dim when true,
            // loading_dialog_style otherwise.
            mLoadingDialog = new Dialog(ctx,R.style.loading_dialog_style_dim);
        } else {
            mLoadingDialog = new Dialog(ctx,R.style.loading_dialog_style);
        }

        //加载动画和文字提示
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);

        FontIconView fontIcon = (FontIconView) view.findViewById(R.id.fontView);
        String phoneIcon = ctx.getResources().getString(R.string.success);
        fontIcon.setText(phoneIcon);

        View mbContainer = view.findViewById(R.id.mbContainer);
        TextView toastText = (TextView) view.findViewById(R.id.toast_text);
        toastText.setText(loadString);

        if(dark.equals(style)) {
            // mutate() gives this view its own drawable, so recoloring it does not change other
            // views that share the same resource drawable.
            GradientDrawable myGrad = (GradientDrawable) mbContainer.getBackground().mutate();
            myGrad.setColor(Color.parseColor("#666666"));
            avi.setIndicatorColor(Color.parseColor("#E6EEEEEE"));
            fontIcon.setTextColor(Color.parseColor("#E6EEEEEE"));
            toastText.setTextColor(Color.parseColor("#E6EEEEEE"));
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.toast_image);
        if(!StringUtils.isEmpty(imageUrl)) {
            // 加载自定义图片的时候img加载优先级会更高
            iconType = iconNone;
            Glide.with(ctx).load(Uri.fromFile(new File(imageUrl))).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // Visibility follows iconType after the image override: "loading" keeps only the spinner,
        // "success" keeps only the font icon, and any other value, including "none", hides both.
        // For example, iconType "success" with an image path hides the icon and shows the image.
        if(!iconLoading.equals(iconType)) {
            avi.setVisibility(View.GONE);
        }
        if(!iconSuccess.equals(iconType)) {
            fontIcon.setVisibility(View.GONE);
        }

        // With cancelable false, Back does not cancel the dialog; the key listener in showDialog
        // hides it instead, and it stays in mLoadingDialog.
        mLoadingDialog.setCancelable(false);//不可以用“返回键”取消

        mLoadingDialog.setContentView(view);

        showDialog(mLoadingDialog,duration,ctx);
    }


    public static void showDialog(final Dialog dlg, int time, PageActivity ctx){
        //加载布局
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.toast_view,null);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);

        //显示提示框
        dlg.show();
        //显示加载动画
        avi.smoothToShow();

        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        // 130 dp is converted to pixels for the screen density, for example 260 px at density 2.0,
        // and applied after show() so the shown window uses it.
        params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, ctx.getResources().getDisplayMetrics());
        dlg.getWindow().setAttributes(params);

        // 监听返回键并关闭提示框
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // hide() only makes the window invisible; the dialog is not cancelled and remains
                // the one stopLoading will act on.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    // 默认关闭事件
                    dlg.hide();
                    return true;
                }

                return false;
            }
        });

        // 时长不为0时定时关闭
        if(time != 0){
            // A Timer thread fires once after time milliseconds, cancels the dialog, then cancels
            // itself so its thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dlg.cancel();
                    timer.cancel();
                }
            },time);
        }
    }

}
