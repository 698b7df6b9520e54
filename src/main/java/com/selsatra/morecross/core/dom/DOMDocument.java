package com.selsatra.morecross.core.dom;

/**
 * A parsed template: the host component's DOM root plus the inline script and style texts found in
 * the file. Script and style start empty, so a document without them can still be appended and parsed.
 */
public class DOMDocument {

  private DOMComponent root;

  private String script = "";

  private String style = "";

  public DOMDocument(DOMComponent host) {
    this.root = host;
  }

  public DOMComponent getRoot() {
    return root;
  }

  public String getScript() {
    return script;
  }

  public void setScript(String script) {
    this.script = script;
  }

  public String getStyle() {
    return style;
  }

  public void setStyle(String style) {
    this.style = style;
  }

}
