package com.selsatra.morecross.core.entity.file;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

/**
 * Request to write (writeFile) or append (appendFile) data to filePath in the given encoding;
 * an empty encoding is taken as utf-8 by the caller.
 */
public class AppendFileReq extends CallbackReq {
    String filePath; // 要写入/追加内容的文件路径
    String data; // 要写入/追加的文本
    String encoding; // 指定写入文件的字符编码

    public AppendFileReq(JSONObject object) {
        super(object);
        this.filePath = object.getString("filePath");
        this.data = object.getString("data");
        this.encoding = object.getString("encoding");
    }

    public String getFilePath() {
        return filePath;
    }

    public String getData() {
        return data;
    }

    public String getEncoding() {
        return encoding;
    }
}
