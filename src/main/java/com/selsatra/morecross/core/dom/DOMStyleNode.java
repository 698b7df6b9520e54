/*
 * Yoga node subclass whose clone, cloneWithNewChildren and removeChildAt cast the base results to
 * DOMStyleNode; each cast holds only if the base returns a DOMStyleNode.
 */
package com.selsatra.morecross.core.dom;

import com.facebook.yoga.YogaNode;

public class DOMStyleNode extends YogaNode {

  public DOMStyleNode clone() {
    DOMStyleNode node = (DOMStyleNode) super.clone();
    return node;
  }

  public DOMStyleNode cloneWithNewChildren() {
    DOMStyleNode node = (DOMStyleNode) super.cloneWithNewChildren();
    return node;
  }


  public DOMStyleNode removeChildAt(int index) {
    DOMStyleNode node = (DOMStyleNode) super.removeChildAt(index);
    return node;
  }
}
