/*
 * View contract that receives the parsed article list as a JSON array.
 */
package com.selsatra.elight.news;

import com.alibaba.fastjson.JSONArray;
import com.selsatra.elight.base.BaseView;

public interface NewsView extends BaseView {
    void setListData(JSONArray array);
}
