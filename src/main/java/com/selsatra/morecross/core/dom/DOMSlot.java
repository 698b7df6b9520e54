/*
 * A slot element named by its name attribute, which falls back to the default slot name when empty
 * or missing.
 */
package com.selsatra.morecross.core.dom;

import org.apache.commons.lang3.StringUtils;

// slot
public class DOMSlot extends DOMElement {

  public DOMSlot(String tagName, DOMElement parentNode) {
    super(tagName, parentNode);
  }

  public String getName() {
    String slotName = this.getAttribute("name");
    if (StringUtils.isEmpty(slotName)) slotName = DOMTAGS.SLOT_DEFATUL_NAME;
    return slotName;
  }

}
