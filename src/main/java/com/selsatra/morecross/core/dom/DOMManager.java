/*
 * Turns a component's markup file into a DOMDocument. The path is resolved against the app's
 * project directory, and successful parses go into a map keyed by the given path.
 */
package com.selsatra.morecross.core.dom;

import com.selsatra.morecross.core.app.AppManager;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.MLog;

import java.util.HashMap;

/**
 * dom管理器，负责解析组件的文档
 * 
 */
public class DOMManager {

  String appId;
  DOMParser parser;
  HashMap<String, DOMDocument> xmlMap = new HashMap<String, DOMDocument>();


  public DOMManager(String appId) {
    this.appId = appId;
    this.parser = new JsoupParser();
  }

  /**
   * 获取组件的文档，每次都重新解析
   * 
   * @param xmlFilePath
   * @param hostComponent
   * @return
   */
  public DOMDocument getDocument(String xmlFilePath, com.selsatra.morecross.core.dom.DOMComponent hostComponent) {
    // Removing the entry first makes the check below always true, so every call parses again and
    // returns null when that parse fails.
    xmlMap.remove(xmlFilePath);
    if (!xmlMap.containsKey(xmlFilePath) || xmlMap.get(xmlFilePath) == null) {
      this.parse(xmlFilePath, hostComponent);
    }
    return xmlMap.get(xmlFilePath);
  }

  private boolean parse(String xmlFilePath, com.selsatra.morecross.core.dom.DOMComponent hostComponent) {
    boolean parseSuccess = false;
    DOMDocument document = new DOMDocument(hostComponent);
    try {
      String absolutePath = FileUtils
          .getAbsolutePath(AppManager.getApp(this.appId).getSettingInfo().projectDir, xmlFilePath);
      // Only a successful parse is stored; any exception is logged and gives false.
      parseSuccess = this.parser.parse(absolutePath, document);
      if (parseSuccess) {
        xmlMap.put(xmlFilePath, document);
      }
    } catch (Exception e) {
      MLog.error(e);
    }
    return parseSuccess;
  }

}
