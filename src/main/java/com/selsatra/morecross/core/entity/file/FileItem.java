package com.selsatra.morecross.core.entity.file;

/**
 * One saved file: its path ("file://..."), size in bytes and creation time in seconds.
 */
public class FileItem {
    String filePath; // 本地路径
    long size; // 本地文件大小，以字节为单位
    long createTime; // 文件保存时的时间戳，从1970/01/01 08:00:00 到当前时间的秒数

    public FileItem(String filePath, long size, long createTime) {
        this.filePath = filePath;
        this.size = size;
        this.createTime = createTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getSize() {
        return size;
    }

    public long getCreateTime() {
        return createTime;
    }
}
