/*
 * Exposes the script console as the "__console__" module. log and info both log at the info level,
 * so their output is indistinguishable. Each method joins its arguments with StringUtils.join,
 * which prints null elements as empty text.
 */
package com.selsatra.morecross.core.component.debug;

import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.utils.MLog;

import org.apache.commons.lang3.StringUtils;

/**
 * The script's console: each method writes its arguments, joined by spaces, to the Android log
 * at its own level under the tag "console".
 */
@JsModuleNote(moduleName = "__console__")
public class ConsoleComponent extends SingleComponent {

    /**
     * Shared by all five methods, so every console level appears under one log tag.
     */
    static final String TAG = "console";

    public ConsoleComponent(String appId) {
        super(appId);
    }

    @JsMethodNote(methodName = "log")
    public void log(Object[] args) {
        MLog.info(TAG, StringUtils.join(args, " "));
    }

    @JsMethodNote(methodName = "info")
    public void info(Object[] args) {
        MLog.info(TAG, StringUtils.join(args, " "));
    }

    @JsMethodNote(methodName = "debug")
    public void debug(Object[] args) {
        MLog.debug(TAG, StringUtils.join(args, " "));
    }

    @JsMethodNote(methodName = "warn")
    public void warn(Object[] args) {
        MLog.warn(TAG, StringUtils.join(args, " "));
    }

    @JsMethodNote(methodName = "error")
    public void error(Object[] args) {
        MLog.error(TAG, StringUtils.join(args, " "));
    }
}
