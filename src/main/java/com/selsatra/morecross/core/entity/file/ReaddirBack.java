package com.selsatra.morecross.core.entity.file;

/**
 * Result of readdir: the names of the entries of the directory.
 */
public class ReaddirBack {
    String[] files; // 指定目录下的文件名数组

    public ReaddirBack(String[] files) {
        this.files = files;
    }

    public String[] getFiles() {
        return files;
    }
}
