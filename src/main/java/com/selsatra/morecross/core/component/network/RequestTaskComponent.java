/*
 * Holds the sequence id of one script-side request started by NetworkComponent.request, so script
 * can abort that call through app.requestCallHashMap. The two header-listener methods accept calls
 * and do nothing.
 */
package com.selsatra.morecross.core.component.network;

import com.selsatra.morecross.core.component.Component;
import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;

@JsModuleNote(moduleName = "__RequestTask__")
public class RequestTaskComponent extends Component {
  /**
   * Null until setReqSeqId runs after the request starts.
   */
  String reqSeqId;

  public RequestTaskComponent(String comId) {
    super(comId);
  }

  public String getReqSeqId() {
    return reqSeqId;
  }

  public void setReqSeqId(String reqSeqId) {
    this.reqSeqId = reqSeqId;
  }

  @JsMethodNote(methodName = "abort")
  public void abort(Object[] args) {
    // Cancels only a call still in the map, then removes the key either way, so a repeated abort
    // only removes an absent key.
    if (app.requestCallHashMap.get(reqSeqId) != null) {
      app.requestCallHashMap.get(reqSeqId).cancel();
    }
    app.requestCallHashMap.remove(reqSeqId);
  }

  @JsMethodNote(methodName = "offHeadersReceived")
  public void offHeadersReceived(Object[] args) {

  }

  @JsMethodNote(methodName = "onHeadersReceived")
  public void onHeadersReceived(Object[] args) {

  }
}
