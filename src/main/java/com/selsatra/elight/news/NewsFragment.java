/*
 * Shows news as a paged list with pull-to-refresh. Lazy loading, refresh and load-more all go
 * through getData, which asks NewsPresenter for news using timestamp and pageSize; results come
 * back through setListData, which clears the list on page 1 and appends otherwise. Binding the
 * last row loads the next page from that row's publish time, while a refresh resets timestamp to 0
 * and the page to 1 and hides the loading indicator. Tapping a row opens NewsDetailActivity with
 * its TAD_ID, deferred through CallbackMap when no context exists yet.
 */
package com.selsatra.elight.news;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseFragment;
import com.selsatra.elight.base.OnCallback;
import com.selsatra.elight.cache.CallbackMap;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.util.CommonUtil;

import org.apache.commons.lang3.StringUtils;

public class NewsFragment extends BaseFragment implements NewsView {

    @BindView(R.id.newsList)
    RecyclerView recyclerView;
    @BindView(R.id.newsNoData)
    LinearLayout tvNoData;
    @BindView(R.id.newsRefresh)
    SwipeRefreshLayout newsRefresh;
    NewsPresenter presenter;

    /**
     * The adapter holds this same JSONArray, so the list must be cleared and filled in place,
     * never replaced, for notifyDataSetChanged to show changes.
     */
    JSONArray newsList;

    /**
     * Only decides whether setListData clears or appends; requests are keyed by timestamp, not by
     * page number.
     */
    int currentPage = 1;
    int pageSize = 6;
    /**
     * Zero on the first load and after a refresh; otherwise the PUBLISH_TIME of the last row
     * bound.
     */
    long timestamp = 0;
    boolean showLoading = true; // 下拉刷新的时候不展示loading

    /**
     * Also set while a page request is pending, so binding the last row again doesn't start a
     * second request.
     */
    boolean noMoredata = false;

    @Override
    protected void lazyLoad() {
        // isLazyLoad comes from BaseFragment; data is pulled only while it is false.
        if (!isLazyLoad) {
            loadData();
        }
    }

    /**
     * @name: loadData
     * @description: 拉取数据
     */
    public void loadData() {
        getData();
    }

    /**
     * @name: moreData
     * @description: 拉取下一页数据，更新分页
     */
    public void moreData() {
        // The page is raised before the request so setListData appends the result instead of
        // clearing the list.
        currentPage++;
        getData();
    }

    /**
     * @name: getData
     * @description: 调用getNewsList拉取分页数据
     */
    public void getData() {
        presenter.getNewsList(timestamp, pageSize, showLoading);
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        ButterKnife.bind(this, mRootView);

        initRecyclerView();

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        // Created here, before any data can arrive, since setListData clears and fills this
        // instance.
        newsList = new JSONArray();

        // 设置RecyclerView 布局
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        presenter = new NewsPresenter();
        presenter.attachView(this);

        // 如果存在，拉起资讯详情页面
        if (CallbackMap.callbackMap.containsKey("NewsPushAction")) {
            // A pending open stored by openNews runs once the views are set up, and is removed so
            // it runs only once.
            OnCallback cb = CallbackMap.callbackMap.get("NewsPushAction");
            cb.callback();
            CallbackMap.callbackMap.remove("NewsPushAction");
        }
    }

    /**
     * @name: initRecyclerView
     * @description: 初始化recycleView
     */
    public void initRecyclerView() {

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);

        // 获取主题色
        int[] attrs = new int[]{R.attr.color_loginbtn_bg};
        // Reads the theme's color_loginbtn_bg for the refresh spinner, falling back to opaque
        // black; the TypedArray is recycled once read.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
        final int indexColor = typedArray.getColor(0, 0xFF000000);
        typedArray.recycle();
        newsRefresh.setColorSchemeColors(indexColor);

        newsRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 时间戳更新为0，页数更新为1，拉取限定数量
                timestamp = 0;
                currentPage = 1;
                // 下拉刷新不展示loading
                showLoading = false;
                loadData();
            }
        });
    }

    /**
     * @name: setListData
     * @description: 设置列表，第一页时清空后重新填充，其余页追加
     */
    @Override
    public void setListData(final JSONArray newsListTmp) {
        // Work is posted to the UI thread, so this method can be called from any thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 第一页清空所有记录重新填充
                if (currentPage == 1) {
                    newsList.clear();
                }
                // 新数据追加到列表中
                newsList.addAll(newsListTmp);
                if (newsList.size() > 0) {
                    tvNoData.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The adapter is created on the first non-empty result and only refreshed
                    // afterwards.
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(new ListAdapter(mContext, newsList));
                    } else {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    // A short page ends paging: with pageSize 6, a page of 6 rows allows another
                    // load, while a page of 4, or an empty page after earlier rows, sets
                    // noMoredata.
                    if (newsListTmp.size() < pageSize) {
                        noMoredata = true;
                    } else {
                        noMoredata = false;
                    }
                } else {
                    // Nothing at all to show, so the empty view replaces the list.
                    noMoredata = true;
                    tvNoData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // 停止刷新动画
                newsRefresh.setRefreshing(false);
                // 展示loading动画
                showLoading = true;
            }
        });
    }

    /**
     * @name: openNews
     * @description: 点击item，打开详情
     */
    public void openNews(final String id) {
        // Without a context the launch is stored under NewsPushAction; the callback reads mContext
        // only when it runs from initAllMembersView.
        if (mContext == null) {
            // mContext为空时暂存启动动作，待初始化后执行
            CallbackMap.callbackMap.put("NewsPushAction", new OnCallback() {
                @Override
                public void callback() {
                    Intent intent = new Intent();
                    intent.setClass(mContext, NewsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("TAD_ID", id);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        } else {
            Intent intent = new Intent();
            intent.setClass(mContext, NewsDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("TAD_ID", id);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        private Context context;
        private LayoutInflater layoutInflater;
        private JSONArray newsList;

        public ListAdapter(Context context, JSONArray newsList) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
            this.newsList = newsList;
        }

        @Override
        public int getItemCount() {
            return newsList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = layoutInflater.inflate(R.layout.news_card, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final String newsTitle = newsList.getJSONObject(position).getString("TAD_TITLE");
            final long newsCreateTime = newsList.getJSONObject(position).getLong("PUBLISH_TIME");
            final String TAD_ID = newsList.getJSONObject(position).getString("TAD_ID");
            final String TAD_URL = newsList.getJSONObject(position).getString("TAD_URL");
            final String TAD_IMAGE_ID = newsList.getJSONObject(position).getString("TAD_IMAGE_ID");
            final String TAD_TYPE = newsList.getJSONObject(position).getString("TAD_TYPE");
            final String TAD_READ_TIMES = newsList.getJSONObject(position).getString("TAD_READ_TIMES");
            holder.tvId.setText(newsTitle);
            holder.tvTime.setText(CommonUtil.getTimeStr(newsCreateTime));
            // An empty read count is shown as "0".
            holder.newsRead.setText(StringUtils.isEmpty(TAD_READ_TIMES) ? "0" : TAD_READ_TIMES);

            // 获取图片
            String path = Config.protocol + "://" + Config.server + ":" + Config.port + "/getfile?fileId=" + TAD_IMAGE_ID;
            // The thumbnail comes from the server's getfile endpoint, keyed by TAD_IMAGE_ID.
            Glide.with(mContext).load(path).into(holder.ivImage);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNews(TAD_ID);
                }
            });

            // 滑动到底部触发加载更多
            if (position == getItemCount() - 1) {
                // Binding the last row triggers the next page. E.g. with 6 rows, binding position
                // 5 copies that row's PUBLISH_TIME into timestamp and sets noMoredata before
                // moreData, so binding row 5 again while the request runs does nothing.
                if (!noMoredata) {
                    timestamp = newsCreateTime;
                    // 等待本页返回，setListData会重新设置noMoredata
                    noMoredata = true;
                    moreData();
                }
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvId;
            ImageView ivImage;
            TextView tvTime;
            TextView newsRead;
            View itemView;

            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                tvId = itemView.findViewById(R.id.newsTitle);
                tvTime = itemView.findViewById(R.id.newsTime);
                ivImage = itemView.findViewById(R.id.newsImage);
                newsRead = itemView.findViewById(R.id.newsRead);
            }
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_news;
    }
}
