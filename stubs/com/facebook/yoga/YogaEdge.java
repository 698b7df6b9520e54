/*
 * Stand-in for Yoga's YogaEdge enum (com.facebook.yoga). The Yoga package that the registry serves
 * for Android holds only native libraries and an abstract node, so the project carries its own
 * Yoga types. YogaEdge lists the edges of margin, padding, border and position; its ints are those
 * of LWJGL's Yoga binding (org.lwjgl.util.yoga.Yoga), which does the layout for YogaNode.
 */
package com.facebook.yoga;

import org.lwjgl.util.yoga.Yoga;

public enum YogaEdge {
  LEFT(Yoga.YGEdgeLeft),
  TOP(Yoga.YGEdgeTop),
  RIGHT(Yoga.YGEdgeRight),
  BOTTOM(Yoga.YGEdgeBottom),
  HORIZONTAL(Yoga.YGEdgeHorizontal),
  VERTICAL(Yoga.YGEdgeVertical);

  private final int mIntValue;

  YogaEdge(int intValue) {
    mIntValue = intValue;
  }

  public int intValue() {
    return mIntValue;
  }

  public static YogaEdge fromInt(int value) {
    for (YogaEdge item : values()) {
      if (item.mIntValue == value) {
        return item;
      }
    }
    throw new IllegalArgumentException("Unknown enum value: " + value);
  }
}
