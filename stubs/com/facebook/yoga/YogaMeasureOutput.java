/*
 * Stand-in for Yoga's YogaMeasureOutput (com.facebook.yoga). The Yoga package that the registry
 * serves for Android holds only native libraries and an abstract node, so the project carries its
 * own Yoga types. It packs a measured width and height into the long a YogaMeasureFunction returns.
 */
package com.facebook.yoga;

public class YogaMeasureOutput {

  /**
   * The width's float bits go in the high 32 bits and the height's in the low 32 bits.
   */
  public static long make(float width, float height) {
    int wBits = Float.floatToRawIntBits(width);
    int hBits = Float.floatToRawIntBits(height);
    return ((long) wBits) << 32 | (hBits & 0xFFFFFFFFL);
  }

  public static float getWidth(long measureOutput) {
    return Float.intBitsToFloat((int) (measureOutput >>> 32));
  }

  public static float getHeight(long measureOutput) {
    return Float.intBitsToFloat((int) measureOutput);
  }
}
