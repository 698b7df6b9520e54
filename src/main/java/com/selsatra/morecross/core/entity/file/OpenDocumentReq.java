package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Request to open a document in an outside viewer; fileType overrides the type taken from the
 * file name.
 */
public class OpenDocumentReq extends CallbackReq {
    String filePath; // 文件路径
    String fileType; // 文件类型，指定文件类型打开文件

    public OpenDocumentReq(JSONObject object) {
        super(object);
        this.filePath = object.getString("filePath");
        this.fileType = object.getString("fileType");
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileType() {
        return fileType;
    }
}
