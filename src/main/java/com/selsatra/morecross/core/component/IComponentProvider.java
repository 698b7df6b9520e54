/*
 * Routes a JS call to a component method by comId and method name.
 */
package com.selsatra.morecross.core.component;

public interface IComponentProvider {
    String callFunction(String comId, String methodName, String[] params);
}
