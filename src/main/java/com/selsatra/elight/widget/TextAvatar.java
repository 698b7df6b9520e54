/*
 * Text view that paints a filled circle behind its text. The circle's colour is read once from the
 * theme at construction, and the text is set up as one centred white line. onDraw draws the circle
 * first and then lets the text view draw the text on top.
 */
package com.selsatra.elight.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.selsatra.elight.R;

/**
 * Round avatar that shows a person's initials (see CommonUtil.getAvatarTextByName) in white on a
 * circle of the theme colour color_loginbtn_bg.
 */
public class TextAvatar extends AppCompatTextView {
    private Paint paint;

    public TextAvatar(Context context) {
        super(context);
        init();
    }

    public TextAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 获取当前主题的背景色
        int[] attrs = new int[]{R.attr.color_loginbtn_bg};
        // Index 0 below refers to the only attribute in this array; the fixed fallback colour
        // applies when the theme does not define it, and recycle returns the TypedArray for reuse.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
        int backgroundColor = typedArray.getColor(0, 0xFF1E88E5);
        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);

        // No font padding and centre gravity keep the glyphs visually centred inside the circle.
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setSingleLine(true);
        setIncludeFontPadding(false);
    }

    public void setText(String text) {
        super.setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制圆形底色，再绘制文字; the single line scrolls the canvas, so the circle follows the scroll
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The radius comes from the shorter side, e.g. a 48x40 view gives radius 20 centred at
        // (24,20). The scroll offsets cancel the canvas scroll of a single-line view.
        canvas.drawCircle(getScrollX() + getWidth() / 2f, getScrollY() + getHeight() / 2f, radius, paint);
        super.onDraw(canvas);
    }
}
