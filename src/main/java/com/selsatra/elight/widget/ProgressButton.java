/*
 * A button that paints its own rounded background and a translucent progress fill behind its text,
 * and that tracks a status code from 0 to 4 mapped to fixed labels. onDraw reads the theme colour
 * color_loginbtn_bg on each pass, draws an outline (or a filled shape for statuses 3 and 4), lets
 * the superclass draw the text, and then overlays the progress rectangle. setStatus resets the
 * progress and sets the label and text colour, while setProgress stores a percentage and replaces
 * the label with it. The status and progress fields are the only state shared between the setters
 * and onDraw.
 */
package com.selsatra.elight.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.selsatra.elight.R;

public class ProgressButton extends AppCompatButton {
    private Drawable downLoadBackground;

    private Paint paint;
    /**
     * A percentage in which 100 fills the full width. It is not clamped, so values above 100 give
     * a rectangle wider than the view.
     */
    private double progress = 0.0;
    private int status = 0;

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint = new Paint();
        paint.setAntiAlias(true);

        // 获取当前主题的背景色
        int[] attrs = new int[]{R.attr.color_loginbtn_bg};
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
        // Falls back to opaque black if the theme lacks the attribute.
        int backgroundColor = typedArray.getColor(0, 0xFF000000);
        typedArray.recycle();

        // 绘制背景
        paint.setColor(backgroundColor);
        if (status == 3) {
            paint.setColor(Color.parseColor("#d2d2d2"));
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        // Statuses 3 and 4 fill the shape instead of outlining it. For status 3 the fill is grey
        // rather than the theme colour.
        if (status == 3 || status == 4) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(0);
        }

        RectF rect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // On API 24 and up, the radius comes from the background drawable, which must be a
            // GradientDrawable or the cast throws. Only the first radius is used, for both the x
            // and y corners. Older versions use 5 px.
            GradientDrawable d = (GradientDrawable) getBackground();
            float[] ffs = {d.getCornerRadius(), d.getCornerRadius(), d.getCornerRadius(), d.getCornerRadius(),
                    d.getCornerRadius(), d.getCornerRadius(), d.getCornerRadius(), d.getCornerRadius()};
            canvas.drawRoundRect(rect,ffs[0],ffs[1],paint);
        } else {
            canvas.drawRoundRect(rect,5,5, paint);
        }

        // 绘制文字
        super.onDraw(canvas);

        // 绘制进度条
        int drawingWidth = (int) (getMeasuredWidth() * (progress / 100.0));
        RectF progressRect = new RectF(0, 0, drawingWidth, getMeasuredHeight());
        // Alpha 50 out of 255 keeps the background colour but makes the fill translucent.
        paint.setAlpha(50);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            GradientDrawable d = (GradientDrawable) getBackground();
            float[] ffs = {d.getCornerRadius(), d.getCornerRadius(), d.getCornerRadius(), d.getCornerRadius(),
                    d.getCornerRadius(), d.getCornerRadius(), d.getCornerRadius(), d.getCornerRadius()};
            canvas.drawRoundRect(progressRect,ffs[0],ffs[1],paint);
        } else {
            canvas.drawRoundRect(progressRect,5,5, paint);
        }
    }

    public void setProgress(int progress) {
        // The int is stored as a double so the division in onDraw is floating point. The label
        // becomes, for example, "40%".
        this.progress = progress;
        invalidate();
        setText(progress + "%");
    }

    public void setStatus(int status) {
        // Setting the same status again returns early, so the progress and the label are left
        // alone.
        if (status == this.status) {
            return;
        } else {
            this.status = status;
            progress = 0.0;
        }

        // 重绘
        invalidate();

        // 获取当前主题的背景色
        int[] attrs = new int[]{R.attr.color_loginbtn_bg};
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
        int backgroundColor = typedArray.getColor(0, 0xFF000000);
        typedArray.recycle();

        // 修改显示字体的颜色
        int SUPPORT_COLOR_NUMBER = backgroundColor;
        // The theme colour is applied first. Statuses 3 and 4 then override it with white, to suit
        // their filled backgrounds.
        setTextColor(SUPPORT_COLOR_NUMBER);

        // 修改显示字体
        if (status == 0) {
            setText("安装");
        } else if (status == 1) {
            setText("升级");
        } else if (status == 2) {
            setText("下载中");
        } else if (status == 3) {
            setText("安装中");
            setTextColor(Color.parseColor("#ffffff"));
        } else if (status == 4) {
            setText("打开");
            setTextColor(Color.parseColor("#ffffff"));
        }
    }

    public int getStatus() {
        return status;
    }
}
