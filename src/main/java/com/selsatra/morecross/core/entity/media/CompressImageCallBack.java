package com.selsatra.morecross.core.entity.media;

/**
 * Result of compressImage: the path of the compressed copy.
 */
public class CompressImageCallBack {

    String tempFilePath; // 压缩后图片的临时文件路径

    public CompressImageCallBack(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }
}
