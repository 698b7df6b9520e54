/*
 * Turns ContactModel replies into calls on the attached ContactView for the contact tree and the
 * search list. Each public method returns at once when no view is attached, then passes an
 * anonymous ContactCallback. The callback's methods check isViewAttached again, because the reply
 * arrives later and the view may have detached in the meantime. A reply counts as success only
 * when its code field is "200". Any other code goes to onFailure with the msg field, and code
 * "A02" also sends the user back home. Tree data is flattened into one JSONArray of rows carrying
 * id, name, type and level.
 */
package com.selsatra.elight.contact;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.base.BasePresenter;

public class ContactPresenter extends BasePresenter<ContactView> {

    public ContactPresenter() {
    }

    /**
     * isError only decides whether loading is shown; onComplete calls hideLoading either way.
     */
    public void getContactList(String id, boolean isError) {
        if (!isViewAttached()) {
            return;
        }
        if(isError) getView().showLoading();
        ContactModel.getContactList(id, new ContactCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // A missing code gives null, which fails the "200" test and takes the failure
                // branch.
                String resultCode = result.getString("code");
                if ("200".equals(resultCode)) {
                    if (isViewAttached()) {
                        JSONArray listData = new JSONArray();
                        // A reply without list leaves this null, so size() throws; ContactModel's
                        // catch turns that into onError and onComplete.
                        JSONArray list = result.getJSONArray("list");
                        // only the first root department and its direct children are listed
                        if(list.size()>0) {
                            JSONObject listData0 = new JSONObject();
                            listData0.put("id", list.getJSONObject(0).getString("id"));
                            listData0.put("name", list.getJSONObject(0).getString("title"));
                            // The root row is level 0 with type "1" and carries no isopen or
                            // isload flags, unlike the child rows below it.
                            listData0.put("type", "1");
                            listData0.put("level", 0);
                            listData.add(listData0);
                            JSONArray children = list.getJSONObject(0).getJSONArray("children");
                            if (children.size() > 0) {
                                for (int ic = 0; ic < children.size(); ic++) {
                                    JSONObject lsData = new JSONObject();
                                    lsData.put("id", children.getJSONObject(ic).getString("id"));
                                    lsData.put("name", children.getJSONObject(ic).getString("title"));
                                    lsData.put("type", "1");
                                    lsData.put("level", 1);
                                    // Direct children start at level 1 with both flags "0", so
                                    // each one is listed as closed and not yet loaded.
                                    lsData.put("isopen", "0");
                                    lsData.put("isload", "0");
                                    listData.add(lsData);
                                }
                            }
                        }
                        // Runs even when list was empty, handing the view an empty array.
                        getView().setListData(listData);
                    }
                } else {
                    // onFailure is called directly, so the toast comes before the A02 check, and
                    // onComplete still follows from ContactModel.
                    onFailure(result.getString("msg"));
                    // The cast requires the view's context to be a BaseActivity; otherwise it
                    // throws, and ContactModel's catch reports onError.
                    if ("A02".equals(resultCode)) {
                        ((BaseActivity)getView().getContext()).backToHome();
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

    /**
     * Loads the rows under one department; no loading is shown here, yet onComplete still calls
     * hideLoading.
     */
    public void getContactChildList(String TDI_ID, int level) {
        if (!isViewAttached()) {
            return;
        }
        ContactModel.getContactChildList(TDI_ID, new ContactCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                String resultCode = result.getString("code");
                if ("200".equals(resultCode)) {
                    if (isViewAttached()) {
                        JSONArray listData = new JSONArray();
                        JSONArray list = result.getJSONArray("list");
                        if(list.size()>0) {
                            for (int i = 0; i < list.size(); i++) {
                                JSONObject childData = list.getJSONObject(i);
                                JSONObject lsData = new JSONObject();
                                lsData.put("id", list.getJSONObject(i).getString("DATA_ID"));
                                lsData.put("name", list.getJSONObject(i).getString("DATA_NAME"));
                                // Unlike the root list, type is taken from DATA_TYPE instead of
                                // being fixed to "1".
                                lsData.put("type", list.getJSONObject(i).getString("DATA_TYPE"));
                                // Rows sit one level below their parent: with level=1 passed in,
                                // each child row gets level 2.
                                lsData.put("level", level+1);
                                lsData.put("isopen", "0");
                                lsData.put("isload", "0");
                                // parentid links every row to TDI_ID, the same key that goes to
                                // setChildListData.
                                lsData.put("parentid", TDI_ID);
                                listData.add(lsData);
                            }
                        }
                        getView().setChildListData(listData, TDI_ID);
                    }
                } else {
                    onFailure(result.getString("msg"));
                    if ("A02".equals(resultCode)) {
                        ((BaseActivity)getView().getContext()).backToHome();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (isViewAttached()) {
                    // Both failure paths report TDI_ID before the message, so a non-200 reply and
                    // a transport error leave the parent row in the same state.
                    getView().setChildListFailed(TDI_ID);
                    getView().showToast(msg);
                }
            }

            @Override
            public void onError() {
                if (isViewAttached()) {
                    getView().setChildListFailed(TDI_ID);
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
     * page and searchText pass straight to ContactModel; nothing here tracks or advances the page.
     */
    public void getSearchList(int page, String searchText, boolean isError) {
        if (!isViewAttached()) {
            return;
        }
        if(isError) getView().showLoading();
        ContactModel.getSearchList(page, searchText, new ContactCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                String resultCode = result.getString("code");
                if ("200".equals(resultCode)) {
                    if (isViewAttached()) {
                        // The reply's list is forwarded without reshaping, and it is null when
                        // absent.
                        JSONArray list = result.getJSONArray("list");
                        getView().setSearchListData(list);
                    }
                } else {
                    onFailure(result.getString("msg"));
                    if ("A02".equals(resultCode)) {
                        ((BaseActivity)getView().getContext()).backToHome();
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
