package com.selsatra.morecross.core.view.graphics;

/**
 * Mutable width and height in pixels. -1 is used by callers for "no limit", and a height may hold
 * ViewGroup.LayoutParams.WRAP_CONTENT.
 */
public class UISize {
    private int width;
    private int height;

    public UISize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
