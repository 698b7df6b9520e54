/*
 * A title bar that inflates layout_titlebar into itself and fills the left icon and text, the
 * title, and the right icon and text from the CustomTitleBar XML attributes. The public setters
 * later change the texts, text colors, icon tints and click listeners of those same child views.
 * The only constructor takes an AttributeSet, so the bar is meant to be built from XML.
 */
package com.selsatra.morecross.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selsatra.morecross.core.R;

import org.apache.commons.lang3.StringUtils;

public class CustomTitleBar extends RelativeLayout {
    private TextView tvTitle, tvBack, tvMore;
    private ImageView ivBack,ivMore;

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the inflated children to this layout, and the returned
        // view is this bar itself; the layout must contain all five ids.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_titlebar,this);
        tvBack = view.findViewById(R.id.tv_back);
        ivBack = view.findViewById(R.id.iv_back);
        tvTitle = view.findViewById(R.id.tv_title);
        tvMore = view.findViewById(R.id.tv_more);
        ivMore = view.findViewById(R.id.iv_more);
        init(context,attrs);
    }

    /**
     * The left icon defaults to R.drawable.back, while -1 marks that no right icon was given.
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
        String title = typedArray.getString(R.styleable.CustomTitleBar_title);
        int leftIcon = typedArray.getResourceId(R.styleable.CustomTitleBar_left_icon, R.drawable.back);
        String leftText = typedArray.getString(R.styleable.CustomTitleBar_left_text);
        int rightIcon = typedArray.getResourceId(R.styleable.CustomTitleBar_right_icon, -1);
        String rightText = typedArray.getString(R.styleable.CustomTitleBar_right_text);
        // Recycled only after every value has been read; the TypedArray must not be used after
        // this.
        typedArray.recycle();


        tvTitle.setText(title);
        tvBack.setText(leftText);
        // The cast requires tvBack's parent in the layout to be a ConstraintLayout. The margin is
        // in pixels and is applied whether or not left text was given.
        ConstraintLayout.LayoutParams leftLayoutParams = (ConstraintLayout.LayoutParams)tvBack.getLayoutParams();
        leftLayoutParams.leftMargin = 100;
        tvBack.setLayoutParams(leftLayoutParams);
        ivBack.setImageResource(leftIcon);

        tvMore.setText(rightText);
        // With the -1 sentinel, ivMore keeps whatever image the layout gave it.
        if(rightIcon!=-1)
        ivMore.setImageResource(rightIcon);

        // The right text gets a margin only when both left text and a right icon exist. For
        // example, left_text "Back" with a right_icon set gives tvMore a 100 px right margin,
        // while a null or empty left text leaves it unchanged.
        if(!StringUtils.isEmpty(leftText)&&rightIcon!=-1){

            ConstraintLayout.LayoutParams rightLayoutParams = (ConstraintLayout.LayoutParams)tvMore.getLayoutParams();
            rightLayoutParams.rightMargin = 100;
            tvMore.setLayoutParams(rightLayoutParams);
        }
    }

    public void setLeftText(String string){

        tvBack.setText(string);
    }

    public void setTitleText(String string){
        tvTitle.setText(string);
    }

    public void setRightText(String string){

        tvMore.setText(string);
    }

    /**
     * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known color name and throws
     * IllegalArgumentException for anything else; the other color setters behave the same way.
     */
    public void setLeftTextColor(String color){

        tvBack.setTextColor(Color.parseColor(color));
    }

    public void setTitleTextColor(String color){

        tvTitle.setTextColor(Color.parseColor(color));
    }

    public void setRightTextColor(String color){

        tvMore.setTextColor(Color.parseColor(color));
    }

    public void setLeftIconOnClickListener(OnClickListener onClickListener){

        ivBack.setOnClickListener(onClickListener);
    }

    public void setLeftTextOnClickListener(OnClickListener onClickListener){

        tvBack.setOnClickListener(onClickListener);
    }

    public void setRightIconOnClickListener(OnClickListener onClickListener){
        ivMore.setOnClickListener(onClickListener);
    }
    public void setRightTextOnClickListener(OnClickListener onClickListener){
        tvMore.setOnClickListener(onClickListener);
    }

    /**
     * setColorFilter tints the whole icon with the color, using the SRC_ATOP blend mode.
     */
    public void setLeftIconColor(String color){

        ivBack.setColorFilter(Color.parseColor(color));
    }

    public void setRightIconColor(String color){

        ivMore.setColorFilter(Color.parseColor(color));
    }



}
