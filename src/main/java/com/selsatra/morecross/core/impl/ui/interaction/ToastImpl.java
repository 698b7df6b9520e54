/*
 * Shows a short message with an optional loading spinner, success glyph or local image, either as
 * a system Toast or, when the request asks for a mask, as a non-cancelable Dialog. startToast
 * picks the path from req.isMask(). Both paths inflate the same toast_view layout, hide the
 * widgets the chosen icon does not need, and use a Timer to dismiss the popup after the request's
 * duration. The static fields hold the current toast, the current dialog and globalMask, so
 * stopToast can close whatever the previous startToast opened.
 */
package com.selsatra.morecross.core.impl.ui.interaction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;
import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.entity.ui.ShowToastReq;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.view.thirdpart.FontIconView;
import com.selsatra.morecross.core.view.thirdpart.MyMsgBox;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class ToastImpl {

    public static String iconNone = "none";

    public static String iconLoading = "loading";

    public static String iconSuccess = "success";

    public static String dark = "dark";

    static Toast mToast ;

    static Dialog mLoadingDialog;

    static MyMsgBox m;

    private static WindowManager mWindowManager;

    /**
     * Set by startToast to the mask flag of the last request; stopToast reads it to decide whether
     * to cancel the dialog or the toast.
     */
    private static boolean globalMask = false;

    /**
     * Closes only the kind of popup that the last startToast opened; a popup of the other kind is
     * left as it is.
     */
    public static void stopToast()
    {
        if (globalMask)
        {
            if( mLoadingDialog != null)
            {
                mLoadingDialog.cancel();
            }
        }
        else
        {
            if(m!=null)
            {
                m.hide();
            }
            if (mToast != null) mToast.cancel();
        }
    }

    public static void startSimpleToast(String title,Context context)
    {
        // Wraps the title in single quotes, escaping backslashes first and then quotes, so the
        // added backslashes are not doubled. For example, it's becomes {title:'it\'s'}, and a null
        // title becomes the text null.
        String s = "{title:'" + String.valueOf(title).replace("\\", "\\\\").replace("'", "\\'") + "'}";
        JSONObject json = new JSONObject(s);
        ShowToastReq req = new ShowToastReq(json);
        startToast(req,context);
    }

    public static void startToast(ShowToastReq req, Context context)
    {
        // stopToast runs before globalMask is overwritten below, so it still sees the previous
        // request's mode and closes the right kind of popup.
        if (mLoadingDialog != null || m != null)
        {
            stopToast();
        }
        globalMask = req.isMask();
        if (req.isMask())
        {
            // Any icon other than none or loading, for example error, is shown as the success
            // glyph.
            if (!iconNone.equals(req.getIcon()))
            {
                if (iconLoading.equals(req.getIcon()))
                {
                    createToastDialog(req.getTitle(), iconLoading, req.getDuration(), req.getImage(),req.getColor(), context);
                }
                else
                {
                    createToastDialog(req.getTitle(), iconSuccess, req.getDuration(), req.getImage(),req.getColor(), context);
                }
            }
            else
            {
                createToastDialog(req.getTitle(), iconNone, req.getDuration(), req.getImage(),req.getColor(), context);
            }
        }
        else
        {
            // The empty LENGTH_LONG toast is only a carrier; getToast replaces its view. The 16
            // passed below is Gravity.CENTER_VERTICAL.
            mToast = Toast.makeText(context, "", Toast.LENGTH_LONG);

            if (!iconNone.equals(req.getIcon()))
            {
                if (iconLoading.equals(req.getIcon()))
                {
                    mToast = getToast(mToast, context, req.getDuration(),16,req.getTitle(), iconLoading, req.getImage(), req.getColor());
                }
                else
                {
                    mToast = getToast(mToast, context, req.getDuration(),16,req.getTitle(), iconSuccess, req.getImage(), req.getColor());
                }
            }
            else
            {
                mToast = getToast(mToast, context, req.getDuration(),16,req.getTitle(), iconNone, req.getImage(), req.getColor());
            }

            // Copied into a final local so the timer cancels this toast even if a later startToast
            // reassigns mToast.
            final Toast currentToast = mToast;
            final long durationLong = req.getDuration();
            currentToast.show();
            // 3500 ms matches the usual LENGTH_LONG display time. A duration of 2000 cancels the
            // toast after 2 s, while 5000 sets no timer and leaves it to the system's long
            // duration. A negative duration makes Timer.schedule throw IllegalArgumentException.
            if (durationLong <= 1000 * 3.5)
            {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        currentToast.cancel();
                        // Ends the Timer's background thread after its single run.
                        timer.cancel();
                    }
                }, durationLong);
            }
        }
    }

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException. The passed
     * toast gets the inflated view and gravity and is returned as the same object. A non-empty
     * image path overrides the icon, and the toast_minwidth view is shown only when a spinner or
     * glyph is.
     */
    public static Toast getToast(Toast mToast,Context context,int duration,int gravity, String title ,String icon,String image,String color)
    {
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.toast_view, null);

        View mbContainer = contentView.findViewById(R.id.mbContainer);
        mbContainer.setVisibility(View.GONE);

        TextView mbText = contentView.findViewById(R.id.toast_text);
        AVLoadingIndicatorView mbAvi = contentView.findViewById(R.id.avi);
        FontIconView mbFontView = contentView.findViewById(R.id.fontView);
        mbFontView.setText(contentView.getContext().getResources().getString(R.string.success));

        ImageView imageView = contentView.findViewById(R.id.toast_image);
        TextView mall = contentView.findViewById(R.id.toast_minwidth);
        mbContainer.setVisibility(View.VISIBLE);
        if(dark.equals(color)){
            // mutate() gives this view its own copy of the background, so recoloring it to dark
            // grey does not change other views that share the drawable. The foreground becomes a
            // mostly opaque light grey.
            GradientDrawable drawable = (GradientDrawable) mbContainer.getBackground().mutate();
            drawable.setColor(Color.parseColor("#666666"));
            mbAvi.setIndicatorColor( Color.parseColor("#E6EEEEEE"));
            mbFontView.setTextColor(Color.parseColor("#E6EEEEEE"));
            mbText.setTextColor(Color.parseColor("#E6EEEEEE"));
        }
        ((LinearLayout)mbContainer).setGravity(Gravity.CENTER_VERTICAL | gravity);
        if(!StringUtils.isEmpty(title))
        {
            mbText.setText(title);
        }
        else
        {
            mbText.setVisibility(View.GONE);
        }

        if( !StringUtils.isEmpty(image))
        {
            // An image replaces any icon: forcing none hides the spinner, the glyph and the
            // min-width view below.
            icon = iconNone;
            Glide.with(imageView.getContext()).load(Uri.fromFile(new File(image))).into(imageView);
        }
        else
        {
            imageView.setVisibility(View.GONE);
        }

        // 有标题  有自定义图标 无图标
        if (!iconLoading.equals(icon))
        {
            mbAvi.setVisibility(View.GONE);
        }
        if (!iconSuccess.equals(icon))
        {
            mbFontView.setVisibility(View.GONE);
        }
        // The min-width view stays hidden when there is no icon, letting a text-only toast shrink
        // to its text.
        if (iconNone.equals(icon))
        {
            mall.setVisibility(View.GONE);
        }
        else
        {
            mall.setVisibility(View.VISIBLE);
        }
        mToast.setView(contentView);
        mToast.setGravity(gravity, 0, 0);
        return mToast;

    }



    /**
     * 创建对话框  dialog
     */
    public static void createToastDialog(String title, String icon, int duration, String image,String color, Context context) {

        // Builds the masked variant. It does not cast to Activity and, unlike getToast, sets
        // neither gravity nor the toast_minwidth view. The image-overrides-icon and dark-color
        // rules are the same. The dialog is stored in mLoadingDialog so stopToast can cancel it.
        View loadingView = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        mLoadingDialog = new Dialog(context, R.style.loading_dialog_style);
        AVLoadingIndicatorView mbAvi = loadingView.findViewById(R.id.avi);
        FontIconView mbFontView = loadingView.findViewById(R.id.fontView);
        mbFontView.setText(context.getResources().getString(R.string.success));

        View mbContainer = loadingView.findViewById(R.id.mbContainer);

        TextView mbText = loadingView.findViewById(R.id.toast_text);
        if(!StringUtils.isEmpty(title))
        {
            mbText.setText(title);

        }
        else
        {
            mbText.setVisibility(View.GONE);
        }
        if(dark.equals(color)){
            GradientDrawable drawable = (GradientDrawable) mbContainer.getBackground().mutate();
            drawable.setColor(Color.parseColor("#666666"));
            mbAvi.setIndicatorColor( Color.parseColor("#E6EEEEEE"));
            mbFontView.setTextColor(Color.parseColor("#E6EEEEEE"));
            mbText.setTextColor(Color.parseColor("#E6EEEEEE"));
        }
        ImageView imageView = loadingView.findViewById(R.id.toast_image);
        if( !StringUtils.isEmpty(image))
        {
            icon = iconNone;
            Glide.with(context).load(Uri.fromFile(new File(image))).into(imageView);
        }
        else
        {
            imageView.setVisibility(View.GONE);
        }
        // 有标题  有自定义图标 无图标
        if (!iconLoading.equals(icon))
        {
            mbAvi.setVisibility(View.GONE);
        }
        if (!iconSuccess.equals(icon))
        {
            mbFontView.setVisibility(View.GONE);
        }
        mLoadingDialog.setCancelable(false);// 不可以用“返回键”取消
        mLoadingDialog.setContentView(loadingView);
        showDialog(mLoadingDialog,duration,context);
    }

    /**
     * Shows the dialog and sets its window width to 130 dp. At a display density of 2.0 this gives
     * 260 px. The attributes are set after show(), when the dialog's window is in use.
     */
    public static void showDialog(Dialog dlg, int duration, Context context)
    {
        // loading view..
        View rootView = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi);
        dlg.show();
        avi.smoothToShow();
        // 设置 dialog 大小
        android.view.WindowManager.LayoutParams p = dlg.getWindow().getAttributes();  //获取对话框当前的参数值
        int dp = 130;

        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());

        p.width = px;
        dlg.getWindow().setAttributes(p);
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and only hides the dialog, because setCancelable(false) blocks
                // the default cancel. The dialog object remains in mLoadingDialog. Other keys pass
                // through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dlg.hide();
                    return true;
                }
                return false;
            }
        });
        // 设置传入时间
        Timer timer = new Timer();
        // Cancels the dialog after duration milliseconds. A duration of 0 fires at once, and a
        // negative one makes schedule throw IllegalArgumentException.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dlg.cancel();
                timer.cancel();
            }
        }, duration); //毫秒
    }




}
