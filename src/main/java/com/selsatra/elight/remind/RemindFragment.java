package com.selsatra.elight.remind;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseFragment;
import com.selsatra.elight.base.OnCallback;
import com.selsatra.elight.cache.CallbackMap;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.msg.MsgFragment;
import com.selsatra.elight.todo.TodoFragment;

public class RemindFragment extends BaseFragment {

    @BindView(R.id.remindTab)
    TabLayout tabLayout;
    @BindView(R.id.remindPage)
    ViewPager viewPager;
    private MyPagerAdapter adapter;
    /**
     * Titles are indexed by tab position. getCount uses the array's length, and refreshVp rewrites
     * entry 0 in place.
     */
    private String[] title = {"待办", "通知"};

    @Override
    protected void lazyLoad() {
        Log.e("lazyLoad", "lazyLoad==================");
        if(viewPager.getCurrentItem()==0) {
            ((MainActivity)mContext).hideTitlebarRightIcon();
        } else {
            ((MainActivity)mContext).showTitlebarRightIcon();
        }
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        ButterKnife.bind(this, mRootView);

        adapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // The reset to tab 0 runs before the pending callback, so an index requested through
        // turnToIndex overrides this default.
        if(viewPager.getCurrentItem() != 0) viewPager.setCurrentItem(0);

        if( CallbackMap.callbackMap.containsKey("RemindPushAction")) {
            CallbackMap.callbackMap.get("RemindPushAction").callback();
            CallbackMap.callbackMap.remove("RemindPushAction");
        }
    }

    class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 1) {
                return new MsgFragment();
            } else {
                return new TodoFragment();
            }
        }

        @Override
        public int getCount() {
            return title.length;
        }
    }

    public boolean isTodoShow() {
        return viewPager.getCurrentItem() == 0;
    }

    public void refreshVp(int count) {
        // A count of 3 makes entry 0 the first title followed by (3). Zero or a negative count
        // restores the plain title.
        if(count>0) {
            title[0] = "待办(" + count + ")";
        } else {
            title[0] = "待办";
        }
        // The TabLayout attached by setupWithViewPager rereads getPageTitle after this
        // notification.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void pullCount(int flag) {
        viewPager.setCurrentItem(1);
        // instantiateItem returns the fragment already held for that position, or creates it
        // through getItem, which gives access to the live instance.
        MsgFragment fragment = (MsgFragment)viewPager.getAdapter().instantiateItem(viewPager, 1);
        fragment.pullCount(flag);
    }

    public void pullTodo() {
        viewPager.setCurrentItem(0);
        TodoFragment fragment = (TodoFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
        fragment.pullTodo();
    }

    public void setAllRead() {
        ((MsgFragment)viewPager.getAdapter().instantiateItem(viewPager, 1)).setAllRead();
    }

    public void clearAllMsg() {
        ((MsgFragment)viewPager.getAdapter().instantiateItem(viewPager, 1)).clearAllMsg();
    }

    public void turnToIndex( final int index ) {
        // A null viewPager means the views are not bound yet, so the switch is stored instead. The
        // RemindPushAction entry is run and removed by initAllMembersView once binding happens.
        if( viewPager == null ) {
            CallbackMap.callbackMap.put("RemindPushAction",new OnCallback() {
                @Override
                public void callback() {
                    if (viewPager.getCurrentItem() != index) viewPager.setCurrentItem(index);
                }
            });
            CallbackMap.callbackMap.put("TodoPushAction",new OnCallback() {
                @Override
                public void callback() {
                    if(index==0) {
                        if (viewPager.getCurrentItem() == 0) {
                            TodoFragment todoFragment = (TodoFragment)viewPager.getAdapter().instantiateItem(viewPager, 0);
                            if(((MainActivity)mContext).isTodoShow()) {
                                todoFragment.initData();
                            }
                        }
                    }
                }
            });
        } else {
            if (viewPager.getCurrentItem() != index) viewPager.setCurrentItem(index);

            if(index==0) {
                if(viewPager.getCurrentItem()==0) {
                    TodoFragment fragment = (TodoFragment)viewPager.getAdapter().instantiateItem(viewPager, 0);
                    fragment.onResume();
                }
            }

        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_remind;
    }

}
