package com.selsatra.morecross.core.entity.media;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Request to copy the picture at filePath into the system album.
 */
public class SaveImageToPhotosAlbumReq extends CallbackReq {

    String filePath; // 图片文件路径

    public SaveImageToPhotosAlbumReq(JSONObject jsonObject) {
        super(jsonObject);
        filePath = jsonObject.getString("filePath");
    }

    public String getFilePath() {
        return filePath;
    }
}
