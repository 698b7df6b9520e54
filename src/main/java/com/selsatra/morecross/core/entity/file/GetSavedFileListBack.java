package com.selsatra.morecross.core.entity.file;

import java.util.List;

/**
 * Result of getSavedFileList: every saved file.
 */
public class GetSavedFileListBack {
    List<FileItem> fileList; // 文件数组

    public GetSavedFileListBack(List<FileItem> fileList) {
        this.fileList = fileList;
    }

    public List<FileItem> getFileList() {
        return fileList;
    }
}
