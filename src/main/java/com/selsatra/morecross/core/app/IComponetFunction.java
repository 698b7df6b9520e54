/*
 * Empty class; it declares no fields, methods or constructors.
 */
package com.selsatra.morecross.core.app;

public class IComponetFunction {
}
