/*
 * Shows the children of the department held in TempCache as an expandable tree inside a
 * RecyclerView, starting with a fetch of that department's direct children at level 0. Every node
 * fetched is kept in contactList, while treeList holds only the rows now shown, flattened so
 * children sit directly below their parent. Clicking a department row either fetches its children
 * through getchildList and setChildListData, or reinserts cached ones with loadChildFromList;
 * clicking it again removes its descendants with deleteTreeListByParentId. Person rows open
 * ContactDetailActivity, and each node carries the string flags isopen and isload that the adapter
 * and these methods read and update.
 */
package com.selsatra.elight.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseActivity;
import com.selsatra.elight.cache.TempCache;
import com.selsatra.elight.util.CommonUtil;
import com.selsatra.elight.util.StatusBarUtil;
import com.selsatra.elight.widget.CustomTitleBar;
import com.selsatra.elight.widget.TextAvatar;

public class MyDeptActivity extends BaseActivity {

    @BindView(R.id.mydepart_title)
    CustomTitleBar titleBar;
    @BindView(R.id.myDeptList)
    RecyclerView recyclerView;
    @BindView(R.id.deptName)
    TextView deptName;

    /**
     * Cache of every node received from the server, never shown directly; loadChildFromList
     * filters it by parentid to reopen a node without another request.
     */
    JSONArray contactList;
    /**
     * The visible rows in display order; the adapter holds this same array, so changes here appear
     * after notifyDataSetChanged.
     */
    JSONArray treeList;

    /**
     * Id of the last clicked department row; the adapter animates the arrow only on that row, and
     * other rows just take their static rotation on rebind.
     */
    String clickId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydepart);
        ButterKnife.bind(this);
        StatusBarUtil.initTranparentStatusBar(this);
        contactList = new JSONArray();
        treeList = new JSONArray();
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        LinearLayoutManager trLinearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(trLinearLayoutManager);
        deptName.setText(TempCache.deptName);
        // Level 0 makes the first rows level 1, which the adapter indents by 10 dp.
        getchildList(TempCache.deptId, 0);
    }

    /**
     * Reopens a node whose children were fetched before, copying the cached rows whose parentid
     * matches and inserting them just after the node's row. An empty cache does nothing.
     */
    public void loadChildFromList(String myParentId) {
        JSONArray childListJSONArray = new JSONArray();
        if (contactList.size() > 0) {
            for (int i = 0; i < contactList.size(); i++) {
                String parentid = contactList.getJSONObject(i).getString("parentid");
                if (myParentId.equals(parentid)) {
                    childListJSONArray.add(contactList.getJSONObject(i));
                }
            }
            // getTreeIndex returns 0 both for the first row and for a missing id, so the check
            // below compares row 0's id to tell the two apart.
            int position = getTreeIndex(myParentId) + 1;
            // Nothing is inserted when the id is not in the tree.
            if (getTreeIndex(myParentId) == 0 && (treeList.size() == 0
                    || !myParentId.equals(treeList.getJSONObject(0).getString("id")))) {
                return;
            }
            this.treeList.addAll(position, childListJSONArray);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns the index of the last row whose id equals nodeId, or 0 when nothing matches or the
     * tree is empty, so callers must check the row at the result before trusting it.
     */
    public int getTreeIndex(String nodeId) {
        int index = 0;
        if (treeList.size() > 0) {
            for (int i = 0; i < treeList.size(); i++) {
                String tempId = treeList.getJSONObject(i).getString("id");
                if (nodeId.equals(tempId)) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Removes every row whose parentid is parentId and, by recursion, their descendants, resetting
     * isopen on each removed row so it shows closed when its parent reopens; isload is kept, so
     * later opens use the cache. Each call, recursive ones included, notifies the adapter.
     */
    public void deleteTreeListByParentId(String parentId) {
        // j is the index of the last row kept so far; after a removal, setting i to j lets the
        // loop's increment land on the row that slid into the freed slot. Example: rows A, B, C
        // with only B matching: A leaves j at 0, B is removed, i becomes 0 and then 1, which is
        // now C.
        int j = -1;
        for (int i = 0; i < treeList.size(); i++) {
            String parentid = treeList.getJSONObject(i).getString("parentid");
            if (parentId.equals(parentid)) {
                JSONObject removed = (JSONObject) treeList.remove(i);
                removed.put("isopen", "0");
                deleteTreeListByParentId(removed.getString("id"));
                // stay on the same index after a removal
                i = j;
            } else {
                j = j + 1;
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Adds fetched rows to the cache and shows them, posting the work to the UI thread where the
     * list and adapter are changed.
     */
    public void setChildListData(final JSONArray dataListTemp, final String TDI_ID) {
        Log.e("dataListTemp===", dataListTemp.toJSONString());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactList.addAll(dataListTemp);
                if (treeList.size() > 0) {
                    // Children go right after their parent row. An empty tree (the first load)
                    // just takes the rows in order. A node closed meanwhile keeps them cached only.
                    JSONObject parent = treeList.getJSONObject(getTreeIndex(TDI_ID));
                    if (!TDI_ID.equals(parent.getString("id")) || !"1".equals(parent.getString("isopen"))) {
                        return;
                    }
                    treeList.addAll(getTreeIndex(TDI_ID) + 1, dataListTemp);
                } else {
                    treeList.addAll(dataListTemp);
                }
                if (treeList.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    // The adapter is created on the first non-empty result and only notified
                    // afterwards; an empty first result hides the list instead.
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(new ListAdapter(getContext(), treeList));
                    } else {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Resets a node's flags after a failed fetch so the next click requests again instead of
     * reading an empty cache; a missing id is ignored through the same row-0 check used in
     * loadChildFromList.
     */
    private void markNotLoaded(final String nodeId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int index = getTreeIndex(nodeId);
                if (treeList.size() > 0 && nodeId.equals(treeList.getJSONObject(index).getString("id"))) {
                    treeList.getJSONObject(index).put("isload", "0");
                    treeList.getJSONObject(index).put("isopen", "0");
                }
            }
        });
    }

    /**
     * Fetches the direct children of TDI_ID, whose row sits at level, and turns each returned item
     * into a node one level deeper, closed and not loaded, with TDI_ID as parentid. The loading
     * indicator stays until onComplete.
     */
    public void getchildList(final String TDI_ID, final int level) {
        showLoading();
        ContactModel.getContactChildList(TDI_ID, new ContactCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if ("200".equals(data.getString("code"))) {
                    JSONObject pactObject = new JSONObject();
                    JSONArray dataListTemp = new JSONArray();
                    JSONArray dataList = data.getJSONArray("list");
                    if (dataList.size() > 0) {
                        for (int i = 0; i < dataList.size(); i++) {
                            dataList.getJSONObject(i);
                            pactObject.put("id", dataList.getJSONObject(i).getString("DATA_ID"));
                            pactObject.put("name", dataList.getJSONObject(i).getString("DATA_NAME"));
                            pactObject.put("type", dataList.getJSONObject(i).getString("DATA_TYPE"));
                            pactObject.put("level", level + 1);
                            pactObject.put("isopen", "0");
                            pactObject.put("isload", "0");
                            pactObject.put("parentid", TDI_ID);
                            dataListTemp.add(pactObject);
                            // A fresh object for each pass keeps the rows distinct; adding the
                            // same object again would leave every row sharing the last item's
                            // fields.
                            pactObject = new JSONObject();
                        }
                    }
                    setChildListData(dataListTemp, TDI_ID);
                } else {
                    // A reply other than 200 is handled like a failure, resetting the node and
                    // showing msg, and then goes back to the home screen.
                    onFailure(data.getString("msg"));
                    backToHome();
                }
            }

            @Override
            public void onFailure(String msg) {
                markNotLoaded(TDI_ID);
                showToast(msg);
            }

            @Override
            public void onError() {
                markNotLoaded(TDI_ID);
                showErr();
            }

            @Override
            public void onComplete() {
                hideLoading();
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
     * Binds each treeList row; a row's position is its place in the flattened tree and its indent
     * comes from the node's level.
     */
    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

        private Context context;
        private LayoutInflater layoutInflater;
        private JSONArray datalist;

        public class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView tvName;
            ImageView ivArrow;
            TextAvatar taLogo;
            LinearLayout treeNode;

            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                tvName = (TextView) itemView.findViewById(R.id.treeNodeName);
                ivArrow = (ImageView) itemView.findViewById(R.id.treeNodeArrow);
                taLogo = (TextAvatar) itemView.findViewById(R.id.treeLogo);
                treeNode = (LinearLayout) itemView.findViewById(R.id.treeNode);
            }
        }

        public ListAdapter(Context context, JSONArray datalist) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
            this.datalist = datalist;
        }

        @Override
        public int getItemCount() {
            return datalist.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Holders are kept out of recycling so one row's padding, arrow rotation or running
            // animation is not carried onto another node.
            holder.setIsRecyclable(false);
            final JSONObject treeNode = datalist.getJSONObject(position);
            final String id = treeNode.getString("id");
            String name = treeNode.getString("name");
            String type = treeNode.getString("type");
            int treeLevel = treeNode.getInteger("level");
            String isopen = treeNode.getString("isopen");
            holder.tvName.setText(name);
            if ("0".equals(type)) {//人员
                holder.ivArrow.setVisibility(View.GONE);
                holder.taLogo.setText(CommonUtil.getAvatarTextByName(name));
                holder.taLogo.invalidate();
                // The indent is 10 dp plus 16 dp per level below the first, so level 3 gives 10 +
                // 2 * 16 = 42 dp.
                holder.treeNode.setPadding(CommonUtil.dp2px(getContext(), 10 + (treeLevel - 1) * 16), 0, 0, 0);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), ContactDetailActivity.class);
                        intent.putExtra("id", id);
                        getContext().startActivity(intent);
                    }
                });
            } else {//部门
                // The row with id -1 shows the organisation icon, keeps the default padding and
                // gets no click handler.
                if ("-1".equals(id)) {
                    holder.ivArrow.setImageResource(R.drawable.contact_org);
                } else {
                    holder.treeNode.setPadding(CommonUtil.dp2px(getContext(), 10 + (treeLevel - 1) * 16), 0, 0, 0);
                    LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(CommonUtil.dp2px(getContext(), 16), CommonUtil.dp2px(getContext(), 16));
                    arrowParams.gravity = Gravity.CENTER;
                    holder.ivArrow.setLayoutParams(arrowParams);
                    if ("1".equals(isopen)) {
                        if (id.equals(clickId)) {
                            // Only the clicked row animates from 0 to 90 degrees around the centre
                            // of the 16 dp arrow; other open rows are set straight to 90 so a
                            // rebind does not replay the animation.
                            CommonUtil.rotateAnimationByXY(CommonUtil.dp2px(getContext(), 8), CommonUtil.dp2px(getContext(), 8), holder.ivArrow, 0, 90, 200);
                        } else {
                            holder.ivArrow.setPivotX(CommonUtil.dp2px(getContext(), 8));
                            holder.ivArrow.setPivotY(CommonUtil.dp2px(getContext(), 8));
                            holder.ivArrow.setRotation(90);
                        }
                    } else {
                        if (id.equals(clickId)) {
                            CommonUtil.rotateAnimationByXY(CommonUtil.dp2px(getContext(), 8), CommonUtil.dp2px(getContext(), 8), holder.ivArrow, 90, 0, 200);
                        }
                    }
                    LinearLayout.LayoutParams textViewParams = (LinearLayout.LayoutParams) holder.tvName.getLayoutParams();
                    textViewParams.leftMargin = 0;
                    holder.tvName.setLayoutParams(textViewParams);
                    final int finalTreeLevel = treeLevel;
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // clickId is set before the flags change so the rebind after
                            // notifyDataSetChanged animates this row's arrow.
                            clickId = id;
                            String isopen = datalist.getJSONObject(position).getString("isopen");
                            String isload = datalist.getJSONObject(position).getString("isload");
                            if ("0".equals(isopen)) {
                                treeNode.put("isopen", "1");
                                // isload is set before the request returns so a later open reads
                                // the cache; markNotLoaded undoes both flags if the request fails.
                                if ("0".equals(isload)) {
                                    treeNode.put("isload", "1");
                                    getchildList(id, finalTreeLevel);
                                } else {
                                    loadChildFromList(id);
                                }
                            } else {
                                treeNode.put("isopen", "0");
                                // Closing removes the rows below this node, including nested ones.
                                deleteTreeListByParentId(id);
                            }
                        }
                    });
                }
                holder.taLogo.setVisibility(View.GONE);
            }
        }

        @Override
        public ListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.contact_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }
    }
}
