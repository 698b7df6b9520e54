package com.selsatra.morecross.core.entity.media;

/**
 * One chosen picture: its local path ("file://...") and its size in bytes.
 */
public class TempFile {

    String path; // 本地临时文件路径
    long size; // 本地临时文件大小，单位 B

    public TempFile(String path, long size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
