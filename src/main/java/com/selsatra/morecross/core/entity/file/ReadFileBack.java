package com.selsatra.morecross.core.entity.file;

/**
 * Result of readFile: the file's text in the asked encoding.
 */
public class ReadFileBack {
    String data; // 文件内容

    public ReadFileBack(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
