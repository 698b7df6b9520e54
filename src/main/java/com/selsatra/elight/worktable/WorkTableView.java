/*
 * Callbacks the presenter uses to hand the view the app list, banners and badge data.
 */
package com.selsatra.elight.worktable;

import com.alibaba.fastjson.JSONArray;
import com.selsatra.elight.base.BaseView;

public interface WorkTableView extends BaseView {

    void setListData(JSONArray jsonArray);

    void initBanner(JSONArray bannerEntities);

    void setUpdateFlag(JSONArray list);

}
