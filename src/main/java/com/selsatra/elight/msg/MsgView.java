package com.selsatra.elight.msg;

import com.alibaba.fastjson.JSONArray;
import com.selsatra.elight.base.BaseView;

/**
 * Callbacks driven by the message presenter. setListData adds a page of data, while initListData
 * sets up the list.
 */
public interface MsgView extends BaseView {
    /**
     * @name: setListData
     * @description: 向recyclerView中添加list分页数据
     */
    void setListData(JSONArray list);

    /**
     * @name: initListData
     * @description: 初始化recycleView数据
     */
    void initListData(JSONArray list);

    /**
     * @name: pullCount
     * @description: 拉取消息的回调，显示新消息数目
     */
    void pullCount(int count);
}
