package com.selsatra.morecross.core.entity.media;

import java.util.List;

/**
 * Result of chooseImage: the chosen paths, and the same paths with their sizes.
 */
public class ChooseImageCallBack {

    List<String> tempFilePaths; // 图片的本地临时文件路径列表
    List<TempFile> tempFiles; // 图片的本地临时文件列表

    public ChooseImageCallBack(List<String> tempFilePaths, List<TempFile> tempFiles) {
        this.tempFilePaths = tempFilePaths;
        this.tempFiles = tempFiles;
    }

    public List<String> getTempFilePaths() {
        return tempFilePaths;
    }

    public List<TempFile> getTempFiles() {
        return tempFiles;
    }
}
