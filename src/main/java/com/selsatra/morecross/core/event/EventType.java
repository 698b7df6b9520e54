package com.selsatra.morecross.core.event;

/**
 * Binding mode per event. Only Catch stops bubbling to the parent.
 */
public enum  EventType {
    Bind, // 触发事件，并继续向父组件冒泡
    Catch, // 触发事件，不再向父组件冒泡
    None // 不触发任何事件
}
