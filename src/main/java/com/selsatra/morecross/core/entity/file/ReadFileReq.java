package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Request to read filePath as text in the given encoding.
 */
public class ReadFileReq extends CallbackReq {
    String filePath; // 要读取的文件的路径
    String encoding; // 指定读取文件的字符编码

    public ReadFileReq(JSONObject object) {
        super(object);
        this.filePath = object.getString("filePath");
        this.encoding = object.getString("encoding");
    }

    public String getFilePath() {
        return filePath;
    }

    public String getEncoding() {
        return encoding;
    }
}
