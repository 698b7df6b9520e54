package com.selsatra.elight.todo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.base.BasePresenter;

public class TodoPresenter extends BasePresenter<TodoView> {

    public void getTodoList(long timestamp) {
        if (!isViewAttached()) return;
        // The loading state starts before the request is sent; onComplete ends it through
        // hideLoading.
        getView().showLoading();

        TodoModel.getTodoList(timestamp,new TodoCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject respObj) {
                String code = respObj.getString("code");
                if ("200".equals(code)) {
                    if (isViewAttached()) {
                        JSONArray dataList = respObj.getJSONArray("list");
                        getView().setListData(dataList);
                    }
                } else {
                    // This calls the same callback's onFailure, so the server's msg is shown as a
                    // toast.
                    onFailure(respObj.getString("msg"));
                    if ("A02".equals(code)) {
                        ((BaseActivity) getView().getContext()).backToHome();
                    }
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

    public void uploadTodoStatus(String ttiId) {
        // No loading state is shown for an ignore, yet its onComplete still calls hideLoading on
        // the view.
        if (!isViewAttached()) return;

        TodoModel.uploadTodoStatus(ttiId,new TodoCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject respObj) {
                String code = respObj.getString("code");
                if ("200".equals(code)) {
                    if (isViewAttached()) {
                        // The view removes the matching item from its list.
                        getView().updateListData(ttiId);
                    }
                } else {
                    onFailure(respObj.getString("msg"));
                    if ("A02".equals(code)) {
                        ((BaseActivity) getView().getContext()).backToHome();
                    }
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
