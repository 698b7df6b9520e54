package com.selsatra.morecross.core.entity.app;

/**
 * Information tagged on a native view (UIBase.setViewInfo). It carries no fields yet.
 */
public class ViewInfo {
}
