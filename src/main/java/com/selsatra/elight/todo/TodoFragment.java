package com.selsatra.elight.todo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseFragment;
import com.selsatra.elight.base.OnCallback;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.cache.CallbackMap;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.util.AlertUtil;
import com.selsatra.elight.util.CommonUtil;
import com.selsatra.elight.widget.RoundedCornersTransformation;

public class TodoFragment extends BaseFragment implements TodoView {

    @BindView(R.id.todoList)
    RecyclerView recyclerView;
    @BindView(R.id.todoNoData)
    LinearLayout tvNoData;
    @BindView(R.id.todoRefresh)
    SwipeRefreshLayout todoRefresh;

    /**
     * Created and attached in initAllMembersView; list requests and ignore requests go through it.
     */
    TodoPresenter presenter;

    /**
     * The one array behind the adapter; it is created once and afterwards only cleared, appended
     * to or shrunk, so the adapter's reference to it stays valid.
     */
    JSONArray todoList;

    /**
     * Blocks overlapping requests; setListData and hideLoading (the end of every request) clear it.
     */
    boolean isLoading = false;
    /**
     * Paging key sent with the next request: 0 asks for the first page, otherwise it holds the
     * CREATE_TIME of the last bound card.
     */
    long requestTimestamp = 0l;
    /**
     * Set when a page comes back empty or the whole list is empty; it stops the last-card fetch in
     * onBindViewHolder.
     */
    boolean noMoredata = false;

    @Override
    protected void lazyLoad() {
        ((MainActivity)mContext).hideTitlebarRightIcon();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(((MainActivity)mContext).isTodoShow()){
            initData();
        }
    }

    public void initData(){
        requestTimestamp = 0l;
        todoList.clear();
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        // If a request is still running, getData returns without asking again.
        getData();
    }

    public void getData(){
        if (!isLoading){
            isLoading = true;
            presenter.getTodoList(requestTimestamp);
        }
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Binding must come first, because initRecyclerView and the rest use the bound views.
        ButterKnife.bind(this,mRootView);
        initRecyclerView();
        // This manager replaces the one set in initRecyclerView and is the one in use.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);

        todoList = new JSONArray();
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        presenter = new TodoPresenter();
        presenter.attachView(this);

        ((MainActivity)mContext).hideMsgTip();

        // A pending push action stored under this key runs once and is removed, so it will not
        // fire again on a later view creation.
        if (CallbackMap.callbackMap.containsKey("TodoPushAction")){
            CallbackMap.callbackMap.get("TodoPushAction").callback();
            CallbackMap.callbackMap.remove("TodoPushAction");
        }
    }

    public void initRecyclerView(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // 刷新框颜色
        int[] attrs = { R.attr.color_loginbtn_bg };
        // Spinner colour comes from the theme, with black if the attribute is missing; the
        // TypedArray is recycled right after the read.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
        int mColor = typedArray.getColor(0,Color.BLACK);
        typedArray.recycle();
        todoRefresh.setColorSchemeColors(mColor);
        todoRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads from the first page.
                initData();
            }
        });
    }

    /**
     * Always switches to the UI thread. While the RecyclerView is computing a layout, a notify is
     * not allowed, so the method posts itself again until the layout has finished. Then it
     * notifies the adapter and shows either the list or the empty view by size. refreshRemindVp
     * gets the current count on every pass, the deferred one included.
     */
    private void refreshRecyclerView(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(recyclerView.isComputingLayout()){
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshRecyclerView();
                        }
                    });
                } else {
                    if(recyclerView.getAdapter() != null){
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    if (todoList.size() > 0) {
                        tvNoData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
                ((MainActivity)mContext).refreshRemindVp(todoList.size());
            }
        });
    }

    /**
     * Shows MainActivity's message tip on the UI thread, so a background callback can call it.
     */
    public void pullTodo(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)mContext).showMsgTip();
            }
        });
    }

    /**
     * The presenter calls this from the network callback, so the work moves to the UI thread.
     * Example: with requestTimestamp 0, a page of 20 rows replaces the list; on a later call with
     * a timestamp set, the rows are appended; a page of 0 rows sets noMoredata.
     */
    @Override
    public void setListData(JSONArray todoListTmp){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (requestTimestamp == 0l) {
                    todoList.clear();
                }
                todoList.addAll(todoListTmp);
                if (todoList.size() > 0){
                    tvNoData.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The adapter is created on the first non-empty data, and the remind count is
                    // reported here directly; later calls go through refreshRecyclerView.
                    if (recyclerView.getAdapter()==null){
                        recyclerView.setAdapter(new ListAdapter(mContext,todoList));
                        ((MainActivity)mContext).refreshRemindVp(todoList.size());
                    } else {
                        refreshRecyclerView();
                    }
                    // Rows are shown but this page was empty, so paging has reached its end.
                    if (todoListTmp.size() < 1) {
                        noMoredata = true;
                    } else {
                        noMoredata = false;
                    }
                } else {
                    // There is nothing to show at all, so paging stops too.
                    noMoredata = true;
                    tvNoData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    refreshRecyclerView();
                }
                todoRefresh.setRefreshing(false);
                // The guard is released only after the list and views are updated.
                isLoading = false;
            }
        });
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // A request that brings no list (an error, a refused code) releases the guard and the spinner too.
        isLoading = false;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                todoRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void updateListData(String ttiId) {
        // Runs after the server accepts an ignore and removes the item whose TTI_ID matches. The
        // loop does not stop at the first match, so a duplicated id removes its last occurrence.
        // An unknown id leaves the list unchanged.
        if (todoList.size() > 0) {
            int foundIndex = -1;
            for (int i = 0; i < todoList.size(); i++) {
                String id = todoList.getJSONObject(i).getString("TTI_ID");
                if (ttiId.equals(id)) {
                    foundIndex = i;
                }
            }
            if (foundIndex != -1) {
                todoList.remove(foundIndex);
                refreshRecyclerView();
            }
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_todo;
    }

    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder>{

        private Context context;
        private LayoutInflater layoutInflater;
        private JSONArray dataList;

        public ListAdapter(Context context, JSONArray dataList){
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        @Override
        public int getItemCount() {
            return todoList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.todo_card,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            final String id = dataList.getJSONObject(position).getString("TTI_ID");
            final long date = dataList.getJSONObject(position).getLong("CREATE_TIME");
            final String title = dataList.getJSONObject(position).getString("TTI_TITLE");
            final String content = dataList.getJSONObject(position).getString("TTI_CONTENT");
            final String sender_name = dataList.getJSONObject(position).getString("TAI_NAME");
            final String iconFileId = dataList.getJSONObject(position).getString("ICON_FILE_ID");
            final String user_data = dataList.getJSONObject(position).getString("TTI_JSON");
            final String sender_id = dataList.getJSONObject(position).getString("TAI_ID");
            holder.tvName.setText(sender_name);
            holder.tvTime.setText(CommonUtil.getTimeStr(date));
            holder.tvTitle.setText(title);
            holder.tvContent.setText(content);
            // With an icon id, the image is fetched from the server's getfile endpoint, and the
            // app icon is used as both placeholder and error image, with corners rounded from 10dp
            // in pixels.
            if(!TextUtils.isEmpty(iconFileId)){
                String fileUrl = Config.protocol+"://"+Config.server+":"+Config.port + "/getfile?fileId=" + iconFileId;

                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.appicon);
                options.error(R.drawable.appicon);
                options.transform(new RoundedCornersTransformation(CommonUtil.dp2px(mContext,10),0));
                Glide.with(mContext)
                        .load(fileUrl)
                        .apply(options)
                        .into(holder.ivImage);
            } else {
                // Clearing Glide first stops a pending load from an earlier use of this recycled
                // holder from overwriting the default icon.
                Glide.with(mContext).clear(holder.ivImage);
                holder.ivImage.setImageResource(R.drawable.appicon);
            }

            holder.llIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ignore is sent only after confirmation; on success the presenter calls
                    // updateListData with this id.
                    AlertUtil.showSimpleDialog(mContext, "确认忽略此待办?","确认忽略", "取消",
                            new OnCallback() {
                                @Override
                                public void callback() {
                                    Log.e("okokokok",id);
                                    presenter.uploadTodoStatus(id);
                                }
                            },
                            null);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // TTI_JSON decides the tap: type 01 opens the sender's app if it is installed,
                    // 02 hands param and title to CommonUtil.openApp, and any other type or an
                    // empty value does nothing.
                    if (!TextUtils.isEmpty(user_data)) {
                        JSONObject userDataObj = JSON.parseObject(user_data);
                        String type = userDataObj.getString("type");
                        String param = userDataObj.getString("param");
                        if ("01".equals(type)){
                            // getAppList is called before AppInfo.appList is read; the sender
                            // counts as installed when some entry's id equals its TAI_ID.
                            AppInfo.getAppList();
                            JSONArray appList = AppInfo.appList;
                            if(appList.size()>0) {
                                int foundIndex = -1;
                                for(int i=0; i< appList.size(); i++){
                                    String appId = appList.getJSONObject(i).getString("id");
                                    if(sender_id.equals(appId)){
                                        foundIndex = i;
                                    }
                                }
                                if(foundIndex != -1) {
                                    // startApp receives only the sender id under TAI_ID, together
                                    // with the item's param.
                                    JSONObject appObj = new JSONObject();
                                    appObj.put("TAI_ID",sender_id);
                                    ((MainActivity)mContext).startApp(appObj,param);
                                } else{
                                    showToast("未安装应用:"+sender_name);
                                }
                            } else{
                                showToast("未安装应用:"+sender_name);
                            }
                        } else if ("02".equals(type)){
                            CommonUtil.openApp(mContext,"02",param,title,null,null);
                        }
                    }
                }
            });

            // Binding the last row fetches the next page keyed by that row's time. Example: with
            // 20 rows, binding position 19 sets requestTimestamp to row 19's CREATE_TIME;
            // getData's guard keeps repeated binds from stacking requests.
            if (position == getItemCount()-1 && !noMoredata) {
                requestTimestamp = date;
                getData();
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            TextView tvName;
            TextView tvTime;
            TextView tvTitle;
            TextView tvContent;
            ImageView ivImage;
            LinearLayout llIgnore;

            View itemView;

            /**
             * Each card view is looked up once per holder, so binding a row never searches the
             * view tree.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                tvName = itemView.findViewById(R.id.todoName);
                tvTime = itemView.findViewById(R.id.todoTime);
                tvTitle = itemView.findViewById(R.id.todoTitle);
                tvContent = itemView.findViewById(R.id.todoContent);
                ivImage = itemView.findViewById(R.id.todoIcon);
                llIgnore = itemView.findViewById(R.id.todoIgnore);
            }
        }
    }
}
