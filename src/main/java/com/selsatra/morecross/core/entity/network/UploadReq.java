/*
 * Reads an upload call's JSON: the target url, the multipart part name and the file path, plus
 * extra form fields and headers as text maps. Both maps are always non-null, so they can be
 * iterated without checks.
 */
package com.selsatra.morecross.core.entity.network;

import com.selsatra.morecross.core.entity.normal.CallbackReq;
import com.selsatra.morecross.core.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Upload request: the file goes as the multipart part called name, formData as extra text fields.
 */
public class UploadReq extends CallbackReq {

    String url; // 开发者服务器地址
    String name; // 文件对应的 key
    String filePath; // 要上传文件资源的路径
    Map<String, String> formData; // HTTP 请求中其他额外的 form data
    Map<String, String> header; // HTTP 请求 Header

    public UploadReq(JSONObject jsonObject) {
        super(jsonObject);
        url = jsonObject.getString("", "url");
        name = jsonObject.getString("", "name");
        filePath = jsonObject.getString("", "filePath");
        // An absent "formData" object leaves the map empty rather than null.
        formData = new HashMap<>();
        JSONObject formObj = jsonObject.getJSONObject("formData");
        if (formObj != null) {
            for (String key : formObj.keySet()) {
                String value = formObj.getString(key);
                // Entries whose value reads as null are skipped, so the map holds only text
                // values.
                if (value != null) formData.put(key, value);
            }
        }
        // The header keys go through the same reader as RequestReq, so any "Content-Type" spelling
        // is stored as "content-type". Unlike RequestReq, no default content-type is added when
        // the caller gave none.
        header = RequestReq.readHeader(jsonObject, "header");
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    public Map<String, String> getFormData() {
        return formData;
    }

    public Map<String, String> getHeader() {
        return header;
    }
}
