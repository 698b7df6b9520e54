/*
 * Paints a styled box for a host View: a background colour and image clipped to rounded corners,
 * then a border, then optional multi-line text laid out with a StaticLayout. setStyle copies font,
 * colour, border and opacity settings into the paints and marks the style as changed, so a later
 * setBounds(Rect) turns the style's corner radii into pixels before the next draw. On draw,
 * loadBackground starts a Glide load into a ViewDrawableTarget once per style, and the loaded
 * image comes back through setBackgroundDrawable, which invalidates the host view. measureSize
 * sizes the text and stores a line-spacing correction that later text layouts reuse.
 */
package com.selsatra.morecross.core.view.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.view.graphics.UISize;

import org.apache.commons.lang3.StringUtils;

public class ViewDrawable extends Drawable implements Drawable.Callback {

    private static final int DEFAULT_PAINT_FLAGS = Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG;

    private View view;
    /**
     * Set by setStyle and cleared at the end of each draw; setBounds(Rect) recomputes the corner
     * radii only while it is set.
     */
    private boolean styleIsChanged = false;
    private Path borderPath;
    /**
     * Eight values, an x and a y radius per corner, clockwise from top-left, as Path.addRoundRect
     * expects; filled by setRadius and shared with the border so both follow the same shape.
     */
    private float[] radiusArray = new float[8];
    private TextPaint textPaint;
    private ViewDrawableTarget viewDrawableTarget;
    private Paint backgroundPaint;
    /**
     * Lets loadBackground start at most one Glide load per setStyle call.
     */
    private boolean isLoadBackground = false;
    private BorderDrawable borderDrawable;
    private String text;
    private ViewStyle style;
    /**
     * Scroll offsets are added to every drawing rectangle; setScroll does not invalidate, so they
     * apply from the next draw.
     */
    private int scrollX;
    private int scrollY;

    /**
     * Computed in measureSize and passed negated as the extra line spacing of every StaticLayout
     * built afterwards.
     */
    private float lineHeightDiff;

    private Drawable backgroundDrawable;
    /**
     * When true, drawText paints the layout; when false, it only adds the half line-spacing offset
     * to the translation.
     */
    private boolean drawText = false;
    Drawable foregroundDrawable;

    public ViewDrawable(View view) {
        super();
        this.view = view;
        borderPath = new Path();
        backgroundPaint = new Paint();
        textPaint = new TextPaint();
    }

    public ViewDrawable(View view, boolean drawText) {
        this(view);
        this.drawText = drawText;
    }

    public void setStyle(ViewStyle style) {
        // Once setStyle has run, style is non-null, which getAlphaValue, the text setters and draw
        // depend on.
        this.style = style == null ? new ViewStyle() : style;
        style = this.style;

        textPaint.setTypeface(style.getFont());
        textPaint.setTextSize(style.getFontSize());
        // A font colour of 0 (fully transparent) is replaced by opaque black.
        textPaint.setColor(style.getFontColor() == 0 ? Color.BLACK : style.getFontColor());
        // getAlphaValue maps the style's 0..1 opacity to 0..255 (0.5 gives 127). The same alpha goes
        // to the text, border and background paints.
        if (getAlphaValue() >= 0) {
            textPaint.setAlpha(getAlphaValue());
        }

        // border
        if (borderDrawable == null) {
            borderDrawable = new BorderDrawable();
        }
        borderDrawable.setParams(style.getBorder(), style.getBorderColor(), style.getBorderStyle());
        if (getAlphaValue() >= 0) {
            borderDrawable.setAlpha(getAlphaValue());
        }
        // background color
        if (style.getBackgroundColor() != Integer.MIN_VALUE) {
            backgroundPaint.setColor(style.getBackgroundColor());
            if (getAlphaValue() >= 0) {
                backgroundPaint.setAlpha(getAlphaValue());
            }
        }
        // background image
        isLoadBackground = false;

        styleIsChanged = true;
    }

    /**
     * Background and images are drawn inside save/restore around the rounded clip, so the border
     * drawn afterwards is not clipped. Text is drawn last, over both.
     */
    @Override
    public void draw(Canvas canvas) {
        //style may be null ,as view in canvas has style when update
        if (style != null) {
            // draw background
            canvas.save();
            borderPath.reset();
            // set the background path
            borderPath.addRoundRect(new RectF(getLeft() + getScrollX(), getTop() + getScrollY(), getRight() + getScrollX(), getBottom() + getScrollY()), radiusArray, Path.Direction.CW);
            canvas.clipPath(borderPath);

            drawBackground(canvas);
            canvas.restore();

            drawBorder(canvas);
        }

        if (!StringUtils.isEmpty(getText())) {
            drawText(canvas);
        }

        // Clearing here means only a setBounds(Rect) between setStyle and the next draw recomputes
        // the radii.
        styleIsChanged = false;
    }

    /**
     * Example: a style with a 0.5 top-left radius and bounds 100 by 40 get a top-left x radius of
     * 50 pixels, clamped as described in setRadius.
     */
    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        if (style != null && styleIsChanged) {
            setRadius(getWidth(), getHeight());
        }
    }

    /**
     * Later layers cover earlier ones: colour fill, then background image, then foreground image.
     * loadBackground runs first, so an empty URL drops backgroundDrawable before it would be
     * drawn.
     */
    private void drawBackground(Canvas canvas) {
        loadBackground();
        canvas.save();
        if (style.getBackgroundColor() != Integer.MIN_VALUE) {
            // The fill starts at the scroll offset, not at the bounds' left and top; the rounded
            // clip set in draw limits what shows.
            canvas.drawRect(new Rect(scrollX, scrollY, getWidth() + scrollX, getHeight() + getScrollY()), backgroundPaint);
        }

        if (backgroundDrawable != null) {
            Rect bounds = getDrawBounds();
            backgroundDrawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
            if (getAlphaValue() >= 0) {
                backgroundDrawable.setAlpha(getAlphaValue());
            }
            backgroundDrawable.draw(canvas);
        }

        if (foregroundDrawable != null) {
            Rect bounds = getDrawBounds();
            foregroundDrawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
            if (getAlphaValue() >= 0) {
                foregroundDrawable.setAlpha(getAlphaValue());
            }
            foregroundDrawable.draw(canvas);
        }

        canvas.restore();
    }

    /**
     * Insets the bounds by the border widths so images sit inside the border; bounds 0,0,100,50
     * with a 2-pixel border on each side give 2,2,98,48.
     */
    private Rect getDrawBounds() {
        return new Rect(getLeft() + style.getBorder().left + getScrollX(), getTop() + style.getBorder().top + getScrollY(),
                getRight() - style.getBorder().right + getScrollX(), getBottom() - style.getBorder().bottom + getScrollY());

    }

    private void drawBorder(Canvas canvas) {
        borderDrawable.setBounds(getBounds());
        borderDrawable.setRadius(radiusArray);
        borderDrawable.draw(canvas);
    }

    /**
     * Expects to be called while style is set; with a null style it draws nothing.
     */
    protected void drawText(Canvas canvas) {
        if (style == null) {
            return;
        }


        if (!StringUtils.isEmpty(getText())) {

            // Text width excludes padding and border: width 200 with padding 10 and border 2 on
            // each side leaves 176.
            Layout textLayout = getTextLayout(getWidth() - style.getPadding().left - style.getPadding().right - style.getBorder().left - style.getBorder().right);
            // Any vertical alignment other than 1 and 2 keeps this top position.
            int top = -style.getBorder().top;
            int verticalAlign = style.getVerticalAlign();
            switch (verticalAlign) {
                case 1://center
                    // Example: height 100, no padding or border, text height 40 give top = (100 -
                    // 40) / 2 = 30.
                    top = (getHeight() - style.getPadding().top - style.getPadding().bottom - style.getBorder().top - style.getBorder().bottom - getMaxHeight(textLayout)) / 2 + style.getBorder().top;
                    break;
                case 2://bottom
                    top = getHeight() - getMaxHeight(textLayout) - style.getPadding().bottom - style.getBorder().bottom;
                    break;
            }
            // 偏移行间距高度
            if (!drawText) {
                // With line height 1.5 and font size 20 this adds (1.5 - 1) * 20 / 2 = 5 pixels.
                top += (style.getLineHeight() - 1) * style.getFontSize() / 2;
            }
            canvas.translate(0, top);
            if (drawText) {
                textLayout.draw(canvas);
            }
        }
    }

    /**
     * Only null and BitmapDrawable results invalidate here; other drawables, such as animated
     * GIFs, redraw the view through the callback the target sets.
     */
    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
        if (backgroundDrawable == null || BitmapDrawable.class.isAssignableFrom(backgroundDrawable.getClass())) {
            view.invalidate();
        }
    }

    public void setForegroundDrawable(Drawable foregroundDrawable) {
        // Registering this drawable as callback routes the foreground's invalidations to
        // invalidateDrawable, which redraws the host view.
        this.foregroundDrawable = foregroundDrawable;
        if (foregroundDrawable != null) {
            this.foregroundDrawable.setCallback(this);
            if (BitmapDrawable.class.isAssignableFrom(foregroundDrawable.getClass())) {
                view.invalidate();
            }
        } else {
            view.invalidate();
        }
    }

    private int getWidth() {
        return getBounds().width();
    }

    private int getHeight() {
        return getBounds().height();
    }

    private int getLeft() {
        return getBounds().left;
    }

    private int getTop() {
        return getBounds().top;
    }

    private int getRight() {
        return getBounds().right;
    }

    private int getBottom() {
        return getBounds().bottom;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScroll(int scrollX, int scrollY) {
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * TRANSLUCENT tells the framework that pixels may be partly transparent, as rounded corners
     * and style opacity can make them.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * A negative opacity yields a negative value, which callers read as leaving alpha unchanged.
     */
    public int getAlphaValue() {
        return (int) (style.getOpacity() * 255f);
    }

    public void setDrawText(boolean drawText) {
        this.drawText = drawText;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Any child drawable that has this as callback, such as an animated image advancing a
        // frame, triggers a redraw of the host view.
        view.invalidate();
    }

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long l) {

    }

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {

    }

    public void setTextPaint(TextPaint textPaint) {
        this.textPaint = textPaint;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * Updates both the style and the paint so the value survives a later setStyle, which rereads
     * the style; needs setStyle to have run first.
     */
    public void setTextColor(int color) {
        style.setFontColor(color);
        textPaint.setColor(color);
    }

    public void setFont(Typeface typeface) {
        style.setFont(typeface);
        textPaint.setTypeface(typeface);
    }

    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    public ViewStyle getStyle() {
        return style;
    }

    /**
     * Line height is the spacing multiplier; includepad is false so the layout's line pitch
     * matches getMaxHeight more closely.
     */
    private Layout getTextLayout(int width) {
        return new StaticLayout(getText(), getTextPaint(), width,
                getLayoutAlign(), style.getLineHeight(), -lineHeightDiff, false);
    }

    /**
     * Example: 3 lines, font size 14, line height 1.5 give 3 * 14 * 1.5 = 63, rounded to the
     * nearest pixel.
     */
    private int getMaxHeight(Layout layout) {
        return (int) (layout.getLineCount() * style.getFontSize() * style.getLineHeight() + 0.5f);
    }

    private Layout.Alignment getLayoutAlign() {
        if (style == null) {
            return Layout.Alignment.ALIGN_NORMAL;
        }
        // ALIGN_OPPOSITE places text on the right in left-to-right text.
        switch (style.getTextAlign()) {// 0 left,1 center,2 right
            case 1:
                return Layout.Alignment.ALIGN_CENTER;
            case 2:
                return Layout.Alignment.ALIGN_OPPOSITE;
            case 0:
            default:
                return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    public void clearBackgroundImageBitmap() {
        Glide.with(view).clear(view);
    }

    /**
     * Guards against a null style, unlike the text setters, so it may be called before setStyle.
     */
    public void setBackgroundColor(int color) {
        if (this.style != null) {
            this.style.setBackgroundColor(color);
        }
        if (this.backgroundPaint != null) {
            this.backgroundPaint.setColor(color);
        }
    }

    public void setTextSize(float size) {
        style.setFontSize(size);
        textPaint.setTextSize(size);
    }

    public float getTextSize() {
        return style.getFontSize();
    }

    public int getTextColor() {
        return style.getFontColor();
    }

    /**
     * Each corner's x radius scales with width and its y radius with height through getFloatValue.
     * Only circular corners (x equal to y) are clamped to half the shorter side: width 100 and
     * height 41 give minRadius 20, so a 30 by 30 corner becomes 20 by 20, while a 30 by 10 corner
     * stays.
     */
    private void setRadius(int width, int height) {
        int minRadius = Math.min(width, height) / 2;
        radiusArray[0] = getFloatValue(style.getRadiusTopLeft().x, width);//X
        radiusArray[1] = getFloatValue(style.getRadiusTopLeft().y, height);
        radiusArray[2] = getFloatValue(style.getRadiusTopRight().x, width);
        radiusArray[3] = getFloatValue(style.getRadiusTopRight().y, height);
        radiusArray[4] = getFloatValue(style.getRadiusBottomRight().x, width);
        radiusArray[5] = getFloatValue(style.getRadiusBottomRight().y, height);
        radiusArray[6] = getFloatValue(style.getRadiusBottomLeft().x, width);
        radiusArray[7] = getFloatValue(style.getRadiusBottomLeft().y, height);
        if (radiusArray[0] == radiusArray[1] && radiusArray[0] > minRadius) {
            radiusArray[0] = radiusArray[1] = minRadius;
        }
        if (radiusArray[2] == radiusArray[3] && radiusArray[2] > minRadius) {
            radiusArray[2] = radiusArray[3] = minRadius;
        }
        if (radiusArray[4] == radiusArray[5] && radiusArray[4] > minRadius) {
            radiusArray[4] = radiusArray[5] = minRadius;
        }
        if (radiusArray[6] == radiusArray[7] && radiusArray[6] > minRadius) {
            radiusArray[6] = radiusArray[7] = minRadius;
        }
    }

    /**
     * Values in (0, 1) are fractions of the full size and values from 1 upward are pixels: 0.5 of
     * 80 gives 40, while 1 gives 1 pixel; zero and negatives give 0.
     */
    private float getFloatValue(float value, float fullValue) {
        if (value <= 0) {
            return 0;
        }
        return value < 1f ? value * fullValue : value;
    }

    /**
     * The load finishes asynchronously: Glide calls the target, which hands the image to
     * setBackgroundDrawable. With no URL, the target is cleared and the background image dropped
     * at once.
     */
    private void loadBackground() {

        if (isLoadBackground) return;
        if (viewDrawableTarget == null) {
            viewDrawableTarget = new ViewDrawableTarget(view, this, true);
        }
        viewDrawableTarget.setUrl(style.getBackgroundImg());
        if (!StringUtils.isEmpty(viewDrawableTarget.getUrl())) {
            Glide.with(view).load(viewDrawableTarget.getUrl()).into(viewDrawableTarget);
        } else {
            Glide.with(view.getContext().getApplicationContext()).clear(viewDrawableTarget);
            backgroundDrawable = null;
        }
        isLoadBackground = true;
    }

    /**
     * Each axis takes the measured text size when its layout flag is true, otherwise the parent's
     * size; empty text returns 0 by 0.
     */
    public UISize measureSize(int parentWidth, boolean isLayoutWidth, int parentHeight, boolean isLayoutHeight) {
        UISize size = new UISize(0, 0);
        if (StringUtils.isEmpty(getText())) {
            return size;
        }
        // Reset first so the measuring layouts are built without a correction left over from an
        // earlier measure.
        lineHeightDiff = 0;
        int maxWidth = getMaxLineWidth();
        if (maxWidth > parentWidth) {
            maxWidth = parentWidth;
        }
        Layout textLayout = getTextLayout(maxWidth);
        if (textLayout.getLineCount() > 0) {//与最终绘制的高度差值 因为此高度包含了行间距了
            // If font size 20 and line height 1.5 give a nominal 30 but the layout's second line
            // starts at 35, the difference is 5, and later layouts subtract it so each line
            // advances by the nominal height.
            lineHeightDiff = textLayout.getLineTop(1) - style.getFontSize() * style.getLineHeight();
        }
        int w = textLayout.getWidth();
        int h = getMaxHeight(textLayout);
        size.set(isLayoutWidth ? w : parentWidth, isLayoutHeight ? h : parentHeight);

        //设置间距，获取行高
        if (TextView.class.isAssignableFrom(view.getClass())) {// 文本高度修复
            ((TextView) view).setLineSpacing(-lineHeightDiff, style.getLineHeight());
            ((TextView) view).setIncludeFontPadding(false);
        }
        return size;
    }

    /**
     * Lays out with an unbounded width so lines break only at explicit line breaks, then rounds
     * the widest line up: 57.3 becomes 58.
     */
    private int getMaxLineWidth() {
        Layout textLayout = getTextLayout(Integer.MAX_VALUE);
        int count = textLayout.getLineCount();
        float maxWidth = 0f;
        for (int i = 0; i < count; i++) {
            if (textLayout.getLineWidth(i) > maxWidth) {
                maxWidth = textLayout.getLineWidth(i);
            }
        }
        return (int) (maxWidth + 1);
    }
}
