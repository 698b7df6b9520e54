/*
 * Lists the cached apps as a four-column grid of icons and names, leaving out every entry whose
 * type is "02". onCreate binds the views, wires the back icon to finish, and calls initData, which
 * filters the shared app list in place and installs or refreshes the adapter. The adapter builds
 * each icon URL from the server settings in Config, loads it through Glide, and opens the app
 * through CommonUtil.openApp on tap.
 */
package com.selsatra.elight.worktable;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.cache.AppInfo;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.util.CommonUtil;
import com.selsatra.elight.util.ProgressUtil;
import com.selsatra.elight.util.StatusBarUtil;
import com.selsatra.elight.widget.CustomTitleBar;
import com.selsatra.elight.widget.ProgressImage;
import com.selsatra.elight.widget.RoundedCornersTransformation;

import java.util.HashMap;

public class OffLineWorkTableActivity extends BaseActivity {
    @BindView(R.id.worktable)
    RecyclerView recyclerView;
    @BindView(R.id.offlineTitle)
    CustomTitleBar titleBar;
    /**
     * Same object as AppInfo.appList and shared with the adapter, so entries removed here are gone
     * from the cache too.
     */
    JSONArray appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_worktable);
        ButterKnife.bind(this);
        ProgressUtil.dismiss();
        StatusBarUtil.initTranparentStatusBar(this);
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        initData();
    }

    public void initData() {
        appList = AppInfo.appList;
        if (appList.size() > 0) {
            // index is the position of the last kept entry, starting at -1 before any is kept.
            int index = -1;
            for (int i=0;i<appList.size();i++) {
                JSONObject app = appList.getJSONObject(i);
                String appType = app.getString("type");
                if ("02".equals(appType)) {
                    // Removal shifts the next entry into slot i, and resetting i to index lets the
                    // loop's i++ land on slot i again. For [A, X, B] with X of type "02": A is
                    // kept (index 0), X is removed at i=1, i becomes 0 and then 1, where B now
                    // sits and is kept (index 1).
                    appList.remove(i);
                    // stay on the same position after removal
                    i = index;
                } else {
                    index++;
                }
            }
        }
        // The adapter is created on the first call and only told its data changed afterwards, so a
        // repeated initData keeps the same adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // refresh UI
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(new ListAdapter(OffLineWorkTableActivity.this, appList));
                } else {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    public void back() {
        finish();
    }

    /**
     * Binds each JSON entry of the list to an app_cell view; fields are read by key with fastjson,
     * so a missing key yields null.
     */
    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        private Context context;
        private JSONArray appList;
        private LayoutInflater layoutInflater;

        public ListAdapter(Context context, JSONArray appList) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.appList = appList;
        }
        @Override
        public int getItemCount() {
            return appList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = layoutInflater.inflate(R.layout.app_cell, parent, false);
            ViewHolder viewHolder = new ViewHolder(root);
            return viewHolder;
        }
        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            JSONObject jSONObject = appList.getJSONObject(position);
            jSONObject.getString("id");
            final String name = jSONObject.getString("name");
            final String imageId = jSONObject.getString("image_id");
            final String type = jSONObject.getString("type");
            final String code = jSONObject.getString("code");
            final String entry = jSONObject.getString("entry");
            viewHolder.tvId.setText(name);
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.appicon);
            options.error(R.drawable.appicon);
            // Icons get placeholder and error images plus corners rounded by 10 dp converted to
            // pixels for this screen's density.
            options.transform(new RoundedCornersTransformation( CommonUtil.dp2px(OffLineWorkTableActivity.this,10), 0));
            if (!TextUtils.isEmpty(imageId)) {
                String url = Config.protocol+"://"+Config.server+":"+Config.port+"/getfile?fileId="+imageId;
                Glide.with(OffLineWorkTableActivity.this).load(url).apply(options).into(viewHolder.ivImage);
            } else {
                // A recycled cell may still have a pending Glide request, so clearing it stops an
                // earlier icon from replacing the default one.
                Glide.with(OffLineWorkTableActivity.this).clear(viewHolder.ivImage);
                viewHolder.ivImage.setImageResource(R.drawable.appicon);
            }
            // Every cell gets progress 100 and a hidden update badge, which is the state the click
            // handler below checks for.
            viewHolder.ivImage.setProgress(100);
            viewHolder.ivUpdate.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping opens the app only at progress 100, passing its type, code and entry
                    // with an empty header map.
                    if (viewHolder.ivImage.progress==100) {
                        HashMap<String, String> headerMap = new HashMap<>();
                        CommonUtil.openApp(OffLineWorkTableActivity.this, type, code, entry, headerMap, null);
                    }
                }
            });
        }
        /**
         * Holds the cell's name text, progress icon and update badge, looked up once per inflated
         * cell.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView tvId;
            ProgressImage ivImage;
            ImageView ivUpdate;
            public ViewHolder(View root) {
                super(root);
                itemView = root;
                tvId = root.findViewById(R.id.appName);
                ivImage = root.findViewById(R.id.appIcon);
                ivUpdate = root.findViewById(R.id.appUpdate);
            }
        }
    }
}
