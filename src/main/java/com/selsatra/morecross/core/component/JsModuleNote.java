/*
 * Gives a class its module name, used as the classMap key, the JS variable name and the
 * __CallApi__ module argument.
 */
package com.selsatra.morecross.core.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface JsModuleNote {
    String moduleName();
}
