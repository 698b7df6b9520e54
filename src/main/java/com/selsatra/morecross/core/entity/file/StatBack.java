/*
 * Wraps a JSON string as a JsObject held in stat.
 */
package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.js.JsObject;

public class StatBack {
    JsObject stat;

    public StatBack(String json) {
        stat = new JsObject(json);
    }
}
