/*
 * Container element that, each time Yoga measures it, lays out every child's style subtree within
 * the measured width and height and resizes the child at offset 0, 0.
 */
package com.selsatra.morecross.core.dom;

import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;
import com.selsatra.morecross.core.utils.MLog;

import java.util.ArrayList;

public class DOMContainer extends DOMElement {

  public DOMContainer(String tagName, DOMElement parentNode) {
    super(tagName, parentNode);
  }

  @Override
  public long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height,
      YogaMeasureMode heightMode) {
    long measure = super.measure(node, width, widthMode, height, heightMode);
    float measureWidth = YogaMeasureOutput.getWidth(measure);
    float measureHeight = YogaMeasureOutput.getHeight(measure);
    // Child layout happens inside measure, so it runs again whenever Yoga remeasures this node.
    this.refresh(measureWidth, measureHeight);
    return measure;
  }

  public void refresh(float width, float height) {
    try {
      ArrayList<DOMElement> children = this.getChildNodes();
      for (DOMElement child : children) {
        child.styleNode.calculateLayout(width, height);
        child.reSize(0, 0);
      }
    } catch (Exception e) {
      MLog.error(e);
    }
  }

}
