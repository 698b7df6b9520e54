package com.selsatra.morecross.core.entity.file;

/**
 * Result of getFileInfo: size in bytes and the digest in lowercase hex.
 */
public class GetFileInfoBack {
    long size; // 文件大小，以字节为单位
    String digest; // 按照传入的 digestAlgorithm 计算得出的的文件摘要

    public GetFileInfoBack(long size, String digest) {
        this.size = size;
        this.digest = digest;
    }

    public long getSize() {
        return size;
    }

    public String getDigest() {
        return digest;
    }
}
