package com.selsatra.morecross.core.view;

import com.selsatra.morecross.core.view.graphics.UISize;

/**
 * Implemented by native views that accept a ViewStyle; UIBase.styleChanged pushes styles only to
 * views implementing it.
 */
public interface IUIFunction {

    /**
     * 设置文本内容，没有文本的控件调用空方法
     * @param content 文本内容
     */
    void setText(String content);

    /**
     * 设置文本大小，没有文本的控件调用空方法
     * @param size 大小
     */
    void setTextSize(float size);

    /**
     * 设置样式
     * @param viewStyle 样式
     */
    void setStyle(ViewStyle viewStyle);

    /**
     * 测量控件大小，各控件自己实现
     * @param widthSize 宽尺寸
     * @param widthAuto 是否自动宽
     * @param heightSize 高尺寸
     * @param heightAuto 是否自动高
     * @return 测量结果
     */
    UISize measureSize(int widthSize, boolean widthAuto, int heightSize, boolean heightAuto);

}
