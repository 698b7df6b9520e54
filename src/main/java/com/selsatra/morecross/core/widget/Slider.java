/*
 * A horizontal value picker drawn entirely on a canvas: onDraw lays out an optional value label on
 * the right, a rounded track split into active and inactive colours, and a circular thumb. It also
 * records the thumb centre and the track's hit rectangle in fields, and onTouchEvent reads those
 * fields, so touch handling depends on an earlier draw pass. A press that starts on the thumb and
 * then moves maps the x position to a step-snapped value, and a release without movement inside
 * the track area jumps to the tapped value. setValue clamps to the range, redraws and notifies the
 * listener only when the value actually changes.
 */
package com.selsatra.morecross.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.selsatra.morecross.core.view.ViewBase;
import com.selsatra.morecross.core.view.graphics.UISize;

/**
 * 滑块选择器
 */
public class Slider extends ViewBase {

    /**
     * 最小值
     */
    private int min = 0;
    /**
     * 最大值
     */
    private int max = 100;
    /**
     * 步长
     */
    private int step = 1;
    /**
     * 当前选中值
     */
    private int value = 0;
    /**
     * 滑块左侧颜色
     */
    private int activeColor = 0;
    /**
     * 滑块右侧颜色
     */
    private int unActiveColor = 0;
    /**
     * 滑块尺寸
     */
    private int blockSize = 28;
    /**
     * 滑块颜色
     */
    private int blockColor = Color.WHITE;
    /**
     * 是否显示当前 value
     */
    private boolean showValue = false;

    /**
     * Receives the clamped value from setValue whenever it differs from the previous one, whether
     * it came from code or from a touch.
     */
    private IValueChangedListener<Integer> iValueChangedListener;

    /**
     * 滑块高度
     */
    private int strokeWidth = 6;
    /**
     * Capped in onDraw at half the stroke width, so a large radius gives fully rounded track ends.
     */
    private int borderRadius = 0;

    /**
     * Set by ACTION_DOWN inside the thumb's box and required before ACTION_MOVE changes the value.
     */
    private boolean isClickButton = false;

    /**
     * Thumb centre from the last onDraw; ACTION_DOWN hit-tests against a blockSize square around
     * it.
     */
    private float buttonX, buttonY;

    /**
     * Track bounds from the last onDraw; left and right also map a touch x to a value.
     */
    private float clickLeft, clickRight, clickTop, clickBottom;

    /**
     * 按钮的滑动事件
     */
    private boolean isMove = false;

    public Slider(Context context) {
        super(context);
    }

    /**
     * 设置滑块范围
     *
     * @param min 最小值
     * @param max 最大值
     */
    public void setScope(int min, int max) {
        // An inverted range collapses to the single value max, e.g. setScope(50, 10) gives min =
        // max = 10.
        if (min > max) {
            min = max;
        }

        // The value is clamped by writing the field directly, so the listener is not told about
        // this change.
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }

        //设置范围后检查一下步长是否需要重新设置
        setStep(step);

        //如果没有变化不需要通知视图
        if (this.min == min && this.max == max) {
            // setStep above has already run against the range still stored in the fields, before
            // they are replaced.
            return;
        }

        this.min = min;
        this.max = max;

        invalidate();
    }

    /**
     * 设置 step 步长
     *
     * @param step 步长，取值必须大于 0
     */
    public void setStep(int step) {
        // Non-positive steps fall back to 1.
        if (step <= 0) {
            step = 1;
        }

        // A step wider than the whole range also falls back to 1, e.g. min 0, max 10, step 20
        // gives step 1; no redraw happens because step only affects touch mapping.
        if (step > this.max - this.min) {
            step = 1;
        }

        if (this.step != step) {
            this.step = step;
        }
    }

    /**
     * 设置 value 数值
     *
     * @param value 数值，必须在 min 和 max 之间
     */
    public void setValue(int value) {
        // Out-of-range input is clamped, e.g. with 0..100 setValue(150) stores 100 and the
        // listener receives 100.
        int tempValue = value;

        if (value > this.max) {
            tempValue = this.max;
        } else if (value < this.min) {
            tempValue = this.min;
        }

        if (this.value != tempValue) {
            this.value = tempValue;
            invalidate();

            //推送数值改变事件
            if (iValueChangedListener != null) {
                iValueChangedListener.ValueChanged(this,tempValue);
            }
        }

    }

    public int getValue() {
        return value;

    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
    }

    public void setUnActiveColor(int unActiveColor) {
        this.unActiveColor = unActiveColor;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public void setBlockColor(int blockColor) {
        this.blockColor = blockColor;
    }

    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
    }

    public void setiValueChangedListener(IValueChangedListener<Integer> iValueChangedListener) {
        this.iValueChangedListener = iValueChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        float areaWidth = getWidth();
        float areaHeight = getHeight();
        // With the label shown, the track loses the label width plus one text size, and the label
        // is drawn half a text size to the right of the shortened track, centred vertically.
        if (showValue) {
            canvas.save();
            Layout layout = getTextLayout();
            //文字显示在右侧，可用宽度去掉文字宽度
            areaWidth = areaWidth - layout.getLineWidth(0) - getTextSize();
            //高度为，取较大的值
            if (areaHeight < layout.getHeight()) {
                areaHeight = layout.getHeight();
            }
            if (areaWidth < 0) {
                areaWidth = 0;
            }

            canvas.translate(areaWidth + getTextSize() / 2f, (areaHeight - layout.getHeight()) / 2f);
            layout.draw(canvas);
            canvas.restore();
        }

        // The track thickness; the thumb is centred on the track's middle line.
        float sliderWidth = strokeWidth;

        //从宽度中去掉起始为一半，结束为一半的尺寸，滑动只在这个范围类滑动，滑动尺寸 = 当前滑块尺寸减去按钮尺寸
        areaWidth = areaWidth - blockSize;
        //起始坐标为 按钮的宽度/2
        float offX = blockSize / 2;
        //居中 Y 轴为宽度减去做短轴的一半
        float offY = (getHeight() - sliderWidth) / 2f;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Hit bounds are taken from the full track width before areaWidth is reused for the filled
        // part below.
        clickLeft = offX;
        clickRight = offX + areaWidth;
        clickTop = offY;


        if (areaWidth > 0 && sliderWidth > 0) {
            canvas.save();
            Path border = new Path();
            // e.g. stroke 6 and borderRadius 10 give radius 3.
            float radius = borderRadius > sliderWidth / 2f ? sliderWidth / 2f : borderRadius;
            border.addRoundRect(new RectF(offX, offY, offX + areaWidth, offY + sliderWidth),radius,radius, Path.Direction.CW);
            // Clipping to the rounded path lets the two plain rectangles below show rounded ends.
            canvas.clipPath(border);
            paint.setColor(unActiveColor);
            canvas.drawRect(offX, offY, offX + areaWidth, offY + sliderWidth, paint);
            paint.setColor(activeColor);
            //已滑动部分的宽度
            areaWidth = areaWidth * getCurrentPercent();
            // After this, areaWidth holds the filled length, which positions the thumb; e.g. view
            // width 200, blockSize 28, no label: track 172 from x 14, value 50 of 0..100 fills 86,
            // so the thumb centre is at x 100.
            canvas.drawRect(offX, offY, offX + areaWidth, offY + sliderWidth, paint);
            canvas.restore();
        }


        //绘制从 滑动到当前参数为之时的左侧宽度
        offX = offX + areaWidth;
        offX = offX > areaWidth + (blockSize / 2) ? areaWidth + (blockSize / 2) : offX;

        buttonX = offX;
        offY = offY + (sliderWidth / 2f);
        buttonY = offY;
        //滑块，画圆
        paint.setColor(Color.argb(100,223,223,223));
        canvas.drawCircle(offX, offY, blockSize / 2, paint);
        paint.setColor(blockColor);

        canvas.drawCircle(offX, offY, 0.95f * blockSize / 2, paint);

        //计算点击范围的上下左右范围
        if (offY - blockSize / 2 < clickTop) {
            clickTop = offY - blockSize / 2;
        }
        clickBottom =clickTop + (sliderWidth > blockSize ? sliderWidth : blockSize);


        canvas.restore();

    }

    /**
     * 根据当前数值获取已滑动长度的百分比
     */
    private float getCurrentPercent() {
        // Returns the fill fraction from 0 to 1, e.g. min 20, max 70, value 45 gives 0.5; an empty
        // range returns 0 instead of dividing by zero.
        float percent = 0;
        if (max - min == 0) {
            return percent;
        }
        percent = (float) (value - min) / (float) (max - min);
        return percent;
    }

    @Override
    public UISize measureSize(int widthMeasureSpec, boolean isWidthExactly, int heightMeasureSpec, boolean isHeightExactly) {
        // Without an exact height the given sizes pass through unchanged; otherwise height is the
        // largest of 1.4 times the text size (rounded), strokeWidth and blockSize, e.g. text size
        // 30 gives 42 over a 28 thumb.
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        if (isHeightExactly == false) {
            return new UISize(width, height);
        }

        //取文字大小的1.4倍和strokeWidth的最大值
        int textHeight = (int) ((1.4 * getTextSize() > strokeWidth ? 1.4 * getTextSize() : strokeWidth) + 0.5);
        if (textHeight > blockSize) {
            height = textHeight;
        } else {
            height = blockSize;
        }
        return new UISize(width, height);
    }

    /**
     * 获取显示文本
     */
    private Layout getTextLayout() {
        // Builds a fresh single-line layout of the current value on every draw; the unlimited
        // width keeps the number from wrapping.
        TextPaint txtPaint = new TextPaint();
        txtPaint.setColor(getTextColor());
        txtPaint.setTextSize(getTextSize());
        txtPaint.setStrokeWidth(strokeWidth);
        txtPaint.setTypeface(getTypeface());
        Layout textLayout = new StaticLayout(Integer.toString(value), txtPaint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);

        return textLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                RectF button = new RectF(buttonX - blockSize / 2, buttonY - blockSize / 2, buttonX + blockSize / 2, buttonY + blockSize / 2);
                if (button.contains(event.getX(), event.getY())) {
                    isClickButton = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isClickButton) {
                    isMove = true;
                    // The touch fraction along the track times the span, plus step/2 (integer
                    // division), is truncated to whole steps and offset by min; e.g. track
                    // 14..186, range 0..100, step 10, x 100: 50 + 5 = 55, 55/10 truncates to 5,
                    // value 50. With step 1 the added half is 0, so it simply truncates; positions
                    // past the track ends are clamped by setValue.
                    int currentValue = (int) (((event.getX() - clickLeft) / (clickRight - clickLeft) * (this.max - this.min) + step / 2) / step) * step + this.min;
                    setValue(currentValue);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap only applies if no drag happened since the press, so a finished drag is
                // not moved again on release.
                if (!isMove) {
                    RectF clickArea = new RectF(clickLeft, clickTop, clickRight, clickBottom);
                    if (clickArea.contains(event.getX(), event.getY())) {
                        //计算滑动区域
                        int currentValue = (int) (((event.getX() - clickLeft) / (clickRight - clickLeft) * (this.max - this.min) + step / 2) / step) * step + this.min;
                        setValue(currentValue);
                    }
                }
                isClickButton = false;
                isMove = false;
                break;
            // Other actions such as ACTION_CANCEL also end any drag in progress.
            default:
                isClickButton = false;
                isMove = false;
                break;
        }

        return super.onTouchEvent(event);
    }
}
