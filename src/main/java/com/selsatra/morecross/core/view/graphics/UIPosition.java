package com.selsatra.morecross.core.view.graphics;

/**
 * Mutable x/y position in pixels, relative to the parent view.
 */
public class UIPosition {
    private int x;
    private int y;

    public UIPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Adds the offsets, e.g. (10,20) offset by (5,-5) gives (15,15).
     */
    public void offset(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }
}
