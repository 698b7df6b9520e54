package com.selsatra.morecross.core.dom;

import android.util.DisplayMetrics;

/**
 * Screen metrics used for CSS units and layout. basePixels is the screen width in device pixels:
 * px scale by basePixels/375 and rpx by basePixels/750. widthPixels and heightPixels are the
 * viewport a page root is laid out in.
 */
public class AppMetrics {

  private float densityDpi;

  private float basePixels;

  private float widthPixels;

  private float heightPixels;

  public AppMetrics(DisplayMetrics displayMetrics) {
    this.densityDpi = displayMetrics.densityDpi;
    this.basePixels = displayMetrics.widthPixels;
    this.widthPixels = displayMetrics.widthPixels;
    this.heightPixels = displayMetrics.heightPixels;
  }

  public float getDensityDpi() {
    return densityDpi;
  }

  public float getBasePixels() {
    return basePixels;
  }

  public float getWidthPixels() {
    return widthPixels;
  }

  public float getHeightPixels() {
    return heightPixels;
  }

}
