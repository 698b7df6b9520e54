/*
 * Main-screen view contract: shows raw data and an update dialog built from the server reply.
 */
package com.selsatra.elight.main;

import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.base.BaseView;

public interface MvpView extends BaseView {

    public void showData(String data);

    void showUpdateDialog(JSONObject jsonObject);
}
