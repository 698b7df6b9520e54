package com.selsatra.elight.discovery;

import com.alibaba.fastjson.JSONArray;
import com.selsatra.elight.base.BaseView;

//搜索发现 视图
public interface DiscoveryView extends BaseView {
    //设置列表数据
    void setListData(JSONArray jsonArray);
}
