/*
 * A title bar view that inflates a layout holding a back icon, a left text, a title, a right text
 * and a right icon into itself, then configures them from XML attributes. The constructor finds
 * the five child views, and init reads the CustomTitleBar styleable and applies it. Each later
 * setter changes the text, typeface, colour, tint, visibility or click listener of one child. Some
 * methods cast the text views' layout params to ConstraintLayout.LayoutParams, so the inflated
 * layout must place those views in a ConstraintLayout or the cast throws. Colour setters take
 * strings passed to Color.parseColor.
 */
package com.selsatra.elight.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selsatra.elight.R;

public class CustomTitleBar extends RelativeLayout {
    private ImageView ivBack;
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvMore;
    private ImageView ivMore;

    /**
     * This is the only constructor, so the bar is always built with an AttributeSet, as when it is
     * inflated from XML.
     */
    public CustomTitleBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        // Passing this as the root attaches the layout to the bar, and the returned view is the
        // bar itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_titlebar, this);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvBack = (TextView) view.findViewById(R.id.tv_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvMore = (TextView) view.findViewById(R.id.tv_more);
        ivMore = (ImageView) view.findViewById(R.id.iv_more);
        init(context, attributeSet);
    }

    /**
     * init is public, so calling it again reapplies every attribute and overwrites texts set
     * earlier through the setters.
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
        // Attributes are read by position in the styleable array. As used here, 0 is the left
        // icon, 1 the left text, 2 the right icon, 3 the right text and 4 the title. That order
        // must match the declaration.
        String title = typedArray.getString(4);
        // A missing left icon falls back to the back drawable. A missing text comes back null, and
        // setText(null) shows empty text.
        int leftDrawableRes = typedArray.getResourceId(0, R.drawable.back);
        String leftText = typedArray.getString(1);
        // -1 means no right icon, and in that case ivMore keeps whatever the layout gives it.
        int rightDrawableRes = typedArray.getResourceId(2, -1);
        String rightText = typedArray.getString(3);
        typedArray.recycle();

        tvTitle.setText(title);
        tvBack.setText(leftText);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvBack.getLayoutParams();
        // The margin is in pixels, not dp. At density 3 it is about 13 dp.
        layoutParams.leftMargin = 40;
        tvBack.setLayoutParams(layoutParams);
        ivBack.setImageResource(leftDrawableRes);
        tvMore.setText(rightText);
        if (!(rightDrawableRes == -1)) {
            ivMore.setImageResource(rightDrawableRes);
        }

        // Here the right text gets its 40 px margin only when both a left text and a right icon
        // are set. setRightText applies the same margin unconditionally.
        if(!TextUtils.isEmpty(leftText) && rightDrawableRes != -1){
            ConstraintLayout.LayoutParams layoutParamsTwo = (ConstraintLayout.LayoutParams) tvMore.getLayoutParams();
            layoutParamsTwo.rightMargin = 40;
            tvMore.setLayoutParams(layoutParamsTwo);
        }
    }

    public void setLeftText(String text) {
        tvBack.setText(text);
    }

    public void setLeftTypeface(Typeface typeface) {
        tvBack.setTypeface(typeface);
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
    }

    public void setRightText(String text) {
        tvMore.setText(text);
        ConstraintLayout.LayoutParams layoutParamsTwo = (ConstraintLayout.LayoutParams) tvMore.getLayoutParams();
        layoutParamsTwo.rightMargin = 40;
        tvMore.setLayoutParams(layoutParamsTwo);
    }

    public void setRightTypeface(Typeface typeface) {
        tvMore.setTypeface(typeface);
    }

    /**
     * Throws IllegalArgumentException for strings that Color.parseColor cannot read. The same
     * applies to the other colour setters.
     */
    public void setLeftTextColor(String color) {
        tvBack.setTextColor(Color.parseColor(color));
    }

    public void setTitleTextColor(String color) {
        tvTitle.setTextColor(Color.parseColor(color));
    }

    public void setRightTextColor(String color) {
        tvMore.setTextColor(Color.parseColor(color));
    }

    public void setLeftIconOnClickListener(OnClickListener onClickListener) {
        ivBack.setOnClickListener(onClickListener);
    }

    public void setLeftTextOnClickListener(OnClickListener onClickListener) {
        tvBack.setOnClickListener(onClickListener);
    }

    public void setRightIconOnClickListener(OnClickListener onClickListener) {
        ivMore.setOnClickListener(onClickListener);
    }

    public void setRightTextOnClickListener(OnClickListener onClickListener) {
        tvMore.setOnClickListener(onClickListener);
    }

    public void setLeftIconColor(String color) {
        ivBack.setColorFilter(Color.parseColor(color));
    }

    public void setRightIconColor(String color) {
        ivMore.setColorFilter(Color.parseColor(color));
    }

    /**
     * GONE frees the icon's space. Only the right icon has a matching show method.
     */
    public void hideLeftIcon() {
        ivBack.setVisibility(GONE);
    }

    public void hideRightIcon() {
        ivMore.setVisibility(GONE);
    }

    public void showRightIcon() {
        ivMore.setVisibility(VISIBLE);
    }
}
