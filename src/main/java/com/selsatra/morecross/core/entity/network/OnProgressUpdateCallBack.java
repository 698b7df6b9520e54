package com.selsatra.morecross.core.entity.network;

/**
 * Progress of a download or upload: progress is the fraction done (0 to 1).
 */
public class OnProgressUpdateCallBack {

    float progress; // 进度
    long totalBytesWritten; // 已经传输的数据长度，单位 Bytes
    long totalBytesExpectedToWrite; // 预期需要传输的数据总长度，单位 Bytes

    public OnProgressUpdateCallBack(float progress, long totalBytesWritten, long totalBytesExpectedToWrite) {
        this.progress = progress;
        this.totalBytesWritten = totalBytesWritten;
        this.totalBytesExpectedToWrite = totalBytesExpectedToWrite;
    }

    public float getProgress() {
        return progress;
    }

    public long getTotalBytesWritten() {
        return totalBytesWritten;
    }

    public long getTotalBytesExpectedToWrite() {
        return totalBytesExpectedToWrite;
    }
}
