/*
 * Inflates the layout named by getContentViewId, lets the subclass bind its views, then runs
 * lazyLoad whenever the page is shown after its view exists. Visibility arrives by two routes,
 * setUserVisibleHint and onViewCreated, and isViewInit keeps them in step so lazyLoad never runs
 * without a view. Loading, toast and error calls are passed to the host activity.
 */
package com.selsatra.elight.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 父Fragment：加载布局、懒加载，加载框和提示交给所在的BaseActivity
 * lazyLoad runs after initAllMembersView, each time the fragment becomes visible to the user
 * (the pager adapters set the user-visible hint); isLazyLoad is true once it has run once.
 */
public abstract class BaseFragment extends Fragment implements BaseView {
    /**
     * Set in onAttach by a cast, so the host must be a BaseActivity or attaching throws
     * ClassCastException; it is null before attach, hence the checks below.
     */
    protected BaseActivity mContext;
    protected View mRootView;
    // 是否已经懒加载过
    protected boolean isLazyLoad = false;
    // 布局是否已初始化
    private boolean isViewInit = false;

    // 布局id
    public abstract int getContentViewId();

    // 初始化布局中的控件
    protected abstract void initAllMembersView(Bundle savedInstanceState);

    // 每次对用户可见时调用
    protected abstract void lazyLoad();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(getContentViewId(), container, false);
        initAllMembersView(savedInstanceState);
        isViewInit = true;
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Catches a hint set to true before the view existed; a fragment never given a hint
        // reports true and loads here once.
        if (getUserVisibleHint()) {
            doLazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isViewInit) {
            doLazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops hint changes from calling lazyLoad while no view exists; isLazyLoad is kept, so a
        // rebuilt view still reports an earlier load.
        isViewInit = false;
    }

    private void doLazyLoad() {
        lazyLoad();
        // Set after lazyLoad returns, so during the first call isLazyLoad is still false.
        isLazyLoad = true;
    }

    // ===============================BaseView================================
    @Override
    public void showLoading() {
        if (mContext != null) {
            mContext.showLoading();
        }
    }

    @Override
    public void showLoading(String content) {
        if (mContext != null) {
            mContext.showLoading(content);
        }
    }

    @Override
    public void hideLoading() {
        if (mContext != null) {
            mContext.hideLoading();
        }
    }

    @Override
    public void showToast(String msg) {
        if (mContext != null) {
            mContext.showToast(msg);
        }
    }

    @Override
    public void showErr() {
        if (mContext != null) {
            mContext.showErr();
        }
    }
}
