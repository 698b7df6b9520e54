/*
 * Drives the profile screen. getData passes the cached UserInfo JSON straight to the view. logout
 * first turns off auto-login and saves the config. It then either finishes the current activity
 * with RESULT_OK when a WelcomeActivity is still open, or starts a new WelcomeActivity and
 * finishes. Only after that does MineModel.logout send the server request, and its failure, error
 * and completion callbacks check that a view is still attached before touching it.
 */
package com.selsatra.elight.mine;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.application.App;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.base.BasePresenter;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.UserInfo;
import com.selsatra.elight.welcome.WelcomeActivity;

public class MinePresenter extends BasePresenter<MineView> {

    /**
     * 展示个人信息
     */
    public void getData() {
        if (!isViewAttached()) {
            return;
        }
        JSONObject jsonObject = UserInfo.getUserInfo();
        getView().showData(jsonObject);
    }

    /**
     * 注销
     */
    public void logout() {
        if (!isViewAttached()) {
            return;
        }

        // 配置后台自动登录标记
        Config.autoLogin = false;
        // The false flag is written to the config file before the screen is closed and before the
        // request is sent.
        Config.writeConfig(Config.getConfigFile(getView().getContext()));

        // 关闭本页面
        if (App.getInstance().getActivity(WelcomeActivity.class) != null) {
            ((BaseActivity)(getView().getContext())).setResult(Activity.RESULT_OK);
            ((BaseActivity)(getView().getContext())).finish();
        } else {
            // No welcome screen is open, so one is started before finishing; the casts require the
            // view's context to be a BaseActivity.
            Intent intent = new Intent(getView().getContext(), WelcomeActivity.class);
            getView().getContext().startActivity(intent);
            ((BaseActivity)getView().getContext()).finish();
        }


        // 发起后台注销请求
        MineModel.logout(new MineCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A "200" code leads to no further action here, while "A02" sends the activity
                // back to home.
                String code = jsonObject.getString("code");

                if ("200".equals(code)) {
                    isViewAttached();
                } else if ("A02".equals(code)) {
                    ((BaseActivity)getView().getContext()).backToHome();
                }
            }

            @Override
            public void onFailure(String e) {
                if (isViewAttached()) {
                    getView().showToast(e);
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
