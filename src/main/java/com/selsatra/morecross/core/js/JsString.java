/*
 * Wraps a value for JsObject: a String is returned unchanged by toString, while any other object
 * goes through JsObject's number or JSON branches.
 */
package com.selsatra.morecross.core.js;

@SuppressWarnings("WeakerAccess")
public class JsString extends JsObject {

    public JsString(Object value) {

        super(value);
    }

    public JsString(String value) {
        super(value);
    }



}
