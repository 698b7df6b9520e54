/*
 * Holds one pointer's position in two coordinate frames, on top of what BaseTouch holds.
 */
package com.selsatra.morecross.core.event;

public class Touch extends BaseTouch {

    private float pageX;
    private float pageY;
    private float clientX;
    private float clientY;

    public float getPageX() {
        return pageX;
    }

    public void setPageX(float pageX) {
        this.pageX = pageX;
    }

    public float getPageY() {
        return pageY;
    }

    public void setPageY(float pageY) {
        this.pageY = pageY;
    }

    public float getClientX() {
        return clientX;
    }

    public void setClientX(float clientX) {
        this.clientX = clientX;
    }

    public float getClientY() {
        return clientY;
    }

    public void setClientY(float clientY) {
        this.clientY = clientY;
    }

    /**
     * Argument order is page x, page y, client x, client y. TouchEventListener passes screen-raw
     * coordinates as page and view-local ones as client.
     */
    public void set(float pageX, float pageY, float clientX, float clientY) {
        this.pageX = pageX;
        this.pageY = pageY;
        this.clientX = clientX;
        this.clientY = clientY;
    }
}
