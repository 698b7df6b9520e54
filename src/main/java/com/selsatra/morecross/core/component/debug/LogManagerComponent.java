package com.selsatra.morecross.core.component.debug;

import com.selsatra.morecross.core.component.Component;
import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.utils.MLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Log manager object handed out by the log api (getLogManager); a new one per call. Each method
 * writes its arguments, joined by spaces, to the Android log at its own level under the tag "log".
 */
@JsModuleNote(moduleName = "__logManager__")
public class LogManagerComponent extends Component {

    static final String TAG = "log";

    public LogManagerComponent(String appId) {
        super(appId);
    }

    @JsMethodNote(methodName = "debug")
    public void debug(Object[] args) {
        MLog.debug(TAG, StringUtils.join(args, " "));
    }

    @JsMethodNote(methodName = "info")
    public void info(Object[] args) {
        MLog.info(TAG, StringUtils.join(args, " "));
    }

    @JsMethodNote(methodName = "log")
    public void log(Object[] args) {
        MLog.info(TAG, StringUtils.join(args, " "));
    }

    @JsMethodNote(methodName = "warn")
    public void warn(Object[] args) {
        MLog.warn(TAG, StringUtils.join(args, " "));
    }
}
