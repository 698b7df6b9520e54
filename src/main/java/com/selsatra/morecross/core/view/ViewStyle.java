/*
 * Holds CSS-like style values for one view: sizes, text and vertical alignment, padding, font,
 * colors, background, border, corner radii, opacity and position. The constructor gives every
 * field a default and leaves only backgroundImg null. String setters turn keywords into int codes
 * for alignment and into a flag for box sizing, and words they do not know fall back to the first
 * option. The size, padding, border and radius getters return the objects this style holds, not
 * copies, so a caller changes the style by editing those objects in place.
 */
package com.selsatra.morecross.core.view;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.selsatra.morecross.core.view.graphics.UISize;

public class ViewStyle {

    private UISize size;

    private UISize minSize;

    private UISize maxSize;

    /**
     * 0 = left, 1 = center, 2 = right
     */
    private int textAlign;

    /**
     * 0 = top, 1 = center, 2 = bottom
     */
    private int verticalAlign;

    private Rect padding;

    private Typeface font;

    private int fontColor;

    private float fontSize;

    private float lineHeight;

    private int backgroundColor;

    private String backgroundImg;

    private String position;

    private Rect border;

    private Rect borderStyle;

    private Rect borderColor;

    private boolean isBoxBorder;

    private PointF radiusTopLeft;

    private PointF radiusTopRight;

    private PointF radiusBottomLeft;

    private PointF radiusBottomRight;

    private float opacity;



    /**
     * Size and min size start at 0 by 0, max size at -1 by -1, and all radii, padding and border
     * rects start at zero.
     */
    public ViewStyle() {
        size = new UISize(0, 0);
        minSize = new UISize(0, 0);
        maxSize = new UISize(-1, -1);
        padding = new Rect(0, 0, 0, 0);
        position = "relative";
        font = Typeface.DEFAULT;
        fontColor = Color.BLACK;
        fontSize = 16f;
        lineHeight = 1f;
        textAlign = 0;
        verticalAlign = 0;
        backgroundColor = Integer.MIN_VALUE;
        opacity = 1f;
        radiusTopLeft = new PointF(0f, 0f);
        radiusTopRight = new PointF(0f, 0f);
        radiusBottomLeft = new PointF(0f, 0f);
        radiusBottomRight = new PointF(0f, 0f);
        border = new Rect(0, 0, 0, 0);
        borderStyle = new Rect(0, 0, 0, 0);
        borderColor = new Rect(0, 0, 0, 0);
        isBoxBorder = false;
    }

    public UISize getSize() {
        return size;
    }

    public UISize getMinSize() {
        return minSize;
    }

    public UISize getMaxSize() {
        return maxSize;
    }

    public int getTextAlign() {
        return textAlign;
    }

    /**
     * "center" gives 1 and "right" gives 2. Any other string, including "left" or an unknown word,
     * gives 0. A null value throws NullPointerException from the string switch.
     */
    public void setTextAlign(String value) {
        switch (value) {
            case "center":
                textAlign = 1;
                break;
            case "right":
                textAlign = 2;
                break;
            default:
                textAlign = 0;
        }
    }

    public int getVerticalAlign() {
        return verticalAlign;
    }

    /**
     * "center" gives 1 and "bottom" gives 2. Any other string, including "top", gives 0, and null
     * throws NullPointerException.
     */
    public void setVerticalAlign(String value) {
        switch (value) {
            case "center":
                verticalAlign = 1;
                break;
            case "bottom":
                verticalAlign = 2;
                break;
            default:
                verticalAlign = 0;
        }
    }

    public Rect getPadding() {
        return padding;
    }

    public Typeface getFont() {
        return font;
    }

    /**
     * Builds a normal-style face for the family name with Typeface.create. If that throws, the
     * previous font stays.
     */
    public void setFont(String family) {
        try {
            font = Typeface.create(family, Typeface.NORMAL);
        } catch (Exception ignored) {
        }
    }

    public void setFont(Typeface font) {
        this.font = font;
    }

    /**
     * Unlike setFont(String), a failure here, such as an asset that cannot be loaded, resets the
     * font to Typeface.DEFAULT instead of keeping the old one.
     */
    public void setFontFromAsset(AssetManager assetManager, String font) {
        try {
            this.font = Typeface.createFromAsset(assetManager, font);
        } catch (Exception e) {
            this.font = Typeface.DEFAULT;
        }
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public Rect getBorderStyle() {
        return borderStyle;
    }

    public Rect getBorderColor() {
        return borderColor;
    }

    public Rect getBorder() {
        return border;
    }

    public PointF getRadiusTopLeft() {
        return radiusTopLeft;
    }

    public PointF getRadiusTopRight() {
        return radiusTopRight;
    }

    public PointF getRadiusBottomLeft() {
        return radiusBottomLeft;
    }

    public PointF getRadiusBottomRight() {
        return radiusBottomRight;
    }

    /**
     * Only the exact string "border-box" sets the flag. Any other value clears it, and null throws
     * NullPointerException.
     */
    public void setBoxBorder(String box) {
        isBoxBorder = box.equals("border-box");
    }

    public boolean isBoxBorder() {
        return isBoxBorder;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
