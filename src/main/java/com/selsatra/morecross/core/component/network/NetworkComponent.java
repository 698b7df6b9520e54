/*
 * Exposes three script-callable network APIs, request, downloadFile and uploadFile, which share
 * one pattern. Each parses its first argument as a JSON options object, reads the names of the
 * success, fail and complete script functions from it, creates a task component of the matching
 * kind and hands the work to NetworkImpl with callbacks that report back to script. The sequence
 * id NetworkImpl returns is stored on the task so the task's abort can cancel the call, and the
 * task's script string goes back to the caller. Each success, fail or exception path calls
 * complete if named, then removes the task component.
 */
package com.selsatra.morecross.core.component.network;

import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.entity.callback.CallBackObject;
import com.selsatra.morecross.core.entity.callback.OnCallback;
import com.selsatra.morecross.core.entity.network.DownloadCallBack;
import com.selsatra.morecross.core.entity.network.DownloadReq;
import com.selsatra.morecross.core.entity.network.OnProgressUpdateCallBack;
import com.selsatra.morecross.core.entity.network.RequestCallBack;
import com.selsatra.morecross.core.entity.network.RequestReq;
import com.selsatra.morecross.core.entity.network.UploadCallBack;
import com.selsatra.morecross.core.entity.network.UploadReq;
import com.selsatra.morecross.core.impl.network.NetworkImpl;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.json.JSONArray;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.json.JSONUtils;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.MLog;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@JsModuleNote(moduleName = "__network__")
public class NetworkComponent extends SingleComponent {
  String tag = "network";

  public NetworkComponent(String comId) {
    super(comId);
  }

  @JsMethodNote(methodName = "request", isApi = true)
  public String request(Object[] args) {
    // A call with no arguments falls back to an empty options object; a null first argument would
    // fail on toString.
    String reqParam = (args.length > 0) ? args[0].toString() : "{}";
    JSONObject reqParamJo = JSONUtils.parseObject(reqParam);
    MLog.verbose(tag, "request===" + reqParamJo.toString());

    RequestReq rreq = new RequestReq(reqParamJo);

    // Names are read into finals so the anonymous callbacks can capture them; StringUtils.isEmpty
    // treats both null and "" as "no callback", and that step is then skipped.
    final String success = rreq.getSuccess();
    final String fail = rreq.getFail();
    final String complete= rreq.getComplete();

    final String responseType = rreq.getResponseType();
    final String dataType = rreq.getDataType();

    // Created outside the try so the catch block can still reach and remove it.
    final RequestTaskComponent rtc = (RequestTaskComponent) app.comManager.createComponet("__RequestTask__");

    try {
      NetworkImpl networkImpl = new NetworkImpl();

      // NetworkImpl calls this with args[0] the body, args[1] the status code and args[2] the
      // header map; the int cast needs args[1] to be an Integer or it throws ClassCastException.
      OnCallback successCallback = new OnCallback() {
        @Override
        public Object onCallback(Object... args) {
          Object data = args[0];
          int statusCode = (int)args[1];
          Map<String,List<String>>  header = (Map<String,List<String>>) args[2];

          if(!StringUtils.isEmpty(success)) {
            // The body is shaped by responseType: for "text" it goes on as a string, parsed first
            // when dataType is "json", and any other responseType treats it as a byte array
            // wrapped in a JSONArray.
            if("text".equals(responseType)) {

              if("json".equals(dataType)) {
                //data回调数据是有JsonParse之后的数据
                Object json;
                try { json = JSONUtils.parse(data.toString()); } catch (Exception e) { json = data.toString(); } // a body that isn't JSON stays text
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new RequestCallBack(json, statusCode, header))));
              } else {
                //data回调数据是原生数据
                app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new RequestCallBack(data.toString(), statusCode, header))));
              }
            } else {
              app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new RequestCallBack(new JSONArray((byte[])data).getObject(), statusCode, header))));
            }
          }

          // complete always follows success here, with the fixed message "request:complete".
          if(!StringUtils.isEmpty(complete)) {
            app.executeJsCallBack(complete,  new JsObject(JSONUtils.getJSONString(new CallBackObject("request:complete"))));
          }

          // The task is dropped once the request settles, whichever callback ran.
          app.comManager.removeComponet(rtc.getComId());
          return null;
        }
      };

      OnCallback failCallback = new OnCallback() {
        @Override
        public Object onCallback(Object... args) {
          // The message is appended after "request:fail ", so an errMsg of "timeout" reaches
          // script as "request:fail timeout".
          String errMsg = args[0].toString();

          if(!StringUtils.isEmpty(fail)) {
            app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("request:fail "+errMsg))));
          }

          if(!StringUtils.isEmpty(complete)) {
            app.executeJsCallBack(complete,  new JsObject(JSONUtils.getJSONString(new CallBackObject("request:complete"))));
          }

          app.comManager.removeComponet(rtc.getComId());

          return null;
        }
      };

      // The returned id is what the task's abort later looks up in app.requestCallHashMap.
      String reqSeqId = networkImpl.request(rreq, app.getCurrentPage(), successCallback, failCallback);

      rtc.setReqSeqId(reqSeqId);

      // Script gets the task's script string and uses it to call abort on this request.
      return rtc.getScriptString();
    } catch (Exception e) {
      e.printStackTrace();
      
      if(!StringUtils.isEmpty(fail)) {
        app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("request:fail "+e.getMessage()))));
      }

      if(!StringUtils.isEmpty(complete)) {
        app.executeJsCallBack(complete,  new JsObject(JSONUtils.getJSONString(new CallBackObject("request:complete"))));
      }

      app.comManager.removeComponet(rtc.getComId());
      // Returning "{}" gives script no task handle to abort.
      return "{}";
    }

  }

  @JsMethodNote(methodName = "downloadFile", isApi = true)
  public String downloadFile(Object[] args) {
    // Same argument handling as request: no argument means an empty options object.
    String reqParam = (args.length > 0) ? args[0].toString() : "{}";
    JSONObject reqParamJo = JSONUtils.parseObject(reqParam);
    MLog.verbose(tag, "request===" + reqParamJo.toString());

    DownloadReq rreq = new DownloadReq(reqParamJo);

    final String success = rreq.getSuccess();
    final String fail = rreq.getFail();
    final String complete= rreq.getComplete();

    // A download task also carries the progress function name that script sets later through the
    // task's onProgressUpdate.
    final DownloadTaskComponent dtc = (DownloadTaskComponent) app.comManager.createComponet("__DownloadTask__");

    try {
      NetworkImpl networkImpl = new NetworkImpl();

      OnCallback successCallback = new OnCallback() {
        @Override
        public Object onCallback(Object... args) {
          // The payload is the saved file path, passed through FileUtils.getFileWithPrefix before
          // script sees it, plus the status code.
          String filePath = args[0].toString();
          int statusCode = (int)args[1];
          if(!StringUtils.isEmpty(success)) {
            app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new DownloadCallBack(FileUtils.getFileWithPrefix(filePath), statusCode))));
          }

          if(!StringUtils.isEmpty(complete)) {
            app.executeJsCallBack(complete,  new JsObject(JSONUtils.getJSONString(new CallBackObject("request:complete"))));
          }

          // Removing the task here also ends progress reporting, since updates read their function
          // name from it.
          app.comManager.removeComponet(dtc.getComId());

          return null;
        }
      };

      OnCallback failCallback = new OnCallback() {
        @Override
        public Object onCallback(Object... args) {
          String errMsg = args[0].toString();

          if(!StringUtils.isEmpty(fail)) {
            app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("request:fail "+errMsg))));
          }

          if(!StringUtils.isEmpty(complete)) {
            app.executeJsCallBack(complete,  new JsObject(JSONUtils.getJSONString(new CallBackObject("request:complete"))));
          }

          app.comManager.removeComponet(dtc.getComId());

          return null;
        }
      };

      OnCallback progressUpdateCallback = new OnCallback() {
        @Override
        public Object onCallback(Object... args) {
          // The function name is read from the task on every update, so registering or clearing it
          // after the download has started affects later updates.
          String backFunc = dtc.getOnProgressUpdateFunc();
          if(!StringUtils.isEmpty(backFunc)) {
            // args[0] is the progress factor (a Float) and args[1] the total (a Long); the amount
            // so far is total*progress truncated, so 0.25 of 4000 reports 1000.
            float progress = (float) args[0];
            long total = (long) args[1];
            app.executeJsCallBack(backFunc, new JsObject(JSONUtils.getJSONString(new OnProgressUpdateCallBack(progress, (long) (total*progress), total))));
          }
          // Progress updates never call complete or remove the task.
          return null;
        }
      };

      // Unlike request, downloads also pass a progress callback; the returned id lets the task
      // abort the transfer.
      String reqSeqId = networkImpl.downloadFile(rreq, app.getCurrentPage(), successCallback, failCallback, progressUpdateCallback);

      dtc.setReqSeqId(reqSeqId);

      return dtc.getScriptString();
    } catch (Exception e) {
      e.printStackTrace();

      if(!StringUtils.isEmpty(fail)) {
        app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("request:fail "+e.getMessage()))));
      }

      if(!StringUtils.isEmpty(complete)) {
        app.executeJsCallBack(complete,  new JsObject(JSONUtils.getJSONString(new CallBackObject("request:complete"))));
      }

      app.comManager.removeComponet(dtc.getComId());
      return "{}";
    }

  }

  @JsMethodNote(methodName = "uploadFile", isApi = true)
  public String uploadFile(Object[] args) {
    // Same argument handling as request and downloadFile.
    String reqParam = (args.length > 0) ? args[0].toString() : "{}";
    JSONObject reqParamJo = JSONUtils.parseObject(reqParam);
    MLog.verbose(tag, "request===" + reqParamJo.toString());

    UploadReq rreq = new UploadReq(reqParamJo);

    final String success = rreq.getSuccess();
    final String fail = rreq.getFail();
    final String complete= rreq.getComplete();

    // The upload task holds the abort id and the progress function name, as the download task
    // does.
    final UploadTaskComponent utc = (UploadTaskComponent) app.comManager.createComponet("__UploadTask__");

    try {
      NetworkImpl networkImpl = new NetworkImpl();

      OnCallback successCallback = new OnCallback() {
        @Override
        public Object onCallback(Object... args) {
          // The success payload is the server response as text plus the status code; there is no
          // file path here.
          String data = args[0].toString();
          int statusCode = (int)args[1];
          if(!StringUtils.isEmpty(success)) {
            app.executeJsCallBack(success, new JsObject(JSONUtils.getJSONString(new UploadCallBack(data, statusCode))));
          }

          if(!StringUtils.isEmpty(complete)) {
            app.executeJsCallBack(complete,  new JsObject(JSONUtils.getJSONString(new CallBackObject("request:complete"))));
          }

          app.comManager.removeComponet(utc.getComId());

          return null;
        }
      };

      OnCallback failCallback = new OnCallback() {
        @Override
        public Object onCallback(Object... args) {
          String errMsg = args[0].toString();

          if(!StringUtils.isEmpty(fail)) {
            app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("request:fail "+errMsg))));
          }

          if(!StringUtils.isEmpty(complete)) {
            app.executeJsCallBack(complete,  new JsObject(JSONUtils.getJSONString(new CallBackObject("request:complete"))));
          }

          app.comManager.removeComponet(utc.getComId());

          return null;
        }
      };

      OnCallback progressUpdateCallback = new OnCallback() {
        @Override
        public Object onCallback(Object... args) {
          // The function name is read on each update, so a listener set after the upload starts
          // takes effect.
          String backFunc = utc.getOnProgressUpdateFunc();

          if(!StringUtils.isEmpty(backFunc)) {
            float progress = (float) args[0];
            long total = (long) args[1];
            // Same arithmetic as downloads: progress 0.5 of total 300 reports 150.
            app.executeJsCallBack(backFunc, new JsObject(JSONUtils.getJSONString(new OnProgressUpdateCallBack(progress, (long)(total*progress), total))));
          }
          return null;
        }
      };

      // The id returned here becomes the key the upload task's abort uses.
      String reqSeqId = networkImpl.uploadFile(rreq, app.getCurrentPage(), successCallback, failCallback, progressUpdateCallback);

      utc.setReqSeqId(reqSeqId);

      return utc.getScriptString();
    } catch (Exception e) {
      e.printStackTrace();

      if(!StringUtils.isEmpty(fail)) {
        app.executeJsCallBack(fail, new JsObject(JSONUtils.getJSONString(new CallBackObject("request:fail "+e.getMessage()))));
      }

      if(!StringUtils.isEmpty(complete)) {
        app.executeJsCallBack(complete,  new JsObject(JSONUtils.getJSONString(new CallBackObject("request:complete"))));
      }

      // As with the other two APIs, a synchronous failure still removes the task and returns "{}".
      app.comManager.removeComponet(utc.getComId());
      return "{}";
    }

  }
}
