/*
 * Mutable record of one file transfer task. It holds a random id, the group, the source url and
 * local path, the status, sizes and timing progress figures, a check flag, and the okhttp Call
 * doing the transfer.
 */
package com.selsatra.elight.H5;

import java.util.Date;
import java.util.UUID;

import okhttp3.Call;

public class ELH5FileTaskInfo {
    String id = UUID.randomUUID().toString();
    String name = "";
    long size = 0;
    String type = "";
    String url = "";
    String path = "";
    String uniqueid = "";
    String group = "";
    int status = 0;     //1下载完成,3下载中
    String userData = "";
    long createTime = new Date().getTime();
    long complete = 0;
    float speed = 0;
    boolean isChecked = false;
    long lasttime = 0;
    long lastcomplete = 0;
    Call call;

}
