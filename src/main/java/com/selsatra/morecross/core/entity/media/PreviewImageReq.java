package com.selsatra.morecross.core.entity.media;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Request to preview pictures: the urls to page through and the one shown first.
 */
public class PreviewImageReq extends CallbackReq {

    String[] urls; // 需要预览的图片链接列表
    String current; // 当前显示图片的链接，默认为 urls 的第一张

    public PreviewImageReq(JSONObject jsonObject) {
        super(jsonObject);
        urls = jsonObject.getStringArray("urls");
        current = jsonObject.getString("current");
    }

    public String[] getUrls() {
        return urls;
    }

    public String getCurrent() {
        return current;
    }
}
