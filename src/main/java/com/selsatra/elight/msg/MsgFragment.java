/*
 * Shows the user's messages, held as a JSONArray, in a RecyclerView and loads them page by page
 * through a MsgPresenter that reports back through the MsgView callbacks. lazyLoad reads the
 * stored refresh timestamp. On the first visit it pulls the full list. Later visits only pull a
 * count, and a positive count reveals the pull button. initListData replaces the list and saves a
 * newer refresh timestamp, while setListData appends a page; both do their view work on the UI
 * thread. The adapter asks for the next page when the last row binds. Marking rows read or
 * deleting them updates MsgInfo and the in-memory rows, and some read marks are also uploaded
 * through the presenter.
 */
package com.selsatra.elight.msg;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseFragment;
import com.selsatra.elight.base.OnCallback;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.cache.MsgInfo;
import com.selsatra.elight.main.MainActivity;
import com.selsatra.elight.util.AlertUtil;
import com.selsatra.elight.util.CommonUtil;
import com.selsatra.elight.widget.RoundedCornersTransformation;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MsgFragment extends BaseFragment implements MsgView {
    /**
     * ButterKnife fills this field in initAllMembersView; it stays null before that and is reset
     * to null by unbind.
     */
    @BindView(R.id.msgList)
    RecyclerView recyclerView = null;
    @BindView(R.id.msgNoData)
    LinearLayout tvNoData = null;

    /**
     * Stays hidden after every list load and is shown by pullCount when the count is above zero; a
     * click runs pullMsg through the generated binding.
     */
    @BindView(R.id.msgPullBtn)
    Button msgPullBtn = null;

    MsgPresenter presenter;

    /**
     * The adapter keeps this same array object, so the fragment mutates it in place and never
     * reassigns it, and notifyDataSetChanged then shows the changes.
     */
    JSONArray msgList;

    /**
     * A page shorter than this sets noMoredata, which stops the last-row bind from requesting
     * further pages.
     */
    int pageSize = 20;
    /**
     * Paging cursor: set to the timestamp of the last bound row and passed to getMsgList for the
     * next page.
     */
    long localTimestamp = 0L;
    /**
     * Loaded from MsgInfo in lazyLoad and used as the starting time for both the list pull and the
     * count pull.
     */
    long refreshTimestamp =0L;

    boolean isFirstLoad = true;
    boolean noMoredata = false;

    @Override
    public int getContentViewId() {
        return R.layout.activity_msg;
    }

    @Override
    protected void lazyLoad() {

        // This value is re-read on every lazyLoad; a null or empty stored value keeps the previous
        // field value, and a non-numeric one makes parseLong throw.
        String refreshTimestampTmp = MsgInfo.getInfo("refreshTimestamp");
        if(!TextUtils.isEmpty(refreshTimestampTmp)) {
            refreshTimestamp = Long.parseLong(refreshTimestampTmp);
        }
        ((MainActivity) mContext).showTitlebarRightIcon();
        // Only the first visit loads the list; later visits just check for new messages so the
        // shown list is not reloaded each time.
        if(!isFirstLoad) {
            pullMsgCount();
        } else {
            pullMsg();
            isFirstLoad = false;
        }

    }

    @OnClick(R.id.msgPullBtn)
    public void pullMsg() {
        presenter.pullMsgList(refreshTimestamp);
    }

    public void pullMsgCount() {
        presenter.pullMsgCount(refreshTimestamp);
    }

    /**
     * Called from onBindViewHolder when the last row binds, after localTimestamp has been set to
     * that row's timestamp.
     */
    public void getData() {
        presenter.getMsgList(localTimestamp);
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Binding must come first, because initRecyclerView and the lines below use recyclerView.
        ButterKnife.bind(this, mRootView);

        initRecyclerView();

        // This manager replaces the one set in initRecyclerView and is the one the list actually
        // uses.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The array exists before the presenter is attached, so any callback that arrives can add
        // to it.
        msgList = new JSONArray();
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Attaching this fragment lets the presenter deliver results to the MsgView methods below.
        presenter = new MsgPresenter();
        presenter.attachView(this);

        ((MainActivity) mContext).hideMsgTip();
    }

    public void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Posts to the UI thread. A count of 0 or less hides the tab tip but leaves the pull button's
     * visibility unchanged.
     */
    @Override
    public void pullCount(int msgCount) {
        Log.e("msgcount=====", "" + msgCount);
        if (msgCount > 0) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    msgPullBtn.setVisibility(View.VISIBLE);
                    ((MainActivity)mContext).showMsgTip();
                }
            });
        } else {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity)mContext).hideMsgTip();
                }
            });
        }
    }

    /**
     * Only the stored timestamp is advanced, and only when the first row is newer; for example,
     * stored "100" with a first row of "150" stores "150", while a first row of "90" leaves "100".
     * The refreshTimestamp field picks the new value up on the next lazyLoad.
     */
    @Override
    public void initListData(final JSONArray msgListTmp) {
        if (msgListTmp.size() > 0) {
            String refreshTimestampTmp = MsgInfo.getInfo("refreshTimestamp");
            long localRefreshTimestamp = 0L;
            if(!TextUtils.isEmpty(refreshTimestampTmp)) {
                localRefreshTimestamp = Long.parseLong(refreshTimestampTmp);
            }
            long newRefreshTimestamp = Long.parseLong(msgListTmp.getJSONObject(0).getString("timestamp"));
            if(newRefreshTimestamp > localRefreshTimestamp) {
                MsgInfo.setInfo("refreshTimestamp", newRefreshTimestamp+ "");
            }
        }

        // Views and the list are only touched on the UI thread, so this method may be called from
        // a network callback thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing and refilling keeps the object the adapter holds, so the adapter sees
                // the new rows.
                msgList.clear();
                msgList.addAll(msgListTmp);

                if (msgList.size() > 0) {
                    tvNoData.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // The adapter is created on the first non-empty load and reused after that.
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(new ListAdapter(mContext, msgList));
                    } else {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    // For example, a full page of 20 rows keeps paging on, while a page of 7 rows
                    // turns it off.
                    if(msgListTmp.size() < pageSize) {
                        noMoredata = true;
                    } else {
                        noMoredata = false;
                    }

                } else {
                    noMoredata = true;
                    tvNoData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                msgPullBtn.setVisibility(View.GONE);
                ((MainActivity)mContext).hideMsgTip();
            }
        });
    }

    /**
     * Calling notifyDataSetChanged while the RecyclerView is computing a layout is rejected, so
     * the method re-posts itself until the layout pass ends. It then refreshes the rows and
     * switches between the list and the empty view.
     */
    private void refreshRecyclerView() {
        if(recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    refreshRecyclerView();
                }
            });
        } else {
            if(recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            if (msgList.size() > 0) {
                tvNoData.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setListData(final JSONArray msgListTmp) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                msgList.addAll(msgListTmp);

                if (msgList.size() > 0) {
                    tvNoData.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // This goes through refreshRecyclerView because the page load starts from
                    // onBindViewHolder, so its result may arrive while the list is being laid out.
                    if(recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(new ListAdapter(mContext, msgList));
                    } else {
                        refreshRecyclerView();
                    }

                    if(msgListTmp.size() < pageSize) {
                        noMoredata = true;
                    } else {
                        noMoredata = false;
                    }
                } else {
                    noMoredata = true;
                    tvNoData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * Marks everything read in MsgInfo and in memory and redraws. It then uploads whatever ids
     * MsgInfo.getNoRead returns after that call, joined by commas, so ["a","b"] becomes "a,b".
     * Nothing is sent when that list is empty.
     */
    public void setAllRead() {
        MsgInfo.setAllRead();
        for (int i=0; i<msgList.size(); i++) {
            if (msgList.getJSONObject(i).getInteger("status") == 0 ) {
                msgList.getJSONObject(i).put("status", 1);
            }
        }
        refreshRecyclerView();

        List<String> noReadMsgIds = MsgInfo.getNoRead();
        if(noReadMsgIds.size() > 0) {
            String ids = StringUtils.join(noReadMsgIds, ",");
            presenter.uploadReadStatus(ids);
        }
    }

    /**
     * Does nothing when no rows are shown. The store and the list are cleared only from the
     * dialog's confirm callback.
     */
    public void clearAllMsg() {
        if(msgList.size() > 0) {
            AlertUtil.showSimpleDialog(mContext, "是否清空所有消息?", "确定清空", "取消", new OnCallback() {
                @Override
                public void callback() {
                    MsgInfo.clearAllMsg();
                    msgList.clear();
                    refreshRecyclerView();
                }
            }, null);
        }
    }

    /**************************************************************
     ***
     *** ParentClass：MsgFragment
     *** Name：ListAdapter
     *** Details：列表适配器
     ***
     **************************************************************/
    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        private LayoutInflater layoutInflater;
        private Context context;

        /**
         * This is the same array object as the fragment's msgList, so rows the fragment adds or
         * removes appear here after a notify.
         */
        private JSONArray msgList;

        public ListAdapter(Context context, JSONArray msgList) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.msgList = msgList;
        }

        @Override
        public int getItemCount() {
            return msgList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.msg_card, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            final String id = msgList.getJSONObject(position).getString("id");
            int version = msgList.getJSONObject(position).getInteger("version");
            long timestamp = msgList.getJSONObject(position).getLong("timestamp");
            int type = msgList.getJSONObject(position).getInteger("type");
            String body = msgList.getJSONObject(position).getString("body");
            final String sender_id = msgList.getJSONObject(position).getString("sender_id");
            final String sender_name = msgList.getJSONObject(position).getString("sender_name");
            String senderAvatar = msgList.getJSONObject(position).getString("sender_avatar");
            final String user_data = msgList.getJSONObject(position).getString("user_data");
            String session_id = msgList.getJSONObject(position).getString("session_id");
            String session_name = msgList.getJSONObject(position).getString("session_name");
            int session_type = msgList.getJSONObject(position).getInteger("session_type");
            int source = msgList.getJSONObject(position).getInteger("source");
            final int status = msgList.getJSONObject(position).getInteger("status");
            final int replay_status = msgList.getJSONObject(position).getInteger("replay_status");
            long replay_time = msgList.getJSONObject(position).getLong("replay_time");

            // body is itself a JSON string; its TMI_TITLE and TMI_CONTENT fields become the row's
            // title and text.
            JSONObject jsonObject = JSON.parseObject(body);
            String TMI_TITLE = jsonObject.getString("TMI_TITLE");
            String content = jsonObject.getString("TMI_CONTENT");


            viewHolder.tvName.setText(sender_name);
            viewHolder.tvTime.setText(CommonUtil.getTimeStr(timestamp));
            viewHolder.tvTitle.setText(TMI_TITLE);
            viewHolder.tvContent.setText(content);
            if(!TextUtils.isEmpty(senderAvatar)) {
                String url = Config.protocol + "://" + Config.server + ":" + Config.port + "/getfile?fileId=" + senderAvatar;
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.appicon); // 设置占位图
                options.error(R.drawable.appicon); // 设置加载失败后显示的图片
                // The corner radius is 10dp converted to pixels for the current screen density.
                RoundedCornersTransformation transformation = new RoundedCornersTransformation(
                        CommonUtil.dp2px(mContext, 10.0f), 0);
                options.transform(transformation);
                Glide.with(mContext)
                        .load(url)
                        .apply(options)
                        .into(viewHolder.ivImage);
            } else {
                // Clearing first stops an avatar load still pending for this recycled holder from
                // replacing the default icon.
                Glide.with(mContext).clear(viewHolder.ivImage);
                viewHolder.ivImage.setImageResource(R.drawable.appicon);
            }
            // A status of 0 marks an unread row and shows the dot; the click and menu handlers set
            // status to 1.
            if (status == 0) {
                viewHolder.msgTip.setVisibility(View.VISIBLE);
            } else {
                viewHolder.msgTip.setVisibility(View.GONE);
            }
            // When user_data is present, type "01" starts the installed app whose id equals
            // sender_id, and type "02" opens the target through CommonUtil.openApp; any other type
            // does nothing. In every case the row is then marked read.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty(user_data)) {
                        JSONObject userDataJ = JSON.parseObject(user_data);
                        String type = userDataJ.getString("type");
                        String param = userDataJ.getString("param");
                        if ("01".equals(type)) {
                            AppInfo.getAppList();
                            com.alibaba.fastjson.JSONArray appList = AppInfo.appList;
                            if(appList.size() > 0) {
                                int indexTmp = -1;
                                // The loop keeps the last matching index; only whether any app
                                // matched is used.
                                for(int i=0; i<appList.size(); i++) {
                                    if (sender_id.equals(appList.getJSONObject(i).getString("id"))) {
                                        indexTmp = i;
                                    }
                                }
                                if(indexTmp != -1) {
                                    JSONObject appJ = new JSONObject();
                                    appJ.put("TAI_ID", sender_id);
                                    ((MainActivity)mContext).startApp(appJ, param);
                                } else {
                                    showToast("未安装应用:" + sender_name);
                                }
                            } else {
                                showToast("未安装应用:" + sender_name);
                            }
                        } else if ("02".equals(type)) {
                            com.selsatra.elight.util.CommonUtil.openApp(mContext, "02", param,
                                    TMI_TITLE, null, null);
                        }
                    }
                    // The read upload depends on the replay_status captured at bind time; only
                    // status is changed in memory here.
                    viewHolder.msgTip.setVisibility(View.GONE);
                    MsgInfo.setRead(id);
                    msgList.getJSONObject(position).put("status", 1);
                    if(replay_status == 0) {
                        presenter.uploadReadStatus(id);
                    }
                }
            });

            // A long press vibrates for 50 ms and opens a menu anchored at the time label. The
            // mark-read item is removed when replay_status is 1.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //震动
                    Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                    View menu_anchor = v.findViewById(R.id.msgTime);
                    PopupMenu popup = new PopupMenu(mContext, menu_anchor, Gravity.RIGHT);
                    popup.inflate(R.menu.msgmenu);
                    if(replay_status == 1) {
                        popup.getMenu().removeItem(R.id.menu_read);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // Id and replay_status are read from the list at menu-click time, not
                            // taken from the values captured at bind time.
                            final String msgId = msgList.getJSONObject(position).getString("id");
                            final int replay_statusTmp = msgList.getJSONObject(position).getInteger("replay_status");
                            switch (item.getItemId()) {
                                case R.id.menu_read:
                                    MsgInfo.setRead(msgId);
                                    msgList.getJSONObject(position).put("status", 1);
                                    if(replay_statusTmp == 0) {
                                        presenter.uploadReadStatus(msgId);
                                    }
                                    break;
                                case R.id.menu_delete:
                                    MsgInfo.delMsg(msgId);
                                    // Removing shifts every later row down by one; the refresh
                                    // after the switch redraws them.
                                    msgList.remove(position);
                                    break;

                                default:
                                    break;
                            }
                            refreshRecyclerView();

                            return false;
                        }
                    });
                    popup.show();
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });

            // For example, with 20 rows and more data available, binding row 19 sets the cursor to
            // row 19's timestamp and requests the next page.
            if(position == getItemCount()-1 && !noMoredata) {
                localTimestamp = timestamp;
                getData();
            }
        }

        /**************************************************************
         ***
         *** ParentClass：ListAdapter
         *** Name：ViewHolder
         *** Details：自定义ViewHolder
         ***
         **************************************************************/
        public class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * Holds the same view as RecyclerView.ViewHolder's own itemView.
             */
            View itemView;

            TextView tvName;
            TextView tvTime;
            TextView tvTitle;
            TextView tvContent;
            ImageView ivImage;
            ImageView msgTip;

            /**
             * Looks up each view by id inside the inflated msg_card layout.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                tvName = (TextView) itemView.findViewById(R.id.msgName);
                tvTime = (TextView) itemView.findViewById(R.id.msgTime);
                tvTitle = (TextView) itemView.findViewById(R.id.msgTitle);
                tvContent = (TextView) itemView.findViewById(R.id.msgContent);
                ivImage = (ImageView) itemView.findViewById(R.id.msgIcon);
                msgTip = (ImageView) itemView.findViewById(R.id.msgTip);
            }
        }
    }
}
