/*
 * Each getLogManager call asks the app's component manager for a fresh "__logManager__" component
 * and returns that component's script text. Any failure is logged, and a text starting with
 * "getLogManager:error " is returned instead. The caller therefore always receives a string.
 */
package com.selsatra.morecross.core.component.debug;

import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.utils.MLog;

/**
 * Log api: getLogManager returns the script text of a new LogManagerComponent object, in the same
 * way getFileSystemManager does.
 */
@JsModuleNote(moduleName = "__log__")
public class LogComponent extends SingleComponent {

    public LogComponent(String appId) {
        super(appId);
    }

    @JsMethodNote(isApi = true, methodName = "getLogManager")
    public String getLogManager(Object[] args) {
        try {
            // A ClassCastException or a creation failure here is caught below and turned into the
            // error text.
            LogManagerComponent logManagerComponent = (LogManagerComponent) app.comManager.createComponet("__logManager__");
            return logManagerComponent.getScriptString();
        } catch (Exception e) {
            MLog.error(e);
            return "getLogManager:error " + e.getMessage();
        }
    }
}
