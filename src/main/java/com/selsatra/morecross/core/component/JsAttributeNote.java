/*
 * Marks public fields that Component.getScriptString renders as properties. It is kept at runtime
 * for reflection, and only attributeName is read.
 */
package com.selsatra.morecross.core.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JsAttributeNote {
    String attributeName();

    String moduleName() default "";

    boolean isApi() default false;

    String apiName() default "";
}
