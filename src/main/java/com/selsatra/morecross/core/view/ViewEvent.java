/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.selsatra.morecross.core.view;

public class ViewEvent {
}
