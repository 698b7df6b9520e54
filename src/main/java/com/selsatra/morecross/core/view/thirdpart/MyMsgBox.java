/*
 * Shows a toast-like overlay inside an activity's content view. The constructor inflates
 * R.layout.toast_view into android.R.id.content, and init finds the text, loading indicator, font
 * icon and image children and hides the container. show chooses which children appear from its
 * arguments, makes the container visible and posts mHideRunnable on mHandler to hide it after the
 * stored delay. animFlag links show and the runnable, so a repeated show cancels the earlier
 * pending hide before posting a new one.
 */
package com.selsatra.morecross.core.view.thirdpart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;
import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.impl.ui.interaction.ToastImpl;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class MyMsgBox {
    private View mContainer;
    private TextView mTextView;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    private FontIconView fontIcnView;
    private ImageView imageView;
    private AlphaAnimation mFadeInAnimation;
    private AlphaAnimation mFadeOutAnimation;
    private Handler mHandler;
    private static final int ANIMATION_DURATION = 600;
    /**
     * Auto-hide delay in milliseconds, replaced by the constructor's duration; show posts no hide
     * at all when it is 0.
     */
    private int HIDE_DELAY = 5000;
    private int gravity = Gravity.CENTER;
    /**
     * Set to 1 by every show and back to 0 only when mHideRunnable actually hides the container;
     * show reads it to decide whether a pending hide must be removed.
     */
    private int animFlag = 0;  // 0: animFadeOut  1:animFadeIn

    /**
     * context is cast to Activity, so any other Context throws ClassCastException. Because inflate
     * is given a non-null root, the layout is attached to the content view and the root itself is
     * returned, so the lookups in init search the whole content tree.
     */
    public MyMsgBox(Context context, int duration, int gravity){
        Activity activity = (Activity) context;
        ViewGroup root = activity.findViewById(android.R.id.content);
        LayoutInflater factory = activity.getLayoutInflater();
        View view = factory.inflate(R.layout.toast_view, root);
        this.HIDE_DELAY = duration;
        this.gravity = gravity;
        this.init(view);
    }

    private void init(View view){
        mContainer = view.findViewById(R.id.mbContainer);
        // The box stays invisible until show is called.
        mContainer.setVisibility(View.GONE);
        mTextView = (TextView) view.findViewById(R.id.toast_text);
        avLoadingIndicatorView = (AVLoadingIndicatorView)view.findViewById(R.id.avi);
        fontIcnView = (FontIconView) view.findViewById(R.id.fontView);
        fontIcnView.setText(view.getContext().getResources().getString(R.string.success)); //默认图标
        imageView = (ImageView)view.findViewById(R.id.toast_image);
        mFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        mFadeOutAnimation.setDuration(ANIMATION_DURATION);
        // Whenever this fade-out animation finishes, the container is set GONE.
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one, and the hide runnable later runs on that same thread.
        mHandler = new Handler();
    }

    public void show(String text, String icon, String image, String theme){
        mContainer.setVisibility(View.VISIBLE);
        // Colors are changed only for the dark theme; any other theme leaves the views with
        // whatever colors they already have. The cast requires the container's background to be a
        // GradientDrawable.
        if(ToastImpl.dark.equals(theme)){
            int backgroundColor = Color.parseColor("#666666");
            GradientDrawable drawable = (GradientDrawable)mContainer.getBackground();//获得drawable对象
            drawable.setColor(backgroundColor);
            int textcolor = Color.parseColor("#E6EEEEEE");
            avLoadingIndicatorView.setIndicatorColor(textcolor);
            fontIcnView.setTextColor(textcolor);
            mTextView.setTextColor(textcolor);
        }
        LinearLayout linearLayout = (LinearLayout) mContainer;
        // Horizontal gravity comes from the constructor and is always combined with vertical
        // centering, e.g. Gravity.START becomes START|CENTER_VERTICAL.
        linearLayout.setGravity(gravity|Gravity.CENTER_VERTICAL);
        if(!StringUtils.isEmpty(text)) {
            mTextView.setText(text);
            mTextView.setVisibility(View.VISIBLE);
        } else {
            mTextView.setVisibility(View.GONE);
        }
        // An image replaces the icon: icon is overwritten with ToastImpl.iconNone before the icon
        // checks below, and the path is loaded by Glide as a file Uri.
        if(!StringUtils.isEmpty(image)) {
            icon = ToastImpl.iconNone;
            Glide.with(imageView.getContext())
                    .load(Uri.fromFile(new File(image)))
                    .into(imageView);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // Only iconLoading shows the spinner and only iconSuccess shows the font icon; any other
        // value, including null, hides both.
        if(!ToastImpl.iconLoading.equals(icon)) {
            avLoadingIndicatorView.setVisibility(View.GONE);
        } else {
            avLoadingIndicatorView.setVisibility(View.VISIBLE);
        }
        if(!ToastImpl.iconSuccess.equals(icon)) {
            fontIcnView.setVisibility(View.GONE);
        } else {
            fontIcnView.setVisibility(View.VISIBLE);
        }
        mFadeInAnimation.setDuration(ANIMATION_DURATION);
        // If an earlier show is still counted as visible, its pending hide is removed so the delay
        // restarts; with 5000 ms and a second show 3 s after the first, the box hides 5 s after
        // the second.
        if(animFlag == 1) {
            mFadeInAnimation.setDuration(0);
            mHandler.removeCallbacks(mHideRunnable);
        }
        mContainer.setVisibility(View.VISIBLE);
        animFlag = 1;
        // With a delay of 0 the box stays up until hide() is called.
        if(HIDE_DELAY != 0)
            mHandler.postDelayed(mHideRunnable, HIDE_DELAY);
    }

    /**
     * Hides immediately but leaves animFlag and any posted runnable in place; when that runnable
     * later runs it finds the container GONE and does nothing.
     */
    public void hide() {
        mContainer.setVisibility(View.GONE);
    }

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips an already hidden container, so animFlag is reset only when this runnable
            // itself does the hiding.
            if (mContainer.getVisibility() != View.GONE) {
                mContainer.setVisibility(View.GONE);
                animFlag = 0;
            }
        }
    };
}
