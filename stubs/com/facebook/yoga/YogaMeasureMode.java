/*
 * Stand-in for Yoga's YogaMeasureMode enum (com.facebook.yoga). The Yoga package that the registry
 * serves for Android holds only native libraries and an abstract node, so the project carries its
 * own Yoga types. YogaMeasureMode lists the modes a measure function is called with; its ints are
 * those of LWJGL's Yoga binding (org.lwjgl.util.yoga.Yoga), which does the layout for YogaNode.
 */
package com.facebook.yoga;

import org.lwjgl.util.yoga.Yoga;

public enum YogaMeasureMode {
  UNDEFINED(Yoga.YGMeasureModeUndefined),
  EXACTLY(Yoga.YGMeasureModeExactly),
  AT_MOST(Yoga.YGMeasureModeAtMost);

  private final int mIntValue;

  YogaMeasureMode(int intValue) {
    mIntValue = intValue;
  }

  public int intValue() {
    return mIntValue;
  }

  public static YogaMeasureMode fromInt(int value) {
    for (YogaMeasureMode item : values()) {
      if (item.mIntValue == value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Unknown enum value: " + value);
  }
}
