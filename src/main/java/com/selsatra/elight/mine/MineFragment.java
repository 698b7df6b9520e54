/*
 * Profile tab: shows the signed-in user's name, avatar text and department, opens the
 * notification, security and about screens, and starts logout. initAllMembersView binds the views,
 * wires the four rows and then creates and attaches a MinePresenter. lazyLoad asks that presenter
 * for data, which returns through showData. The presenter therefore exists only after
 * initAllMembersView has run.
 */
package com.selsatra.elight.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseFragment;
import com.selsatra.elight.setting.AboutActivity;
import com.selsatra.elight.setting.NotifySettingActivity;
import com.selsatra.elight.setting.SecuritySettingActivity;
import com.selsatra.elight.util.CommonUtil;
import com.selsatra.elight.widget.TextAvatar;

public class MineFragment extends BaseFragment implements MineView {


    @BindView(R.id.mineLogo)
    TextAvatar mineLogo;
    @BindView(R.id.mineName)
    TextView mineName;
    @BindView(R.id.mineDept)
    TextView mineDept;
    @BindView(R.id.logoutBlock)
    LinearLayout logoutBlock;
    @BindView(R.id.mineNotifyBlock)
    LinearLayout mineNotifyBlock;
    @BindView(R.id.mineSecurityBlock)
    LinearLayout mineSecurityBlock;
    @BindView(R.id.mineAboutBlock)
    LinearLayout mineAboutBlock;

    /**
     * Created in initAllMembersView rather than at construction; lazyLoad and the logout click
     * both dereference it, so they rely on that method having run first.
     */
    MinePresenter presenter;

    @Override
    public int getContentViewId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void lazyLoad() {

        presenter.getData();
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Binding comes first because every listener below is set on a field that ButterKnife
        // fills; before it those fields are null.
        ButterKnife.bind(this, mRootView);
        // 消息提示
        mineNotifyBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, NotifySettingActivity.class);
                mContext.startActivity(intent);
            }
        });

        // 安全设置
        mineSecurityBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SecuritySettingActivity.class);
                mContext.startActivity(intent);
            }
        });

        // 关于
        mineAboutBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, AboutActivity.class);
                mContext.startActivity(intent);
            }
        });

        // 注销
        logoutBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.logout();
            }
        });

        // The logout listener reads this field only when clicked, so creating the presenter after
        // the listeners are wired still works.
        presenter = new MinePresenter();
        presenter.attachView(this);
    }


    /**
     * userInfo must be non-null; getString is called on it unconditionally. Reads keys "name" and
     * "deptName".
     */
    @Override
    public void showData(JSONObject userInfo) {
        String name = userInfo.getString("name");
        // An empty or missing name shows "--", and the avatar keeps whatever text it already had,
        // since it is set only for a non-empty name.
        this.mineName.setText(TextUtils.isEmpty(name)? "--":name);

        if (!TextUtils.isEmpty(name)) {
            this.mineLogo.setText(CommonUtil.getAvatarTextByName(name));
            this.mineLogo.invalidate();
        }
        String deptName = userInfo.getString("deptName");
        // The department falls back to a single "-", unlike the name's "--".
        this.mineDept.setText(TextUtils.isEmpty(deptName)? "-" : deptName);
    }
}
