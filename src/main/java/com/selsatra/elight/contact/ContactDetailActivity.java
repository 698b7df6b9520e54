/*
 * Shows one contact card. onCreate binds the views and passes the "id" extra to getDetail.
 * getDetail calls ContactModel with a callback that handles loading, errors and the first result.
 * showDetail fills the views on the UI thread and wires the dial and mail taps only for values
 * that exist. The back icon in the title bar closes the page.
 */
package com.selsatra.elight.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.util.CommonUtil;
import com.selsatra.elight.util.StatusBarUtil;
import com.selsatra.elight.widget.CustomTitleBar;
import com.selsatra.elight.widget.TextAvatar;

/**
 * Contact card for the person whose user id comes in the "id" extra: name, department, phone
 * (tap to dial) and mail (tap to write).
 */
public class ContactDetailActivity extends BaseActivity {

    /**
     * Bound in onCreate; null before that.
     */
    CustomTitleBar titleBar;
    TextAvatar logo;
    TextView name;
    TextView dept;
    TextView tel;
    TextView mail;
    LinearLayout telBlock;
    LinearLayout mailBlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        StatusBarUtil.initTranparentStatusBar(this);

        titleBar = findViewById(R.id.contactDetailTitle);
        logo = findViewById(R.id.contactDetailLogo);
        name = findViewById(R.id.contactDetailName);
        dept = findViewById(R.id.contactDetailDept);
        tel = findViewById(R.id.contactDetailTel);
        mail = findViewById(R.id.contactDetailMail);
        telBlock = findViewById(R.id.contactDetailTelBlock);
        mailBlock = findViewById(R.id.contactDetailMailBlock);

        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing extra gives null, which is passed on unchanged.
        getDetail(getIntent().getStringExtra("id"));
    }

    public void getDetail(String id) {
        // Paired with hideLoading in onComplete.
        showLoading();
        ContactModel.getDetail(1, id, new ContactCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String code = data.getString("code");
                // The code is compared as text; only the first entry of list is shown, and an
                // empty or missing list gives a toast instead.
                if ("200".equals(code)) {
                    JSONArray list = data.getJSONArray("list");
                    if (list != null && list.size() > 0) {
                        showDetail(list.getJSONObject(0));
                    } else {
                        showToast("未找到该联系人");
                    }
                } else {
                    // Routes the server message through this callback's own onFailure, so it is
                    // shown as a toast; code "A02" then also calls backToHome.
                    onFailure(data.getString("msg"));
                    if ("A02".equals(code)) {
                        backToHome();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }

            @Override
            public void onError() {
                showErr();
            }

            @Override
            public void onComplete() {
                hideLoading();
            }
        });
    }

    public void showDetail(final JSONObject user) {
        // The callback thread is not known here; runOnUiThread runs at once when already on the UI
        // thread and otherwise posts to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String userName = user.getString("TUI_NAME");
                final String userTel = user.getString("TUI_TEL");
                final String userMail = user.getString("TUI_MAIL");
                String deptName = user.getString("DEPT_NAME");

                logo.setText(CommonUtil.getAvatarTextByName(userName));
                // Forces a redraw so the new avatar text shows.
                logo.invalidate();
                // An empty name shows "--"; the other fields show "-".
                name.setText(TextUtils.isEmpty(userName) ? "--" : userName);
                dept.setText(TextUtils.isEmpty(deptName) ? "-" : deptName);
                tel.setText(TextUtils.isEmpty(userTel) ? "-" : userTel);
                mail.setText(TextUtils.isEmpty(userMail) ? "-" : userMail);

                // 电话：拨号
                if (!TextUtils.isEmpty(userTel)) {
                    telBlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL only opens the dialer with the number filled in, so no
                            // call permission is needed.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userTel));
                            startActivity(intent);
                        }
                    });
                }
                // 邮箱：写邮件
                if (!TextUtils.isEmpty(userMail)) {
                    mailBlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_SENDTO with a mailto: URI offers only apps that handle mail
                            // addresses.
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + userMail));
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }
}
