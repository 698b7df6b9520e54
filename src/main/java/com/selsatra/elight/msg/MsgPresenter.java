/*
 * Drives the message screen through a MsgView. Each public method first returns if no view is
 * attached, then either asks MsgModel for messages from a timestamp or reads the local MsgInfo
 * store. Replies come back through MsgCallback: a "200" code updates MsgInfo or the view, any
 * other code shows the returned msg as a toast, and "A02" also sends the attached activity back to
 * home. Every callback checks attachment again because the view can detach while a request is
 * running.
 */
package com.selsatra.elight.msg;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.base.BasePresenter;
import com.selsatra.elight.cache.MsgInfo;

public class MsgPresenter extends BasePresenter<MsgView> {

    /**
     * @name: pullMsgList
     * @description: 拉取消息并初始化消息列表
     */
    public void pullMsgList(final long lastGetTimestamp) {
        if (!isViewAttached()) {
            return;
        }
        getView().showLoading();
        // On success the fetched list is added to MsgInfo, then MsgInfo.getMsgList(0L) refills
        // MsgInfo.msgList, which is what initListData receives, so the view shows the cached list
        // and not the raw response.
        MsgModel.pullMsgList(lastGetTimestamp, new MsgCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                String code = result.getString("code");
                if ("200".equals(code)) {
                    if (isViewAttached()) {
                        MsgInfo.addMsg(result.getJSONArray("list"));
                        MsgInfo.getMsgList(0L);
                        getView().initListData(MsgInfo.msgList);
                    }
                } else {
                    // Calls this callback's own onFailure, so a non-200 reply ends up as a toast
                    // of its msg field.
                    onFailure(result.getString("msg"));
                    // The context is cast to BaseActivity, so the attached view must live in one
                    // for the A02 redirect to work.
                    if ("A02".equals(code) && isViewAttached())
                        ((BaseActivity) getView().getContext()).backToHome();
                }
            }

            @Override
            public void onFailure(String msg) {
                if (isViewAttached()) {
                    getView().showToast(msg);
                }
            }

            @Override
            public void onError() {
                if (isViewAttached()) {
                    getView().showErr();
                }
            }

            @Override
            public void onComplete() {
                if (isViewAttached()) {
                    getView().hideLoading();
                }
            }
        });
    }

    /**
     * @name: pullMsgCount
     * @description: 拉取指定时间戳之后新消息数目
     */
    public void pullMsgCount(final long lastGetTimestamp) {
        if (!isViewAttached()) {
            return;
        }
        // Sends the same request as pullMsgList but stores nothing; only the count is passed on,
        // e.g. a list of 3 entries gives pullCount(3).
        MsgModel.pullMsgList(lastGetTimestamp, new MsgCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                String code = result.getString("code");
                if ("200".equals(code)) {
                    if (isViewAttached()) {
                        JSONArray msgList = result.getJSONArray("list");
                        getView().pullCount(msgList.size());
                    }
                } else {
                    onFailure(result.getString("msg"));
                    if ("A02".equals(code) && isViewAttached())
                        ((BaseActivity) getView().getContext()).backToHome();
                }
            }

            @Override
            public void onFailure(String msg) {
                if (isViewAttached()) {
                    getView().showToast(msg);
                }
            }

            @Override
            public void onError() {
                if (isViewAttached()) {
                    getView().showErr();
                }
            }

            @Override
            public void onComplete() {
                if (isViewAttached()) {
                    getView().hideLoading();
                }
            }
        });
    }

    /**
     * @name: getMsgList
     * @description: 获取本地消息列表
     */
    public void getMsgList(final long key) {
        if (!isViewAttached()) {
            return;
        }
        // No request is made here, so loading is shown and hidden within the same call.
        getView().showLoading();
        // getMsgList fills the shared MsgInfo.msgList for the given key, which is why the next
        // line reads that field instead of a return value; setListData is used rather than
        // initListData so the view can page onto what it already shows.
        MsgInfo.getMsgList(key);
        getView().setListData(MsgInfo.msgList);
        getView().hideLoading();
    }

    /**
     * @name: uploadReadStatus
     * @description: 批量上传消息已读状态
     */
    public void uploadReadStatus(final String tmiIds) {
        if (!isViewAttached()) {
            return;
        }
        MsgModel.uploadReadStatus(tmiIds, new MsgCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                String code = result.getString("code");
                if ("200".equals(code)) {
                    if (isViewAttached()) {
                        // tmiIds is a comma-separated list, and each id is marked read in MsgInfo
                        // only after the server accepts the upload, e.g. "12,15" gives
                        // setReplayRead("12") and setReplayRead("15"); split drops trailing empty
                        // pieces.
                        String[] tmiIdsList = tmiIds.split(",");
                        if (tmiIdsList.length > 0) {
                            for (int i = 0; i < tmiIdsList.length; i++) {
                                MsgInfo.setReplayRead(tmiIdsList[i]);
                            }
                        }
                    }
                } else {
                    onFailure(result.getString("msg"));
                    if ("A02".equals(code) && isViewAttached())
                        ((BaseActivity) getView().getContext()).backToHome();
                }
            }

            @Override
            public void onFailure(String msg) {
                if (isViewAttached()) {
                    getView().showToast(msg);
                }
            }

            @Override
            public void onError() {
                if (isViewAttached()) {
                    getView().showErr();
                }
            }

            @Override
            public void onComplete() {
                if (isViewAttached()) {
                    getView().hideLoading();
                }
            }
        });
    }
}
