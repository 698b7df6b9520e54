/*
 * Loads the news list for a NewsView. It returns without doing anything if no view is attached,
 * and otherwise shows the loading indicator only when asked. It then asks NewsModel for the page
 * and maps each callback outcome to a view call, checking again that the view is still attached
 * before most of those calls.
 */
package com.selsatra.elight.news;

import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.base.BasePresenter;

public class NewsPresenter extends BasePresenter<NewsView> {

    public void getNewsList(long timeStamp, int pageSize, boolean showLoading) {
        if( !isViewAttached() ) return;

        if(showLoading) getView().showLoading();

        NewsModel.getNewsList(timeStamp, pageSize, new NewsCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Only code "200" delivers the list array to the view. Any other code shows the
                // response's msg through onFailure, and code "A02" also sends the hosting activity
                // back home.
                String status = data.getString("code");
                if("200".equals(status)) {
                    if(isViewAttached()) getView().setListData(data.getJSONArray("list"));
                } else {
                    onFailure(data.getString("msg"));
                    if ( "A02".equals(status) ) ((BaseActivity)getView().getContext()).backToHome();
                }
            }

            @Override
            public void onFailure(String msg) {
                if(isViewAttached()) getView().showToast(msg);
            }

            @Override
            public void onError() {
                if(isViewAttached()) getView().showErr();
            }

            @Override
            public void onComplete() {
                if(isViewAttached()) getView().hideLoading();
            }
        });
    }
}
