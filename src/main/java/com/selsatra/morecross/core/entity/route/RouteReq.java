package com.selsatra.morecross.core.entity.route;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Route request: the page path to open, which may carry a query ("pages/a/a?x=1").
 */
public class RouteReq extends CallbackReq {

    String url; // 需要跳转的应用内页面的路径

    public RouteReq(JSONObject jsonObject) {
        super(jsonObject);
        // Never null: a present-but-null url also reads as "".
        url = jsonObject.getString("", "url");
        if (url == null) url = "";
    }

    public String getUrl() {
        return url;
    }
}
