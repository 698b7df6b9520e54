package com.selsatra.elight.contact;

import com.alibaba.fastjson.JSONArray;
import com.selsatra.elight.base.BaseView;

public interface ContactView extends BaseView {
    void setListData(JSONArray list);

    /**
     * parentId is the TDI_ID these child rows were requested for.
     */
    void setChildListData(JSONArray list, String parentId);

    /** The child request for parentId failed, so its next open asks again. */
    void setChildListFailed(String parentId);

    void setSearchListData(JSONArray list);
}
