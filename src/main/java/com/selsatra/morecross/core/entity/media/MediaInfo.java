package com.selsatra.morecross.core.entity.media;

import java.io.Serializable;

/**
 * One picture of the album (a MediaStore row) or of a preview list. Serializable because lists of
 * these travel between activities in a Bundle.
 */
public class MediaInfo implements Serializable {

    String id; // 媒体 id，拍照项为 "cameraItem"
    String name; // 显示名
    String path; // 文件绝对路径（预览时也可为 http 地址）
    String type; // mime 类型
    long size; // 文件大小，单位 Bytes
    long modifyDate; // 修改时间

    public MediaInfo(String id, String name, String path, String type, long size, long modifyDate) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.type = type;
        this.size = size;
        this.modifyDate = modifyDate;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
