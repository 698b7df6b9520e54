/*
 * Runs JavaScript from text or a file and reports through a callback until destroy.
 */
package com.selsatra.morecross.core.js;

public interface IJsProvider {

    void setCallBack(IJsCallBack callBack);

    void executeScriptFile(String filePath);

    void executeScript(String script);

    void executeScript(String script, String url);

    void destroy();
}
