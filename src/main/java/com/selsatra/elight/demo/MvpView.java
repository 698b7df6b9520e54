package com.selsatra.elight.demo;

import com.selsatra.elight.base.BaseView;

/**
 * <p> 接 口 名:   MvpView </p>
 * <p> 接口作用:   MVP通信V层 </p>
 */
public interface MvpView extends BaseView {

    // 展示数据
    void showData(String data);
}
