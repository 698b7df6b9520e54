package com.selsatra.elight.contact;

import com.alibaba.fastjson.JSONArray;
import com.selsatra.elight.base.BaseView;

public interface ContactView extends BaseView {
    void setListData(JSONArray list);

    /**
     * parentId is the TDI_ID these child rows were requested for.
     */
    void setChildListData(JSONArray list, String parentId);

    void setSearchListData(JSONArray list);
}
