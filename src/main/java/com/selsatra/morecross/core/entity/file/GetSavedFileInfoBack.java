package com.selsatra.morecross.core.entity.file;

/**
 * Result of getSavedFileInfo: size in bytes and creation time in seconds.
 */
public class GetSavedFileInfoBack {
    long size; // 文件大小，单位 B
    long createTime; // 文件保存时的时间戳，从1970/01/01 08:00:00 到该时刻的秒数

    public GetSavedFileInfoBack(long size, long createTime) {
        this.size = size;
        this.createTime = createTime;
    }

    public long getSize() {
        return size;
    }

    public long getCreateTime() {
        return createTime;
    }
}
