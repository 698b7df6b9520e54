package com.selsatra.morecross.core.view;

import com.selsatra.morecross.core.entity.ui.FormValue;

/**
 * Form 表单提交时，每个控件值的获取
 */
public interface IUIFormFunction {

    /**
     * 获取控件的值
     * @return 控件值
     */
    FormValue getFormValue();

    /**
     * 清空控件值
     */
    void reset();

}
