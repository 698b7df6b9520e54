/*
 * Profile view contract: receives the user-info JSON to display.
 */
package com.selsatra.elight.mine;

import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.base.BaseView;

public interface MineView extends BaseView {

    public void showData(JSONObject userInfo);
}
