/*
 * Shows a swipeable full-screen preview of the images passed in the launching Intent, with a
 * counter, a per-image select box and an original-size toggle. onCreate binds the views first,
 * then initData reads the extras, drops a leading camera entry, and wires the pager and the select
 * box to the shared checkList of selected paths. Paging updates the counter and the box from
 * checkList, and clicking the box adds or removes the current image's path within the maxNum
 * limit. Exit and back both call exitAction, which returns checkList and the compression choice to
 * the caller with result code 1.
 */
package com.selsatra.morecross.core.impl.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.entity.media.MediaInfo;
import com.selsatra.morecross.core.entity.ui.ShowToastReq;
import com.selsatra.morecross.core.impl.ui.interaction.ToastImpl;
import com.selsatra.morecross.core.json.JSONObject;

import java.io.Serializable;
import java.util.List;

public class PhotoViewActivity extends AppCompatActivity {

    public static final String TAG = "PhotoViewActivity";

    private TextView mTvImageCount; //图片计数
    private TextView mTvExit; //退出
    private PhotoViewPager mViewPager;

    /**
     * Index into Urls after any camera entry has been removed, so it always addresses a real
     * image.
     */
    private int currentPosition; //当前图片位置
    /**
     * Selection ceiling; it defaults to 9 when the extra is absent.
     */
    private int maxNum;
    /**
     * 0 forces original size, 1 forces compressed, 2 lets the user choose; any other value leaves
     * the toggle as the layout set it.
     */
    private int sizeType;
    private int sourceType;
    private List<MediaInfo> Urls; //所有图片
    /**
     * Paths of selected images; the same list is edited in place and handed back by exitAction.
     */
    private List<String> checkList; //选择的图片
    private MyImageAdapter adapter;
    private CheckBox mTvCheckBox;   //选择按钮
    private CheckBox mTvIsorigin;   //是否原图按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        getSupportActionBar().hide();
        setContentView(R.layout.gallery_main);
        // initData sets state on views found here, so this must run first.
        initView();
        initData();
    }

    private void initView() {
        mViewPager = (PhotoViewPager) findViewById(R.id.view_pager_photo);
        mTvImageCount = (TextView) findViewById(R.id.tv_image_count);
        mTvExit = (TextView) findViewById(R.id.tv_exit);
        mTvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAction();
            }
        });

        mTvCheckBox = (CheckBox) findViewById(R.id.tv_checkbox);
        mTvIsorigin = (CheckBox) findViewById(R.id.tv_isorigin);

    }

    private void initData() {
        Intent intent = getIntent();
        //当前位置
        currentPosition = intent.getIntExtra("currentPosition", 0);
        //所有图片
        Urls = (List<MediaInfo>) intent.getSerializableExtra("list");
        // The grid's list may start with a camera tile that is not an image; removing it shifts
        // every index down by one, e.g. tapped position 3 becomes pager item 2.
        if ("cameraItem".equals(Urls.get(0).getId())) { // 如果是拍照
            Urls.remove(0);
            currentPosition--;
        }

        checkList = (List<String>) intent.getSerializableExtra("checkList");
        maxNum = intent.getIntExtra("maxNum",9);
        sizeType = intent.getIntExtra("sizeType",2);
        boolean isCompressed = intent.getBooleanExtra("isCompressed",true);
        if(sizeType == 0) {
            mTvIsorigin.setChecked(true);
            mTvIsorigin.setVisibility(View.GONE);
        } else if(sizeType == 1) {
            mTvIsorigin.setChecked(false);
            mTvIsorigin.setVisibility(View.GONE);
        } else if(sizeType == 2) {
            // The toggle means "original", so it is the inverse of isCompressed.
            mTvIsorigin.setChecked(!isCompressed);
            mTvIsorigin.setVisibility(View.VISIBLE);
        }

        sourceType = intent.getIntExtra("sourceType",2);
        mTvCheckBox.setChecked(getIntent().getBooleanExtra("isChecked", false));

        mTvCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Android flips a CheckBox before onClick runs, so isChecked here is the new
                // state; paths are kept unique.
                if(mTvCheckBox.isChecked()){
                    if(!checkList.contains(Urls.get(mViewPager.getCurrentItem()).getPath())){
                        checkList.add(Urls.get(mViewPager.getCurrentItem()).getPath());
                    }
                }else{
                    if(checkList.contains(Urls.get(mViewPager.getCurrentItem()).getPath())){
                        checkList.remove(Urls.get(mViewPager.getCurrentItem()).getPath());
                    }
                }
                // Only reachable right after an add, since removal cannot push the size past
                // maxNum.
                if(checkList.size() > maxNum) {
                    // In single-select mode a new pick replaces the old one instead of being
                    // refused.
                    if (maxNum == 1) {
                        checkList.clear();
                        checkList.add(Urls.get(mViewPager.getCurrentItem()).getPath());
                    } else {
                        // Otherwise the add is undone, e.g. with maxNum 9 a tenth pick leaves 9
                        // paths and the box unchecked.
                        JSONObject option = new JSONObject();
                        option.put("title","你最多只能选择" + maxNum + "张图片");
                        option.put("icon","none");
                        ToastImpl.startToast(new ShowToastReq(option),PhotoViewActivity.this);
                        if(checkList.contains(Urls.get(mViewPager.getCurrentItem()).getPath())){
                            checkList.remove(Urls.get(mViewPager.getCurrentItem()).getPath());
                        }
                        mTvCheckBox.setChecked(false);
                    }
                }


            }
        });
        // The select box is hidden when the screen only previews.
        if(intent.getBooleanExtra("isPreviewOnly",false)){
            mTvCheckBox.setVisibility(View.GONE);
        }
        adapter = new MyImageAdapter(Urls, this);
        mViewPager.setAdapter(adapter);

        // 设定当前的position
        mViewPager.setCurrentItem(currentPosition,false);
        // Counter is 1-based: item 0 of 5 shows "1/5".
        mTvImageCount.setText((currentPosition + 1) + "/" + Urls.size());
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
                mTvImageCount.setText((position + 1) + "/" + Urls.size());
                // Re-derives the box from checkList, so selections survive swiping away and back.
                mTvCheckBox.setChecked(checkList.contains(Urls.get(position).getPath()));
            }

        });

    }

    /**
     * Sends the selection back to the launching screen and closes.
     */
    public void exitAction(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("checkList", (Serializable)checkList);
        intent.putExtras(bundle);
        // Reported as "compressed", the inverse of the original-size toggle.
        intent.putExtra("isChooseImageCompressed",!mTvIsorigin.isChecked());
        setResult(1,intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Routing back through exitAction makes the back button return the selection too.
        exitAction();
    }
}
