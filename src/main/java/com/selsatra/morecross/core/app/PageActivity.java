/*
 * Hosts one app page inside an Android activity, either as a single scrolling page or as a tab bar
 * whose tabs each hold their own page. onCreate looks up the page from intent extras, builds
 * either the plain layout or the tab bar, and then colours the status bar. For tab bars,
 * TabbarAdapter fully loads only the first tab it creates. Other tabs get a Page object that
 * onPageSelected loads when the tab is first selected. curTabIndex, tabPage, tabCl and isTabInit
 * are shared by the adapter, onPageSelected and the lifecycle callbacks, which forward show and
 * hide events to the visible tab.
 */
package com.selsatra.morecross.core.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.entity.app.TabbarInfo;
import com.selsatra.morecross.core.entity.app.TabbarItem;
import com.selsatra.morecross.core.entity.callback.OnCallback;
import com.selsatra.morecross.core.impl.ui.interaction.ToastImpl;
import com.selsatra.morecross.core.utils.ColorUtils;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.utils.PermisionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PageActivity extends Activity implements ViewPager.OnPageChangeListener  {

    /**
     * The host page named by the intent extras. In tab bar mode it holds the app and tab bar
     * settings, while the tabs' own pages live in tabPage.
     */
    private Page page;
    private boolean isTabbarPage;
    private ViewGroup contentLayout;
    /**
     * Per-tab root layouts, indexed like the tab bar list. The adapter stores each one so that
     * onPageSelected and later instantiateItem calls can reuse it.
     */
    private ConstraintLayout [] tabCl;
    /**
     * Per-tab pages, created by TabbarAdapter.instantiateItem. A slot stays null until the pager
     * instantiates that position.
     */
    private Page[] tabPage;
    /**
     * Index of the tab whose page last received onShow. -1 means no tab page has been shown yet,
     * so onResume, onPause and onPageSelected skip forwarding.
     */
    int curTabIndex = -1;
    /**
     * Dialogs registered through addToDialogList, dismissed in onDestroy so none outlive the
     * activity.
     */
    private List<Dialog> dialogList = new ArrayList<Dialog>();

    public Page getPage(){
        return page;
    }

    public boolean getIsTabbarPage(){
        return isTabbarPage;
    }

    public void addToDialogList(Dialog dialog){
        dialogList.add(dialog);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, and 0 is PackageManager.PERMISSION_GRANTED. On a
        // grant, the action registered under requestCode runs; otherwise a toast tells the user
        // that authorization was cancelled.
        if(grantResults.length > 0 && grantResults[0]== 0){
            PermisionUtils.callPermisionFunc(requestCode);
        }else{
            ToastImpl.startSimpleToast("用户取消授权",this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data carry no callback name, so they are dropped.
        if(data == null){
            return;
        }
        // The callback is looked up by the "funcName" extra that the started activity put into the
        // result intent.
        ListenerManager.callbackHashMap.get(data.getStringExtra("funcName")).onCallback(data);
    }

    public void addView(View view){
        if(view == null){
            return;
        }
        // Views added this way only appear on single pages. In tab bar mode the call is ignored,
        // because tab content is placed by the adapter.
        if(!isTabbarPage){
            contentLayout.addView(view);
        }
    }

    public void removeView(View view){
        if(!isTabbarPage){
            contentLayout.removeView(view);
        }else{
            // In tab bar mode the view is removed from the pager itself, not from contentLayout.
            ViewPager viewPager = findViewById(R.id.tabbarViewpager);
            viewPager.removeView(view);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(page!=null){
            // The page recomputes its layout for the new size or orientation.
            page.reLayout();
        }
    }

    // 内存不足时，以告警等级调用每个 mc.onMemoryWarning 登记的回调
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (OnCallback callback : ListenerManager.memoryCallBackHashMap.values()) {
            callback.onCallback(level);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Intent extras choose the mode and the page. The page must already be registered in
        // AppManager under these app and page ids.
        isTabbarPage = intent.getBooleanExtra("__istabbarpage__",false);
        String pageAppId = intent.getStringExtra("__appid__");
        String pageId = intent.getStringExtra("__pageid__");
        this.page = AppManager.getApp(pageAppId).getPage(pageId);
        // The page is bound to this activity before any layout is built, so page code that runs
        // during load can reach it.
        this.page.setActivity(this);
        if(isTabbarPage){
            TabbarInfo tabbarInfo = this.page.getApp().getAppInfo().tabbarInfo;
            String position = tabbarInfo.getPosition();
            if("top".equals(position)){
                // Tab bar position picks between two layouts. Any value other than "top",
                // including null, gives the bottom bar.
                setContentView(R.layout.activity_base_tab_top);
            }else{
                setContentView(R.layout.activity_base_tab_bottom);
            }
            contentLayout=(ViewGroup)this.findViewById(R.id.tabbarContent);
            final ViewPager viewPager = findViewById(R.id.tabbarViewpager);
            // Setting the adapter here lets the pager start instantiating tabs. The adapter reads
            // tabPage, tabCl and isTabInit, which are allocated a few lines below, before the
            // pager's first layout.
            final  TabbarAdapter adapter = new TabbarAdapter(this);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);
            adapter.notifyDataSetChanged();
            int open_index=0;
            // Tab to open first. It defaults to 0 and also decides which bottom item starts with
            // the selected colour and icon.
            open_index = intent.getIntExtra("__tabbarindex__",0);
            List<TabbarItem> list = tabbarInfo.getList();
            int  tabSize = list.size();
            // All per-tab arrays are sized to the tab bar list, so every index the pager reports
            // fits them.
            isTabInit=new boolean[tabSize];
            tabPage=new Page[tabSize];
            tabCl=new ConstraintLayout[tabSize];
            isFirstTab = true;
            isTapTabbar = false;
            String color = tabbarInfo.getColor();
            // Missing colours fall back to grey text, green selected text and a white background.
            if(StringUtils.isEmpty(color)){
                color = "grey";
            }
            String selectedColor= tabbarInfo.getSelectedColor();
            if(StringUtils.isEmpty(selectedColor)){
                selectedColor = "green";
            }
            String backgroundColor= tabbarInfo.getBackgroundColor();
            if(StringUtils.isEmpty(backgroundColor)){
                backgroundColor = "#ffffff";
            }
            View border=findViewById(R.id.tabbarBorder);
            String borderStyle=tabbarInfo.getBorderStyle();
            // The border colour changes only for "black" or "white". Any other style leaves the
            // border as the layout defines it.
            if("black".equals(borderStyle)){
                border.setBackgroundColor(Color.parseColor("#aa000000"));
            }else if("white".equals(borderStyle)){
                border.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            if("top".equals(position)){
                // The top variant hides the border and uses a Material TabLayout that shows text
                // only.
                border.setVisibility(View.GONE);
                final TabLayout mytab = (TabLayout) findViewById(R.id.mytab);
                mytab.setTabTextColors(Color.parseColor(ColorUtils.toFullColor(color)),Color.parseColor(ColorUtils.toFullColor(selectedColor)));
                for(int index=0;index<tabSize;index++){
                    TabLayout.Tab tab = mytab.newTab();
                    tab.setText(list.get(index).getText());
                    mytab.addTab(tab);
                }
                mytab.setBackgroundColor(Color.parseColor(ColorUtils.toFullColor(backgroundColor)));
                // These two listeners link the pager and the TabLayout both ways: swiping moves
                // the tab indicator, and tapping a tab moves the pager.
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mytab));
                mytab.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            }else{
                LinearLayout tabBox=(LinearLayout)findViewById(R.id.tabbarBox);
                tabBox.setBackgroundColor(Color.parseColor(ColorUtils.toFullColor(backgroundColor)));
                WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
                // Bottom items share the screen width equally, and the text width is fixed at a
                // fifth of it. For example, with a 1080 px width and 4 tabs, itemwid is 270 and
                // textwid is 216. The icon then gets 216/5*3 = 129 px per side, since the integer
                // division happens first.
                int wid = wm.getDefaultDisplay().getWidth();
                int textwid=wid/5;
                int itemwid=wid/tabSize;
                for(int index=0;index<tabSize;index++){
                    LinearLayout tabitemBox=new LinearLayout(this);
                    LinearLayout.LayoutParams tabitemBoxParam=new LinearLayout.LayoutParams(itemwid,ViewGroup.LayoutParams.MATCH_PARENT);
                    tabitemBox.setLayoutParams(tabitemBoxParam);
                    tabitemBox.setOrientation(LinearLayout.VERTICAL);
                    tabitemBox.setGravity(Gravity.CENTER);
                    ImageView tabItemImg=new ImageView(this);
                    // The icon and text get fixed ids so that resetabbar can find them again by
                    // index.
                    tabItemImg.setId(getImageIdByIndex(index));
                    tabItemImg.setPadding(8, 8, 8, 8);
                    LinearLayout.LayoutParams tabitemImgParam=new LinearLayout.LayoutParams(textwid/5*3,textwid/5*3);
                    tabItemImg.setLayoutParams(tabitemImgParam);
                    String iconImgPath=list.get(index).getIconPath();
                    String selectedIconPath=list.get(index).getSelectedIconPath();
                    if(!StringUtils.isEmpty(iconImgPath)){
                        iconImgPath = FileUtils.getPathWithPrefix(iconImgPath,page.getApp().getSettingInfo().projectDir);
                        // The tab opened first shows its selected icon when one is set. Tabs
                        // without an icon path get no image.
                        if(!StringUtils.isEmpty(selectedIconPath) && index == open_index){
                            iconImgPath = FileUtils.getPathWithPrefix(selectedIconPath,page.getApp().getSettingInfo().projectDir);
                        }
                        tabItemImg.setImageURI(Uri.fromFile(new File(iconImgPath)));
                    }
                    tabitemBox.addView(tabItemImg);
                    TextView tabItemText=new TextView(this);
                    final int index1=index;
                    tabItemText.setId(getTextIdByIndex(index1));
                    tabItemText.setText(list.get(index1).getText());
                    LinearLayout.LayoutParams tabitemTextParam=new LinearLayout.LayoutParams(textwid,ViewGroup.LayoutParams.WRAP_CONTENT);
                    tabitemTextParam.gravity=Gravity.CENTER_HORIZONTAL;
                    tabItemText.setLayoutParams(tabitemTextParam);
                    tabItemText.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);
                    tabItemText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    tabItemText.setTextColor(Color.parseColor(color));
                    if(index1==open_index){
                        tabItemText.setTextColor(Color.parseColor(selectedColor));
                    }
                    tabitemBox.addView(tabItemText);
                    tabitemBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MLog.error("click"+index1);
                            // isTapTabbar is raised while setCurrentItem runs, so onPageSelected
                            // knows the selection came from a tap and skips restyling. The handler
                            // then restyles the bar itself through resetabbar.
                            isTapTabbar = true;
                            ViewPager viewPager = findViewById(R.id.tabbarViewpager);
                            viewPager.setCurrentItem(index1,false);
                            isTapTabbar = false;
                            resetabbar(index1);
                        }
                    });
                    tabBox.addView(tabitemBox);
                }
            }
            // Selects the initial tab without animation. Any selection change reaches
            // onPageSelected through the listener added above.
            viewPager.setCurrentItem(open_index,false);
        }else{
            setContentView(R.layout.activity_base);
            contentLayout=(ViewGroup)this.findViewById(R.id.contentLayout);
            Date beforeload = new Date();
            MLog.error("beforeload========="+beforeload.getTime());
            // Builds the page's views. A false result shows an error dialog, but the activity
            // carries on.
            boolean loadResult = page.load();
            if(!loadResult){
                new AlertDialog.Builder(contentLayout.getContext()).setTitle("错误提示").setMessage("页面加载发生错误").show();
            }
            Date afterload = new Date();
            MLog.error("afterload========="+afterload.getTime());
            //处理fixed节点
            if(page.fixedDomIds.size()>0){
                ConstraintLayout fixFrame = findViewById(R.id.fixFrame);
                for(int index=0;index<page.fixedDomIds.size();index++){
                    View view = page.domComponent.getElementByUid(page.fixedDomIds.get(index)).getContainer().getView();
                    fixFrame.addView(view);
                }
            }
            Date afteroncreate = new Date();
            MLog.error("afteroncreate========="+afteroncreate.getTime());
        }
        // The page id is pushed onto the app's page stack. removeFromPageStack takes it off again
        // in onDestroy.
        page.getApp().pageStack.add(page.id);
        Window window = this.getWindow();
        // The status bar colour comes from the page's navigation bar background colour, normalised
        // by ColorUtils.toFullColor before parsing.
        int color= Color.parseColor(ColorUtils.toFullColor(this.getPage().getPageInfo().getNavigationBarBackgroundColor()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                WindowManager.LayoutParams localLayoutParams = window.getAttributes();
                // On Lollipop and later, the navigation bar is made translucent and the status bar
                // is tinted with the page colour.
                localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION|localLayoutParams.flags);
                window.setAttributes(localLayoutParams);
                window.setStatusBarColor(color);
                // On a light colour, the system bars are drawn by the window, translucency is
                // cleared and dark status bar icons are requested, so the icons stay readable.
                if(!ColorUtils.isDark(color)){
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }else{
                // Before Lollipop the status bar can't be tinted, so it is only made translucent.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }else{
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Maps a tab index to the fixed text view id. Indexes 0 to 4 get their own id, and any other
     * index returns the same id as index 0.
     */
    public int getTextIdByIndex(int index){
        if(index==0){
            return R.id.tabbar_text_0;
        }else if(index==1){
            return R.id.tabbar_text_1;
        }else if(index==2){
            return R.id.tabbar_text_2;
        }else if(index==3){
            return R.id.tabbar_text_3;
        }else if(index==4){
            return R.id.tabbar_text_4;
        }else{
            return R.id.tabbar_text_0;
        }
    }

    /**
     * Same mapping as getTextIdByIndex, for the tab icons.
     */
    public int getImageIdByIndex(int index){
        if(index==0){
            return R.id.tabbar_image_0;
        }else if(index==1){
            return R.id.tabbar_image_1;
        }else if(index==2){
            return R.id.tabbar_image_2;
        }else if(index==3){
            return R.id.tabbar_image_3;
        }else if(index==4){
            return R.id.tabbar_image_4;
        }else{
            return R.id.tabbar_image_0;
        }
    }

    /**
     * Restyles every bottom tab item so that only index shows the selected colour and selected
     * icon. It finds the views by the ids given in onCreate, so it only works on the bottom
     * layout. If no selected colour is set, the selected text falls back to black.
     */
    public void resetabbar(int index) {
        TabbarInfo tabbarInfo = this.page.getApp().getAppInfo().tabbarInfo;
        List<TabbarItem> list = tabbarInfo.getList();
        int total = list.size();
        String color = tabbarInfo.getColor();
        if(StringUtils.isEmpty(color)){
            color = "grey";
        }
        String selectedColor= tabbarInfo.getSelectedColor();
        if(StringUtils.isEmpty(selectedColor)){
            selectedColor = "#000000";
        }
        for(int i=0;i<total;i++){
            final TextView tabItemText=findViewById(getTextIdByIndex(i));
            tabItemText.setTextColor(Color.parseColor(color));
            if(i==index){
                tabItemText.setTextColor(Color.parseColor(selectedColor));
            }
            final ImageView tabItemImg=findViewById(getImageIdByIndex(i));
            String iconImgPath=list.get(i).getIconPath();
            String selectedIconPath=list.get(i).getSelectedIconPath();
            if(!StringUtils.isEmpty(iconImgPath)){
                iconImgPath = FileUtils.getPathWithPrefix(iconImgPath,page.getApp().getSettingInfo().projectDir);
                // An item swaps to its selected icon only when it is the chosen index and a
                // selected icon path exists. Otherwise it shows its normal icon again.
                if(!StringUtils.isEmpty(selectedIconPath) && i == index){
                    iconImgPath = FileUtils.getPathWithPrefix(selectedIconPath,page.getApp().getSettingInfo().projectDir);
                }
                tabItemImg.setImageURI(Uri.fromFile(new File(iconImgPath)));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop go to the host page, while show and hide go to the visible tab page in
        // tab bar mode.
        page.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isTabbarPage){
            page.onShow();
        }else{
            if(curTabIndex!=-1){
                // Resuming re-shows only the tab that was visible.
                tabPage[curTabIndex].onShow();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!isTabbarPage){
            page.onHide();
        }else{
            if(curTabIndex!=-1){
                tabPage[curTabIndex].onHide();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        page.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Glide requests tied to the application context are paused before the page state is torn
        // down.
        Glide.with(this.getApplicationContext()).pauseRequests();
        this.removeFromPageStack();
        this.removeBelongDialog();
        // The page is closed last, after it is off the stack and its dialogs are gone.
        page.closePage();
    }

    private void removeFromPageStack(){
        String pageId = page.id;
        List<String> pageStack = page.getApp().pageStack;
        // The loop keeps the last match, so if the same id was pushed more than once, only its
        // latest entry is removed.
        int index=-1;
        for(int i=0;i<pageStack.size();i++){
            if(pageId.equals(pageStack.get(i))){
                index=i;
            }
        }
        if(index!=-1){
            pageStack.remove(index);
        }
        page.getApp().pageStack=pageStack;
    }

    private void removeBelongDialog(){
        // Each registered dialog is dismissed. The list itself is not cleared.
        for(int i=0;i<dialogList.size();i++){
            Dialog tmpDialog = dialogList.get(i);
            tmpDialog.dismiss();
        }
    }

    /**
     * Supplies one ConstraintLayout per tab, which holds a ScrollView with the tab page's root
     * view. init_num counts completed full loads and stays 0 until the first tab has been loaded
     * here. After that, loading is left to onPageSelected.
     */
    private class TabbarAdapter extends PagerAdapter {

        PageActivity pa;
        int  init_num;

        public TabbarAdapter(PageActivity pa){
            this.pa = pa;
            init_num = 0;
        }

        @Override
        public int getCount() {
            // One pager page per tab bar entry, read fresh on each call.
            return page.getApp().getAppInfo().tabbarInfo.getList().size();
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            TabbarItem tabbarItem = page.getApp().getAppInfo().tabbarInfo.getList().get(position);
            // A new scroll view and root layout are built on every call, even when a stored layout
            // is reused below.
            ScrollView scrollView = new ScrollView(pa);
            ConstraintLayout.LayoutParams paramBase =  new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            scrollView.setLayoutParams(paramBase);
            ConstraintLayout tabCl = new ConstraintLayout(pa);
            tabCl.addView(scrollView);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabCl.setLayoutParams(param);
            // Only the first instantiated position is loaded here. Its root view and fixed
            // elements are attached at once, and curTabIndex points at it.
            if(init_num == 0){
                MLog.error("first加载"+tabbarItem.getPagePath());
                Page tabNavPage = new Page(page.getApp(),tabbarItem.getPagePath());
                tabNavPage.setActivity(pa);
                tabPage[position] = tabNavPage;
                page.getApp().putPage(tabNavPage);
                tabNavPage.load();
                isTabInit[position] = true;
                View pageRoot = tabNavPage.getDomComponent().getUiView().getView();
                scrollView.addView(pageRoot);
                PageActivity.this.tabCl[position] = tabCl;
                container.addView(tabCl);
                // The first tab gets onShow here because onPageSelected ignores selections until
                // init_num is non-zero. It runs during the pager's first measure, after the title
                // was measured without its text, so the title is laid out again afterwards.
                tabNavPage.onShow();
                View title = findViewById(R.id.tv_title);
                title.post(title::requestLayout);
                curTabIndex=position;
                if(tabNavPage.fixedDomIds.size()>0){
                    for(int index=0;index<tabNavPage.fixedDomIds.size();index++){
                        View view = tabNavPage.domComponent.getElementByUid(tabNavPage.fixedDomIds.get(index)).getContainer().getView();
                        tabCl.addView(view);
                    }
                }
                init_num++;
            }else{
                // A tab that has not been loaded gets a new Page registered with the app but not
                // loaded, and an empty root layout. onPageSelected adds the content when the tab
                // is selected.
                if(!isTabInit[position]){
                    MLog.error("预加载"+tabbarItem.getPagePath());
                    Page tabNavPage = new Page(page.getApp(),tabbarItem.getPagePath());
                    tabNavPage.setActivity(pa);
                    tabPage[position] = tabNavPage;
                    page.getApp().putPage(tabNavPage);
                    // Removes the scroll view added above, so the stored layout starts empty for
                    // onPageSelected.
                    tabCl.removeAllViews();
                    PageActivity.this.tabCl[position] = tabCl;
                    container.addView(tabCl);
                }else{
                    MLog.error("预展现"+tabbarItem.getPagePath());
                    // A loaded tab reuses its stored layout and only makes it visible again. It is
                    // not added to the container a second time, because destroyItem only hid it.
                    tabCl = PageActivity.this.tabCl[position];
                    tabCl.setVisibility(View.VISIBLE);
                }
            }
            return tabCl;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View tabCl  = (View)object;
            // Pages are hidden rather than removed, so a loaded tab keeps its views and state when
            // the pager drops it.
            tabCl.setVisibility(View.GONE);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are identified by the layout object that instantiateItem returns.
            return view == object;
        }
    }

    /**
     * isFirstTab is set in onCreate.
     */
    boolean isFirstTab;
    boolean isTapTabbar;
    /**
     * Marks tabs whose page has been loaded, indexed like tabPage. Set by the adapter's first load
     * and by onPageSelected.
     */
    private boolean []isTabInit;
    @Override
    public void onPageSelected(int position) {
        MLog.error(".....onPageSelected"+position);
        //Activity当前可见tab的hide事件回调
        if(curTabIndex!=-1){
            // The tab being left gets its hide event before the new tab is shown.
            tabPage[curTabIndex].onHide();
        }
        if(isTapTabbar){
            isTapTabbar = false;
        }else{
            TabbarInfo tabbarInfo = this.page.getApp().getAppInfo().tabbarInfo;
            String tabbarPosition = tabbarInfo.getPosition();
            // Bottom items are restyled only when the change did not come from a tap, such as a
            // swipe. The top TabLayout restyles itself through its listener.
            if(!"top".equals(tabbarPosition)){
                resetabbar(position);
            }
        }
        ViewPager viewPager = findViewById(R.id.tabbarViewpager);
        TabbarAdapter adapter = (TabbarAdapter)viewPager.getAdapter();
        // While init_num is 0, the adapter's first load handles showing the page, so the selection
        // is ignored here.
        if(adapter.init_num != 0){
            int index = position;
            TabbarItem tabbarItem = this.page.getApp().getAppInfo().tabbarInfo.getList().get(index);
            ScrollView scrollView = new ScrollView(this);
            ConstraintLayout.LayoutParams paramBase =  new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            scrollView.setLayoutParams(paramBase);
            // Uses the layout the adapter stored for this index, which instantiateItem must have
            // created first.
            final ConstraintLayout tabCl = this.tabCl[index];
            tabCl.addView(scrollView);
            // First selection of a tab loads its page, attaches the root view inside the new
            // scroll view and adds its fixed elements on top.
            if(!isTabInit[index]){
                MLog.error("翻页加载"+tabbarItem.getPagePath());
                Page tabNavPage = tabPage[index];
                tabNavPage.load();
                isTabInit[index] = true;
                View pageRoot = tabNavPage.getDomComponent().getUiView().getView();
                scrollView.addView(pageRoot);
                if(tabNavPage.fixedDomIds.size()>0){
                    for(int j=0;j<tabNavPage.fixedDomIds.size();j++){
                        View view = tabNavPage.domComponent.getElementByUid(tabNavPage.fixedDomIds.get(j)).getContainer().getView();
                        tabCl.addView(view);
                    }
                }
            }else{
                MLog.error("翻页展现"+tabbarItem.getPagePath());
                Page tabNavPage = tabPage[index];
                // A tab that is already loaded only has its title bar set up again and its layout
                // made visible.
                tabNavPage.setupTitlebar();
                tabCl.setVisibility(View.VISIBLE);
            }
            // The newly selected tab is shown and becomes the one that lifecycle events are
            // forwarded to.
            tabPage[index].onShow();
            curTabIndex=index;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}
    @Override
    public void onPageScrollStateChanged(int arg0) {}

    /**
     * Replaces the content with a test screen of two red labels placed by absolute position. The
     * "stop" label runs a JavaScript snippet through the app that starts a file download and logs
     * its progress.
     */
    void Apitest(){
        ConstraintLayout cl = new ConstraintLayout(this);

        TextView btn1 = new TextView(this);
        btn1.setText("start");
        btn1.setX(200);
        btn1.setY(200);
        btn1.setTextSize(20);
        btn1.setBackgroundColor(Color.parseColor("red"));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                }
        });
        cl.addView(btn1);

        TextView btn2 = new TextView(this);
        btn2.setText("stop");
        btn2.setX(600);
        btn2.setY(200);
        btn2.setTextSize(20);
        btn2.setBackgroundColor(Color.parseColor("red"));
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://a8.pc6.com/qsj7/tengxunwenjian461.apk";
                // The snippet calls wx.downloadFile with the URL above and logs the temporary file
                // path on success and the progress as it updates.
                String testJs = "var downloadTask = wx.downloadFile({\n" +
                        "  url: '"+url+"', \n" +
                        "  success (res) {\n" +
                        "    console.log(res.tempFilePath)\n" +
                        "  }\n" +
                        "});\n" +
                        "downloadTask.onProgressUpdate((res) => {\n" +
                        "      console.log('下载进度', res.progress)\n" +
                        "    })";
                page.app.executeJs(testJs);
            }
        });
        cl.addView(btn2);
        // Replaces whatever content view onCreate set up.
        setContentView(cl);
    }


}
