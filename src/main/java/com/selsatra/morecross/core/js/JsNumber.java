/*
 * Wraps a number for JsObject: an int or byte is stored as an Integer, a float or double as its
 * boxed type, and toString prints it with Number.toString.
 */
package com.selsatra.morecross.core.js;

@SuppressWarnings("WeakerAccess")
public class JsNumber extends JsObject {

    public JsNumber(int value) {

        super(value);
    }

    public JsNumber(float value) {

        super(value);
    }

    public JsNumber(double value) {

        super(value);
    }

    public JsNumber(byte value) {

        super(value);
    }

}
