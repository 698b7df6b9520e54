/*
 * Wraps values for JsObject's text conversion; several arguments are stored as one array and
 * rendered as JSON.
 */
package com.selsatra.morecross.core.js;

@SuppressWarnings("WeakerAccess")
public class JsArray extends JsObject {

    public JsArray(Object... value) {
        super(value);
    }

    public JsArray(String... value) {
        super(value);
    }

    /**
     * Java picks this form over the varargs ones for a single argument, which is therefore stored
     * unwrapped.
     */
    public JsArray(Object value) {
        super(value);
    }

}
