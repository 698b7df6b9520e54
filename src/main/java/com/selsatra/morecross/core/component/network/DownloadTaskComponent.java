/*
 * Holds the state behind one script-side download task. This is the sequence id of its call in
 * app.requestCallHashMap and the name of the script function to run on progress.
 * NetworkComponent.downloadFile stores the id and reads the function name on every update.
 */
package com.selsatra.morecross.core.component.network;

import com.selsatra.morecross.core.component.Component;
import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;

@JsModuleNote(moduleName = "__DownloadTask__")
public class DownloadTaskComponent extends Component {
  /**
   * Null until setReqSeqId is called after the download starts; abort uses it as the map key.
   */
  String reqSeqId;
  String onProgressUpdateFunc = null;

  public DownloadTaskComponent(String comId) {
    super(comId);
  }

  public String getReqSeqId() {
    return reqSeqId;
  }

  public void setReqSeqId(String reqSeqId) {
    this.reqSeqId = reqSeqId;
  }

  public String getOnProgressUpdateFunc() {
    return onProgressUpdateFunc;
  }

  public void setOnProgressUpdateFunc(String onProgressUpdateFunc) {
    this.onProgressUpdateFunc = onProgressUpdateFunc;
  }

  @JsMethodNote(methodName = "abort")
  public void abort(Object[] args) {
    // The call is cancelled only if the map still has it, and the key is removed either way, so a
    // second abort just removes an absent key.
    if (app.requestCallHashMap.get(reqSeqId) != null) {
      app.requestCallHashMap.get(reqSeqId).cancel();
    }
    app.requestCallHashMap.remove(reqSeqId);
  }

  @JsMethodNote(methodName = "onProgressUpdate")
  public void onProgressUpdate(Object[] args) {
    // With no argument the listener is cleared, the same as offProgressUpdate.
    onProgressUpdateFunc = (args.length > 0) ? args[0].toString() : null;
  }

  @JsMethodNote(methodName = "offProgressUpdate")
  public void offProgressUpdate(Object[] args) {
    onProgressUpdateFunc = null;
  }

  @JsMethodNote(methodName = "offHeadersReceived")
  public void offHeadersReceived(Object[] args) {

  }

  @JsMethodNote(methodName = "onHeadersReceived")
  public void onHeadersReceived(Object[] args) {

  }
}
