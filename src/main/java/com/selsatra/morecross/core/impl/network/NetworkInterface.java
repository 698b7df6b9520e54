/*
 * Declares the three network operations a page can start: a plain request, a download and an
 * upload. Each returns an id for the started call and reports through success and failure
 * callbacks, and downloads and uploads also get a progress callback. Only uploadFile declares a
 * checked exception.
 */
package com.selsatra.morecross.core.impl.network;

import com.selsatra.morecross.core.app.Page;
import com.selsatra.morecross.core.entity.callback.OnCallback;
import com.selsatra.morecross.core.entity.network.DownloadReq;
import com.selsatra.morecross.core.entity.network.RequestReq;
import com.selsatra.morecross.core.entity.network.UploadReq;

public interface NetworkInterface {
    String request(RequestReq req, Page page,OnCallback sucessCall, OnCallback failCall);

    String downloadFile(DownloadReq req, Page page,OnCallback sucessCall, OnCallback failCall,OnCallback onProgressUpdateCall);
    String uploadFile(UploadReq req, Page page,OnCallback sucessCall, OnCallback failCall,OnCallback onProgressUpdateCall) throws Exception;
}
