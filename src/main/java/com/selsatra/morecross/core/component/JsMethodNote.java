/*
 * Marks methods exposed to JS. methodName is both the stub key and the lookup name, convertFunc
 * becomes the fourth callback argument, and isApi selects ApiComponent entries.
 */
package com.selsatra.morecross.core.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface JsMethodNote {
    String methodName();

    String moduleName() default "";

    boolean convertFunc() default true;

    boolean isApi() default false;

    String apiName() default "";
}
