/*
 * Holds a value and renders it as text for scripts. Strings and numbers use their own toString,
 * for example Integer 5 gives "5". Arrays and all other objects are turned into JSON by JSONUtils.
 */
package com.selsatra.morecross.core.js;

import com.selsatra.morecross.core.json.JSONUtils;
import com.selsatra.morecross.core.utils.MLog;

@SuppressWarnings("WeakerAccess")
public class JsObject {

    protected Object value;

    public JsObject(String value) {
        this.value = value;
    }

    public JsObject(int value) {
        this.value = value;
    }

    public JsObject(Object value) {
        this.value = value;
    }


    @Override
    public String toString() {
        try {
            if(value instanceof String)
                return value.toString();
            else if(Number.class.isAssignableFrom(value.getClass()))
                return value.toString();
            else if(value.getClass().isArray())
                return JSONUtils.getJSONString(value);
            else
                return JSONUtils.getJSONString(value);
        } catch (Exception e) {
            // If JSON conversion throws, the error is logged and the plain toString of the value
            // is returned instead.
            MLog.error(e);
        }
        return value.toString();
    }
}
