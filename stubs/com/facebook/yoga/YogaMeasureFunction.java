/*
 * Stand-in for Yoga's YogaMeasureFunction (com.facebook.yoga). The Yoga package that the registry
 * serves for Android holds only native libraries and an abstract node, so the project carries its
 * own Yoga types. YogaNode calls it from LWJGL's measure callback (YGMeasureFunc) during layout.
 */
package com.facebook.yoga;

public interface YogaMeasureFunction {
  /**
   * Returns the measured size packed with YogaMeasureOutput.make.
   */
  long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height,
      YogaMeasureMode heightMode);
}
