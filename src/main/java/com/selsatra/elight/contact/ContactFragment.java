/*
 * Shows a contacts screen with two lists: an expandable organization tree and a paged search
 * result list. A ContactPresenter fetches the data and calls back into the set...Data and
 * set...Failed methods. Each callback moves to the UI thread through runOnUiThread and then
 * updates a shared JSONArray. Each adapter holds that same array by reference, so the fragment
 * updates lists in place with clear/addAll/remove and then calls notifyDataSetChanged. Expanding a
 * tree node either fetches its children once or re-inserts them from a flat cache. Collapsing
 * removes all of the node's descendants. Submitting a query starts paging from page 1, and binding
 * the last row requests the next page.
 */
package com.selsatra.elight.contact;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseFragment;
import com.selsatra.elight.util.CommonUtil;
import com.selsatra.elight.widget.TextAvatar;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the ContactView for the presenter, which delivers results through the overridden
 * set...Data and set...Failed methods.
 */
public class ContactFragment extends BaseFragment implements ContactView  {
    @BindView(R.id.contactSearch)
    SearchView contactSearch;
    @BindView(R.id.searchList)
    RecyclerView searchRecyclerView;
    @BindView(R.id.contactList)
    RecyclerView recyclerView;
    @BindView(R.id.contactNoData)
    LinearLayout tvNoData;
    @BindView(R.id.contactRefresh)
    SwipeRefreshLayout contactRefresh;
    @BindView(R.id.myDept)
    LinearLayout myDept;
    /**
     * Created and attached in initAllMembersView, so getData, searchData and the tree click
     * handlers must not run before that point.
     */
    ContactPresenter presenter;
    /**
     * Flat cache of every tree node fetched so far, in arrival order. loadChildFromList re-expands
     * a node from here without a network call.
     */
    JSONArray contactList;
    /**
     * Rows currently shown in the tree, flattened in display order, with each node's children
     * placed directly after it. ListAdapter reads this same array.
     */
    JSONArray treeList;
    /**
     * Accumulated search results across pages. SearchListAdapter reads this same array, so it is
     * cleared and appended to, never replaced.
     */
    JSONArray searchList;
    /**
     * Query text passed to both the tree request and the search request. It is set from the
     * SearchView on lazy load and on submit.
     */
    String keyword = "";
    /**
     * Whether the presenter should show its loading indicator. A pull-to-refresh sets it false for
     * one request, and setListData or setChildListData sets it back to true.
     */
    boolean showLoading = true;
    /**
     * Id of the tree node tapped most recently. Only that row's arrow is animated on the next
     * bind, and other open rows are drawn already rotated.
     */
    String clickId = "";
    /**
     * Search page number, reset to 1 by searchData and incremented by searchMoreData.
     */
    int currentPage = 1;
    /**
     * True while a next-page request is outstanding. It stops binding the last row from firing
     * duplicate page requests until setSearchListData clears it.
     */
    boolean isloading = false;
    HashMap<String, Integer> statusMap = new HashMap<>();
    HashMap<String, Integer> progressMap = new HashMap<>();
    /**
     * Set when a page comes back empty or no results exist, which stops further page requests
     * until a new search.
     */
    boolean noMoredata = false;

    @Override
    protected void lazyLoad() {
        // Skips the load when the base class flag isLazyLoad is set, so the tree request runs only
        // when that flag is false.
        if (isLazyLoad) {
            return;
        }
        // The tree request uses whatever text is already in the search box, not an empty keyword.
        keyword = contactSearch.getQuery().toString();
        loadData();
    }

    public void loadData() {
        getData();
    }

    public void getData(){
        presenter.getContactList(keyword,showLoading);
    }

    /**
     * Starts a new search. Old results are cleared and the adapter is notified first, so stale
     * rows are not shown while page 1 loads. Resetting isloading lets paging start fresh.
     */
    public void searchData(){
        searchList.clear();
        if (searchRecyclerView.getAdapter() != null) {
            searchRecyclerView.getAdapter().notifyDataSetChanged();
        }
        currentPage = 1;
        isloading = false;
        presenter.getSearchList(currentPage,keyword,showLoading);
    }

    /**
     * Requests the following page. Raising isloading here blocks onBindViewHolder from calling
     * again until setSearchListData resets it.
     */
    public void searchMoreData(){
        currentPage = currentPage+1;
        isloading = true;
        presenter.getSearchList(currentPage,keyword,showLoading);
    }


    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Binding must come first because initSearchView and initRecyclerView use the injected
        // views.
        ButterKnife.bind(this, mRootView);
        initSearchView();
        initRecyclerView();

        // The arrays are created here, before any presenter callback can reach setListData and
        // friends, which all write into them.
        contactList = new JSONArray();
        treeList = new JSONArray();
        searchList = new JSONArray();

        presenter = new ContactPresenter();

        // Attaching after the arrays exist lets the presenter's callbacks find them initialised.
        presenter.attachView(this);

    }

    public void initSearchView() {
        contactSearch.setSubmitButtonEnabled(false);
        contactSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                //显示联系人搜索结果列
                if (b) {
                    // When the box gains focus, the tree and the department entry are hidden, the
                    // search list is shown, and pull-to-refresh is disabled so a swipe cannot
                    // reload the hidden tree.
                    recyclerView.setVisibility(View.GONE);
                    myDept.setVisibility(View.GONE);
                    // With an empty query, leftover results from an earlier search are cleared.
                    // The tree adapter is also created or refreshed so the tree is ready when
                    // focus leaves.
                    if (StringUtils.isEmpty(contactSearch.getQuery())) {
                        searchList.clear();
                        if (searchRecyclerView.getAdapter() != null) {
                            searchRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                        if (recyclerView.getAdapter() == null) {
                            recyclerView.setAdapter(new ListAdapter(mContext, treeList));
                        } else {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                    searchRecyclerView.setVisibility(View.VISIBLE);
                    contactRefresh.setEnabled(false);
                } else {
                    // The tree is restored only if the box is empty. With a query present, the
                    // search results stay visible after focus leaves.
                    if (StringUtils.isEmpty(contactSearch.getQuery())) {
                        recyclerView.setVisibility(View.VISIBLE);
                        myDept.setVisibility(View.VISIBLE);
                        searchRecyclerView.setVisibility(View.GONE);
                        contactRefresh.setEnabled(true);
                    }
                }
            }
        });

        contactSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                //点击软件盘的搜索按钮时触发的事件
                contactSearch.clearFocus();
                // A search runs only on submit. Clearing focus first keeps the search list
                // visible, because the focus-lost branch leaves it alone when the query is
                // non-empty.
                keyword = s;
                searchData();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning true marks each text change as handled without searching, so typing
                // alone never calls the presenter.
                return true;
            }
        });

        //修改searchview提示文字颜色和背景
        final TextView textView = (TextView) contactSearch.findViewById(R.id.search_src_text);
        // The SearchView's inner text field and plate are found by their framework ids to restyle
        // the hint colour and remove the plate background.
        textView.setHintTextColor(Color.parseColor("#c2c2c2"));
        View searchPlate = contactSearch.findViewById(R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }

        //搜索框清除按钮的单击事件
        ImageView closeButton = (ImageView) contactSearch.findViewById(R.id.search_close_btn);
        // The listener is attached only if the close button is clickable at setup time. It then
        // replaces the default behaviour with a full reset to the tree view.
        if (closeButton.isClickable()) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //恢复初始状态
                    contactSearch.clearFocus();
                    // Clearing the text while focus is already gone means the focus listener does
                    // not run the empty-query cleanup, so this handler restores the views itself.
                    textView.setText(null);
                    recyclerView.setVisibility(View.VISIBLE);
                    myDept.setVisibility(View.VISIBLE);
                    searchRecyclerView.setVisibility(View.GONE);
                    contactRefresh.setEnabled(true);
                }
            });
        }
    }

    public void initRecyclerView() {

        //搜索结果
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        searchRecyclerView.setLayoutManager(linearLayoutManager);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Reads the theme colour attribute for the refresh spinner, using black if the theme does
        // not define it. Recycling frees the TypedArray right after the read.
        int[] attrs = new int[]{R.attr.color_loginbtn_bg};
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
        int color_start = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();
        contactRefresh.setColorSchemeColors(color_start);
        contactRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //不加载loading样式
                showLoading = false;
                // showLoading is set false first so this refresh passes false to the presenter.
                // setListData sets it back to true.
                loadData();
            }
        });

        myDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, MyDeptActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void setListData(JSONArray dataListTemp) {
        Log.e("dataListTemp===", dataListTemp.toJSONString());
        // The presenter's callback may arrive off the main thread, so all list and view changes
        // are posted to the UI thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both arrays are rebuilt in place because the tree adapter keeps a reference to
                // treeList. Replacing the array would leave the adapter showing old data.
                contactList.clear();
                contactList.addAll(dataListTemp);
                treeList.clear();
                //treeList为展示列表
                treeList.addAll(dataListTemp);
                // A non-empty result shows the tree and creates the adapter on first use. An empty
                // result hides the tree and shows the no-data view.
                if (treeList.size() > 0) {
                    tvNoData.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(new ListAdapter(mContext, treeList));
                    } else {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    //数据为空
                    recyclerView.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                }
                // Stops the pull-to-refresh spinner whether or not data came back.
                contactRefresh.setRefreshing(false);
                showLoading = true;

            }
        });
    }

    //从本地数据中过滤子节点
    public void loadChildFromList(String parentId) {
        // Collects the cached nodes whose parentid equals parentId, in cache order, for
        // re-inserting under a node whose children were already fetched.
        JSONArray jsonArray = new JSONArray();
        if (contactList.size() > 0) {
            for (int i = 0; i < contactList.size(); i++) {
                if (parentId.equals(contactList.getJSONObject(i).getString("parentid"))) {
                    jsonArray.add(contactList.getJSONObject(i));
                }
            }

            // getTreeIndex returns 0 both for an unknown id and for the first row, so in either
            // case nothing is inserted.
            if (getTreeIndex(parentId)==0){
                return;
            }

            // Children go right after their parent. For example, a parent at index 2 puts its 3
            // cached children at indexes 3 to 5 and shifts later rows down by 3.
            treeList.addAll(getTreeIndex(parentId) + 1, jsonArray);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    //得到展示列表相对位置
    public int getTreeIndex(String tdi_id) {
        // Linear scan over the displayed rows that returns the last row whose id matches. It
        // returns 0 when nothing matches, so callers cannot tell a miss from the first row.
        int treeIndex = 0;
        if (treeList.size() > 0) {
            for (int i = 0; i < treeList.size(); i++) {
                if (tdi_id.equals(treeList.getJSONObject(i).getString("id"))) {
                    treeIndex = i;
                }
            }
        }
        return treeIndex;
    }
    @Override
    public void setChildListData(JSONArray dataListTemp,String TDI_ID) {
        Log.e("dataListTemp===", dataListTemp.toJSONString());
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fetched children are always added to the cache, even when they are not shown
                // below. A later expand can then use loadChildFromList.
                contactList.addAll(dataListTemp);
                // Nothing is inserted if the parent is unknown or is the first row.
                if (getTreeIndex(TDI_ID)==0){
                    return;
                }
                // If the user collapsed the parent before the response arrived, the children stay
                // only in the cache and are not shown.
                if (!"1".equals(treeList.getJSONObject(getTreeIndex(TDI_ID)).getString("isopen"))) {
                    return;
                }
                // Inserts the fetched children directly after their parent, just as
                // loadChildFromList does.
                treeList.addAll(getTreeIndex(TDI_ID) + 1, dataListTemp);
                if (treeList.size() > 0) {
                    tvNoData.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(new ListAdapter(mContext, treeList));
                    } else {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    //数据为空
                    recyclerView.setVisibility(View.GONE);
                }
                // Stops any running refresh spinner and restores the default loading flag after a
                // child load.
                contactRefresh.setRefreshing(false);
                showLoading = true;
            }
        });

    }

    @Override
    public void setChildListFailed(String TDI_ID) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getTreeIndex falls back to 0, so the id at that index is checked again before
                // resetting flags.
                int index = getTreeIndex(TDI_ID);
                if (treeList.size() > 0 && TDI_ID.equals(treeList.getJSONObject(index).getString("id"))) {
                    // Resetting isload to "0" makes the next tap on this node fetch again, and
                    // isopen "0" puts it back to collapsed.
                    treeList.getJSONObject(index).put("isload", "0");
                    treeList.getJSONObject(index).put("isopen", "0");
                }
            }
        });
    }

    //递归删除子节点，删除后在同一位置继续检查
    public void deleteTreeListByParentId(String parentId) {
        // Removes every descendant of parentId. The index advances only when a row is kept,
        // because remove shifts the next row into position i. Example: [A, B(parent A), C(parent
        // B), D(parent A)] with A gives B matching at 1, the recursion removes C, B is removed, D
        // slides to 1 and is removed, leaving [A].
        int i = 0;
        while (i < treeList.size()) {
            if (parentId.equals(treeList.getJSONObject(i).getString("parentid"))) {
                // Collapsing each removed child as well means that when the parent is opened
                // again, the re-inserted nodes start collapsed.
                treeList.getJSONObject(i).put("isopen", "0");
                // The recursion runs before remove(i), because the child's own descendants sit
                // after it in the list and their removal leaves the child at index i.
                deleteTreeListByParentId(treeList.getJSONObject(i).getString("id"));
                treeList.remove(i);
            } else {
                i++;
            }
        }
    }

    @Override
    public void setSearchListData(JSONArray dataListTemp) {
        Log.e("dataListTemp===", dataListTemp.toJSONString());
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the loading flag first lets the next bind of the last row request
                // another page.
                isloading = false;
                // New pages are appended, so earlier results stay above and the adapter simply
                // shows more rows.
                searchList.addAll(dataListTemp);

                if (searchList.size() > 0) {
                    if (searchRecyclerView.getAdapter() == null) {
                        searchRecyclerView.setAdapter(new SearchListAdapter(mContext, searchList));
                    } else {
                        searchRecyclerView.getAdapter().notifyDataSetChanged();
                    }

                    // An empty page after earlier results means the end was reached. Any non-empty
                    // page keeps paging enabled.
                    if (dataListTemp.size() == 0) {
                        noMoredata = true;
                    } else {
                        noMoredata = false;
                    }
                } else {
                    //搜索结果为空
                    showToast("暂无更多结果");
                    // No results at all also stops paging.
                    noMoredata = true;
                }
            }
        });

    }

    /**
     * Builds a combined animation: a horizontal and vertical move, a rotation to 360 degrees and
     * back, a scale of each axis from 1 to 3, and an alpha fade from 0.5 to 1.
     */
    private void animatorStyleOne(View target) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(target,
                "translationX", 0f, 200f);// 水平移动

        ObjectAnimator animY = ObjectAnimator.ofFloat(target,
                "translationY", 0f, 300f);// 竖直移动

        ObjectAnimator animRotate = ObjectAnimator.ofFloat(target,
                "rotation", 0f, 360f, 0f);// 旋转360度，然后返回原处

        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(target,
                "scaleX", 1f, 3f);// 水平放大3倍
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(target,
                "scaleY", 1f, 3f);// 竖直放大3倍

        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(target,
                "alpha", 0.5f, 1f);// 透明度半透明到不透明

        // Builder calls chain off animX. with joins it, before puts the rotation after it, and
        // after makes animX wait for the X scale and the alpha. So alpha and the X scale run
        // first, then the X move, Y move and Y scale together, then the rotation.
        AnimatorSet set = new AnimatorSet();// 动画集合
        // translationX、translationY让View在X轴和Y轴上平移，类似于Layout中的xy属性
        set.play(animX).with(animY).before(animRotate).after(animScaleX)
                .with(animScaleY).after(animAlpha);

        // 设置时长
        set.setDuration(2000L);

        // The 2000 ms duration applies to each child animator in the set, not to the whole
        // sequence.
        set.start();
    }

    //树状列表
    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

        /**
         * Renders treeList rows. A type "0" row is a person leaf with an avatar. Any other type is
         * a group node that can be expanded.
         */
        private Context context;
        private LayoutInflater layoutInflater;
        /**
         * The same array object as the fragment's treeList, so the fragment's in-place edits and
         * notifyDataSetChanged are enough to refresh it.
         */
        private JSONArray datalist;

        public ListAdapter(Context context, JSONArray datalist) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.datalist = datalist;
        }

        @Override
        public int getItemCount() {
            return datalist.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.contact_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Marking holders non-recyclable keeps per-row state, such as hidden views, changed
            // padding and the arrow rotation, from leaking into other rows.
            holder.setIsRecyclable(false);
            String name;
            String isOpen;
            String id;
            String type;
            final JSONObject treeNode = datalist.getJSONObject(position);
            id = treeNode.getString("id");
            name = treeNode.getString("name");
            type = treeNode.getString("type");
            // Each node must carry a level. getInteger returns a boxed value, and unboxing it into
            // an int fails if the field is absent.
            final int level = treeNode.getInteger("level");
            isOpen = treeNode.getString("isopen");
            // 赋值
            holder.tvName.setText(name);

            //人员节点
            if ("0".equals(type)) {
                //初始化箭头样式
                holder.ivArrow.setVisibility(View.GONE);
                //头像
                holder.taLogo.setText(CommonUtil.getAvatarTextByName(name));
                holder.taLogo.invalidate();
                // The indent grows 16 dp per level from a 10 dp base. Level 1 gives 10 dp and
                // level 3 gives 42 dp.
                holder.treeNode.setPadding(CommonUtil.dp2px(mContext, 10 + (level - 1) * 16), 0, 0, 0);

                //绑定点击事件
                final String finalId = id;
                // Tapping a person opens ContactDetailActivity with that node's id as the "id"
                // extra.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ContactDetailActivity.class);
                        intent.putExtra("id", finalId);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // Final copies let the anonymous click listener use the bound values. The
                // one-element array gives the listener a slot it can write to.
                final int level_new = level;
                final String id_new = id;
                final int position_new = position;
                final String[] isOpen_new = new String[1];
                //设置树图标样式
                if ("-1".equals(id)) {
                    // The node with id "-1" only gets the organization icon. It receives no
                    // indent, no arrow setup and no click listener, so it cannot expand.
                    holder.ivArrow.setImageResource(R.drawable.contact_org);
                } else {
                    // Group nodes use the same indent formula as person rows, and the arrow is
                    // fixed at 16×16 dp.
                    holder.treeNode.setPadding(CommonUtil.dp2px(mContext, 10 + (level - 1) * 16), 0, 0, 0);
                    LinearLayout.LayoutParams params_arrow = new LinearLayout.LayoutParams(CommonUtil.dp2px(mContext, 16), CommonUtil.dp2px(mContext, 16));
                    params_arrow.gravity = Gravity.CENTER;
                    holder.ivArrow.setLayoutParams(params_arrow);

                    //设置箭头初始状态、图标
                    if ("1".equals(isOpen)) {
                        // Only the row just tapped animates its arrow from 0 to 90 degrees. Other
                        // open rows snap straight to 90.
                        if (id.equals(clickId)) {
                            CommonUtil.rotateAnimationByXY(CommonUtil.dp2px(mContext, 8), CommonUtil.dp2px(mContext, 8), holder.ivArrow, 0, 90, 200);
                        } else {
                            // The pivot of 8 dp is the centre of the 16 dp arrow, so it rotates in
                            // place.
                            holder.ivArrow.setPivotX(CommonUtil.dp2px(mContext, 8));
                            holder.ivArrow.setPivotY(CommonUtil.dp2px(mContext, 8));
                            holder.ivArrow.setRotation(90);
                        }
                    } else {
                        // A collapsed row animates from 90 back to 0 only if it was just tapped.
                        // Otherwise it keeps its default rotation.
                        if (id.equals(clickId)) {
                            CommonUtil.rotateAnimationByXY(CommonUtil.dp2px(mContext, 8), CommonUtil.dp2px(mContext, 8), holder.ivArrow, 90, 0, 200);
                        }
                    }

                    // Group rows remove the name's left margin because they show no avatar.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvName.getLayoutParams();
                    params.leftMargin = 0;
                    holder.tvName.setLayoutParams(params);

                    // The listener toggles the node. The open and loaded flags are read at tap
                    // time from datalist, not from the values captured at bind time.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickId = id_new;
                            // position_new was captured at bind time. This relies on
                            // notifyDataSetChanged rebinding every row after each insert or
                            // removal so the positions stay current.
                            isOpen_new[0] = datalist.getJSONObject(position_new).getString("isopen");
                            String isload = datalist.getJSONObject(position_new).getString("isload");
                            // Opening sets isopen to "1" before any data arrives, which lets
                            // setChildListData confirm the node is still open when the fetch
                            // returns.
                            if ("0".equals(isOpen_new[0])) {
                                treeNode.put("isopen", "1");
                                // The first expand marks isload as "1" and fetches the children.
                                // Rows appear later through setChildListData. Later expands reuse
                                // the cache.
                                if ("0".equals(isload)) {
                                    //拉取子节点数据
                                    treeNode.put("isload", "1");
                                    presenter.getContactChildList(id_new, level_new);
                                } else {
                                    //不拉取数据，操作本地数据
                                    loadChildFromList(id_new);
                                }
                            } else {
                                // Collapsing removes all descendants and redraws. The arrow
                                // animation plays on that rebind because clickId now names this
                                // node.
                                treeNode.put("isopen", "0");
                                deleteTreeListByParentId(id_new);
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
                }
                holder.taLogo.setVisibility(View.GONE);

            }
        }

        /**
         * Caches the item views once per holder so onBindViewHolder avoids repeated lookups.
         */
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

    }

    //搜索结果列表
    private class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {

        private Context context;
        private LayoutInflater layoutInflater;
        private JSONArray datalist;

        public SearchListAdapter(Context context, JSONArray datalist) {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.datalist = datalist;
        }

        @Override
        public int getItemCount() {
            return datalist.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.contact_search_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Each search row highlights every occurrence of the current query in the name and the
            // phone or mail field, in red.
            holder.setIsRecyclable(false);
            //搜索条件高亮
            JSONObject jsonObject = datalist.getJSONObject(position);
            final String id = jsonObject.getString("TUI_ID");
            String name = jsonObject.getString("TUI_NAME");
            String mail = jsonObject.getString("TUI_MAIL");
            String phone = jsonObject.getString("TUI_TEL");
            String deptName = jsonObject.getString("DEPT_NAME");

            //获取查询字段长度
            int searchLength = contactSearch.getQuery().length();
            //联系人姓名搜索
            if (StringUtils.isNotEmpty(name)) {
                // Checks each start position from 0 to length minus query length. This finds
                // overlapping and repeated matches, case-sensitively. For example, "Anna" with
                // query "n" marks indexes 1 and 2. A query longer than the text gives no pass at
                // all.
                SpannableStringBuilder builderName = new SpannableStringBuilder(name);
                for (int i = 0; i < name.length() - searchLength + 1; i++) {
                    String word = contactSearch.getQuery().toString();
                    int begin = i;
                    int end = i + searchLength;
                    if (word.equals(name.substring(begin, end))) {
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                        builderName.setSpan(redSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                holder.searchName.setText(builderName);
            }

            // The phone number is preferred. Mail is shown in the same view only when the phone is
            // empty, and the view is hidden when both are empty.
            if (StringUtils.isNotEmpty(phone)) {
                SpannableStringBuilder builderPhone = new SpannableStringBuilder(phone);
                for (int i = 0; i < phone.length() - searchLength + 1; i++) {
                    String word = contactSearch.getQuery().toString();
                    int begin = i;
                    int end = i + searchLength;
                    if (word.equals(phone.substring(begin, end))) {
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                        builderPhone.setSpan(redSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                holder.searchPhone.setText(builderPhone);

            } else if (StringUtils.isNotEmpty(mail)) {
                //联系电话为空，但邮箱不为空，以邮箱地址为搜索条件
                SpannableStringBuilder builderMail = new SpannableStringBuilder(mail);
                // Uses the same sliding comparison as the name, applied to the mail address.
                for (int i = 0; i < mail.length() - searchLength + 1; i++) {
                    String word = contactSearch.getQuery().toString();
                    int begin = i;
                    int end = i + searchLength;
                    if (word.equals(mail.substring(begin, end))) {
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                        builderMail.setSpan(redSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                holder.searchPhone.setText(builderMail);
            } else {
                // Hiding rather than emptying the view removes its space from the row.
                holder.searchPhone.setVisibility(View.GONE);
            }
            holder.deptName.setText(deptName);
            // Ellipsizing at the start keeps the end of a long department name visible on one
            // line.
            holder.deptName.setEllipsize(TextUtils.TruncateAt.START);
            holder.deptName.setSingleLine(true);

            holder.searchLogo.setText(CommonUtil.getAvatarTextByName(name));
            holder.searchLogo.invalidate();

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ContactDetailActivity.class);
                    intent.putExtra("id", id);
                    mContext.startActivity(intent);
                }
            });
            //上拉加载更多
            if (position == getItemCount() - 1) {
                // Binding the last row acts as the scroll-to-end trigger. It requests the next
                // page only when more data may exist and no request is already pending.
                if (!noMoredata && !isloading) {
                    searchMoreData();
                }
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView searchName;
            TextView searchPhone;
            TextView deptName;
            TextAvatar searchLogo;
            LinearLayout searchNode;
            View itemView;

            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                searchName = (TextView) itemView.findViewById(R.id.searchName);
                searchPhone = (TextView) itemView.findViewById(R.id.searchPhone);
                searchLogo = (TextAvatar) itemView.findViewById(R.id.searchLogo);
                searchNode = (LinearLayout) itemView.findViewById(R.id.searchNode);
                deptName = (TextView) itemView.findViewById(R.id.deptName);
            }
        }

    }


    /**
     * Supplies the layout that the base fragment inflates into mRootView before initAllMembersView
     * binds views from it.
     */
    @Override
    public int getContentViewId() {
        return R.layout.activity_contact;
    }

}
