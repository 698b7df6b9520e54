/*
 * Lets the user pick up to a set number of images from the device's MediaStore or from new camera
 * shots, then returns the chosen file paths to the launching activity. onCreate reads the options
 * from the intent, loads every existing image and groups the images into albums, then shows a
 * three-column grid through RecAdapter, with an optional camera tile at index 0. The fields list
 * and checkList are shared by the grid, the album dialog, the preview screen and the camera
 * result, and they are changed in place before refreshUI redraws. Both finish paths report
 * RESULT_OK; the 'funcName' extra carries either the success or the failure name.
 */
package com.selsatra.morecross.core.impl.media;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.entity.callback.OnCallback;
import com.selsatra.morecross.core.entity.media.ImageBucket;
import com.selsatra.morecross.core.entity.media.MediaInfo;
import com.selsatra.morecross.core.entity.ui.ShowToastReq;
import com.selsatra.morecross.core.impl.ui.interaction.ToastImpl;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.utils.PermisionUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 多图片选择组件实现类
 */
public class AlbumActivity extends Activity {

    /**
     * Request codes that onActivityResult tells apart: 0 for a camera capture, 1 for the preview
     * screen.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 0;
    private static final int REQUEST_CODE_PREVIEW_PICTURE = 1;

    // 选择照片容器
    private RecyclerView mRcv;
    // 选择相册
    private Button mBtn;
    // 返回选择
    private TextView mBack;
    // 完成
    private TextView mOk;

    /**
     * Built once in refreshUI; initListener registers its callbacks on it, so refreshUI has to run
     * first.
     */
    private RecAdapter adapter;
    /**
     * 界面所显示的本地图片集合
     */
    private List<MediaInfo> list;

    /** 调用拍照显示的照片实体 **/
    private List<MediaInfo> takePicList = new ArrayList<MediaInfo>();

    /**
     * 选择的图片的路径集合
     */
    private List<String> checkList;
    /**
     * Screen width in pixels, read in initData and passed to RecAdapter.
     */
    private int screenWidth;

    /**
     * Album picker dialog; a new one is built on each album button press and dismissed once an
     * album is picked.
     */
    ListViewDialog lvd;

    // ----------- 初始化属性 ------------

    private String succFuncName;
    private String failFuncName;
    /**
     * Upper bound on the size of checkList; replaced by the 'count' extra, which defaults to 9.
     */
    private int maxNum = 9;
    private String rootDir;
    /**
     * 0 for original only (also when neither kind is given), 1 for compressed only, 2 for both;
     * forwarded to the preview screen.
     */
    private int sizeType;
    /**
     * 0 for album only, 1 for camera only, 2 for both (also when neither is given); values 1 and 2
     * add the camera tile to the grid.
     */
    private int sourceType;

    /**
     * Returned to the caller. initBundles sets it only when a single size kind is given, and the
     * preview result overwrites it later.
     */
    private boolean isChooseImageCompressed = true;

    // 相机拍出来的照片的存放地址
    private String takePhotoPath;

    // 相册对象集合
    private HashMap<String, ImageBucket> bucketList = new HashMap<String, ImageBucket>();
    // 把HashMap的对象取出放到list里面，方便进行排序
    private List<Map.Entry<String, ImageBucket>> bucketOrderList = new ArrayList<Map.Entry<String, ImageBucket>>();

    /**
     * Order matters here: initBundles sets sourceType before the camera-only branch, initData
     * fills list and checkList before refreshUI builds the adapter, and refreshUI runs before
     * initListener, which registers on that adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBundles();
        setContentView(R.layout.chooseimage_main);
        initView();
        initData();
        // Three columns. Scroll pausing keeps Glide from loading thumbnails while the grid is
        // moving.
        mRcv.setLayoutManager(new GridLayoutManager(AlbumActivity.this, 3, GridLayoutManager.VERTICAL, false));
        mRcv.addOnScrollListener(new PauseOnScrollListener());
        //开启相机需要初始化界面
        if(sourceType == 1){
            // In camera-only mode the loaded images are dropped, so the grid holds only the camera
            // tile and later shots.
            list = new ArrayList<MediaInfo>();
            mBtn.setVisibility(View.GONE);
        }
        refreshUI();
        initListener();
        //直接打开相机
        if(sourceType == 1){
            applyPermissionAndOpenCamera();
        }
    }

    /**
     * Maps the string-array extras into flags. Example: a sizeType of {"original","compressed"}
     * gives sizeType 2 and leaves isChooseImageCompressed at its default of true, while
     * {"original"} gives 0 and false. Both array extras are looped over without a null check, so
     * the launching intent has to supply them.
     */
    private void initBundles(){
        Intent intent = getIntent();
        maxNum = intent.getIntExtra("count", 9);
        succFuncName = intent.getStringExtra("succfuncName");
        failFuncName = intent.getStringExtra("failfuncName");

        rootDir = intent.getStringExtra("rootDir");
        String[] sizeTypeSource = intent.getStringArrayExtra("sizeType");
        boolean original = false;
        boolean compressed = false;
        // 判断传过来的size是原图还是压缩图
        for(String temp:sizeTypeSource){
            if("original".equals(temp)) original = true;
            if("compressed".equals(temp)) compressed = true;
        }
        if(original && compressed){
            sizeType = 2;
        } else if(original){
            sizeType = 0;
            isChooseImageCompressed = false;
        } else if(compressed){
            sizeType = 1;
            isChooseImageCompressed = true;
        } else {
            sizeType = 0;
        }

        String[] sourceTypeSource = intent.getStringArrayExtra("sourceType");
        boolean camera = false;
        boolean album = false;
        // 判断传过来的来源是相机还是相册
        for(String temp:sourceTypeSource){
            if("camera".equals(temp)) camera = true;
            if("album".equals(temp)) album = true;
        }
        if(camera && album){
            sourceType = 2;
        } else if(camera){
            sourceType = 1;
        } else if(album){
            sourceType = 0;
        } else {
            sourceType = 2;
        }

    }

    /**
     * Puts a placeholder MediaInfo with id "cameraItem" at index 0 whenever the camera is allowed.
     * It checks the head first, so repeated calls do not stack tiles. The adapter is built on the
     * first call only; later calls just notify it, so callers change list and checkList in place
     * beforehand.
     */
    private void refreshUI(){
        if(sourceType == 1 || sourceType == 2){
            MediaInfo cameraItem = new MediaInfo("cameraItem", null, null, null, 0L, 0L);
            if(list.size() > 0){
                if(!"cameraItem".equals(list.get(0).getId())){
                    list.add(0, cameraItem);
                }
            }else{
                list.add(0, cameraItem);
            }

        }
        if(adapter == null){
            adapter = new RecAdapter(AlbumActivity.this,list,checkList,screenWidth);
            adapter.setShowCheckBox(true);
            mRcv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Wires the buttons and the grid callbacks. It is also called again after an album is chosen,
     * which registers the same listeners on the existing views once more.
     */
    private void initListener() {

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okAction();
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backAction();
            }
        });

        // 按下相册按钮 弹出相册目录
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvd = new ListViewDialog(mBtn.getContext(), R.style.album_dialog_style);
                lvd.show();
                Window window = lvd.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                DisplayMetrics dm = window.getContext().getResources().getDisplayMetrics();
                // Set after show(), once the dialog window exists; the height is handled later in
                // ListViewDialog.setHeight.
                params.width = (int) (dm.widthPixels * 1.0);
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setAttributes(params);
            }
        });

        adapter.setOnItemClickListener(new RecAdapter.onItemClickListener(
        ) {
            @Override
            public void onClickCheckBox(View view, int position, boolean isChecked) {
                // The path string from String.valueOf is the selection key, so ticking the same
                // image twice adds it only once.
                if (isChecked) {
                    if (!checkList.contains(String.valueOf(list.get(position).getPath()))) {
                        checkList.add(String.valueOf(list.get(position).getPath()));
                    }
                } else {
                    if (checkList.contains(String.valueOf(list.get(position).getPath()))) {
                        checkList.remove(String.valueOf(list.get(position).getPath()));
                    }
                }
                // Over the limit with maxNum 1, the new pick replaces the old one (with [A]
                // checked, ticking B gives [A,B] and then [B]), and refreshUI clears A's box. With
                // a larger maxNum, a toast is shown and the tick is undone.
                if (checkList.size() > maxNum) {
                    if(maxNum == 1){
                        checkList.clear();
                        checkList.add(String.valueOf(list.get(position).getPath()));
                        refreshUI();
                    } else {
                        JSONObject detail = new JSONObject();
                        detail.put("title", "你最多只能选择" + maxNum + "张图片");
                        detail.put("icon", "none");
                        ShowToastReq toastReq = new ShowToastReq(detail);
                        ToastImpl.startToast(toastReq, AlbumActivity.this);
                        if (checkList.contains(String.valueOf(list.get(position).getPath()))) {
                            checkList.remove(String.valueOf(list.get(position).getPath()));
                        }
                        ((CheckBox) view).setChecked(false);
                    }
                } else if (checkList.size() == 0) {
                    mOk.setText("完成");
                } else {
                    mOk.setText("完成" + "(" + checkList.size() + "/" + (maxNum) + ")");
                }
            }

            @Override
            public void onClickItem(View v, int position, boolean isCheckBox) {
                startPhotoViewActivity(position, isCheckBox);
            }

            @Override
            public void onClickCamera(View view) {
                // Uses >= rather than >, because onActivityResult adds a finished shot to
                // checkList automatically, which would push it past maxNum.
                if(checkList.size() >= maxNum){
                    JSONObject detail = new JSONObject();
                    detail.put("title", "你最多只能选择" + maxNum + "张图片");
                    detail.put("icon", "none");
                    ShowToastReq toastReq = new ShowToastReq(detail);
                    ToastImpl.startToast(toastReq, AlbumActivity.this);
                    return;
                }
                applyPermissionAndOpenCamera();
            }

            @Override
            public boolean onLongClick(View v, int position, boolean isCheckBox) {
                return false;
            }
        });
    }

    /**
     * The camera opens only from the PermisionUtils callback, after the CAMERA permission check.
     */
    public void applyPermissionAndOpenCamera(){
        PermisionUtils.verifyPermissions(AlbumActivity.this, new String[]{Manifest.permission.CAMERA}, new OnCallback() {
            @Override
            public Object onCallback(Object... args) {
                OpenCamera();
                return null;
            }
        });
    }

    /**
     * Builds a unique target path, Pictures/<app_name>/<millis>.jpg, in public storage and keeps
     * it in takePhotoPath, which onActivityResult reads back after the shot. Missing parent
     * folders are created, and a leftover file with the same name is removed first.
     */
    public void OpenCamera() {
        Intent intent = new Intent();
        // "android.media.action.IMAGE_CAPTURE"요청을 포함하는 기존 카메라 응용 프로그램에서 실행됨
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // 取得path，使用Environment.getExternalStoragePublicDirectory来获得公开的根路径
        File eDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String dir = eDir.getAbsolutePath() + "/" + getResources().getString(R.string.app_name);
        takePhotoPath = dir + "/" + System.currentTimeMillis() + ".jpg";

        MLog.verbose("==========" + takePhotoPath);
        File photoFile = new File(takePhotoPath);
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
        if (photoFile.exists()) {
            photoFile.delete();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "com.selsatra.morecross.core.fileprovider", photoFile));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        }
        // 启动相机应用程序，并在完成后返回照片
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
    }

    /**
     * Loads all images and the album map through getPictures(true) before the grid exists;
     * checkList starts empty.
     */
    private void initData() {
        // 取得相册内所有图片
        list = getPictures(true);
        checkList = new ArrayList<String>();

        // 获取屏幕的宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    private void initView() {
        mRcv = (RecyclerView) findViewById(R.id.rcv);
        mBtn = (Button) findViewById(R.id.btn);
        mBack = (TextView) findViewById(R.id.back);
        mOk = (TextView) findViewById(R.id.send);
    }

    /**
     * 得到图片集合
     *
     * @param isAddAllImg 是否加入 “全部图片” 项
     */
    private List<MediaInfo> getPictures(boolean isAddAllImg) {
        // Queries MediaStore newest first and returns one MediaInfo per row whose file still
        // exists on disk. With isAddAllImg it also fills the bucketList field, keyed by BUCKET_ID,
        // recording each album's newest image as its cover along with its count. It then adds an
        // 'allpics' bucket and sorts all albums into bucketOrderList. A null or empty cursor
        // returns an empty list and leaves bucketOrderList empty.
        List<MediaInfo> list = new ArrayList<MediaInfo>();
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] columns = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID
        };
        String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " desc";

        Cursor mCursor = getContentResolver().query(mImageUri, columns, null, null, orderBy, null);

        if (null != mCursor && mCursor.getCount() > 0) {

            String allImgPath = "";
            long allMaxDate = 0;

            while (mCursor.moveToNext()) {
                String id = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String name = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                String imgPath = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String type = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                long size = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                long modifyDate = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String bucketDisplayName = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                // 根据bucket_id判断是哪个目录的，因为不同目录下bucket_id也是不一样的
                String bucketId = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                // Rows whose file has been deleted are skipped, so neither the grid nor any album
                // count includes them.
                if (!new File(imgPath).exists()) {
                    continue;
                }
                MediaInfo _item = new MediaInfo(id, name, imgPath, type, size, modifyDate);

                list.add(_item);

                if (isAddAllImg) {
                    ImageBucket bucket = bucketList.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucketList.put(bucketId, bucket);
                        bucket.mediaList = new ArrayList<MediaInfo>();
                        // 根据bucketId得到对应的相册名称
                        bucket.bucketName = bucketDisplayName;
                    }
                    // 设置相册第一张的路径，也就是相册的封面显示的图片和最新更新的根据最大的 modifiedDate 来确定
                    if (modifyDate > bucket.modifiedDate) {
                        bucket.modifiedDate = modifyDate;
                        bucket.firstPic = imgPath;
                    }
                    // 记录所有图片中最新的一张，作为“所有图片”项的封面
                    if (modifyDate > allMaxDate) {
                        allMaxDate = modifyDate;
                        allImgPath = imgPath;
                    }
                    bucket.count++;
                    // 把这张图片放到这个相册里
                    bucket.mediaList.add(_item);
                }
            }

            if (isAddAllImg) {
                // 添加 “全部图片” 项
                ImageBucket bucket = new ImageBucket();
                bucket.bucketName = "所有图片";
                bucket.firstPic = allImgPath;
                // One above the newest image date, so the descending ImageBucketComparator always
                // sorts this entry first, at index 0; the album click handler relies on that. Its
                // count and mediaList are not filled here.
                bucket.modifiedDate = allMaxDate + 1;
                bucketList.put("allpics", bucket);
                // 排序
                bucketOrderList = new ArrayList<Map.Entry<String, ImageBucket>>(bucketList.entrySet());
                Collections.sort(bucketOrderList, new ImageBucketComparator());
            }
        }
        if (null != mCursor) {
            mCursor.close();
        }
        return list;
    }

    // 跳转到 PhotoViewActivity
    private void startPhotoViewActivity(int position, boolean isCheckBox) {
        Intent intent = new Intent(AlbumActivity.this, PhotoViewActivity.class);
        Bundle bundle = new Bundle();
        // The whole list and the current picks go to PhotoViewActivity; its result replaces
        // checkList in onActivityResult.
        bundle.putSerializable("list", (Serializable) list);
        bundle.putSerializable("checkList", (Serializable) checkList);
        intent.putExtras(bundle);
        intent.putExtra("currentPosition", position);
        intent.putExtra("isChecked", isCheckBox);
        intent.putExtra("maxNum", maxNum);
        intent.putExtra("sizeType",sizeType);
        intent.putExtra("sourceType",sourceType);
        intent.putExtra("isCompressed", isChooseImageCompressed);
        intent.putExtra("isPreviewOnly", false);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理预览照片返回的对象
        if (requestCode == REQUEST_CODE_PREVIEW_PICTURE) {
            // The preview's picks replace checkList in place (clear, then addAll), so the list
            // object handed to RecAdapter stays the same; refreshUI then redraws the boxes.
            List<String> list2 = (List<String>) data.getSerializableExtra("checkList");
            // Takes whichever size choice the preview screen returned, defaulting to compressed.
            isChooseImageCompressed = data.getBooleanExtra("isChooseImageCompressed", true);
            //清空
            checkList.clear();
            //填充
            checkList.addAll(list2);
            refreshUI();
            if (checkList.size() == 0) {
                mOk.setText("完成");
            } else {
                mOk.setText("完成" + "(" + checkList.size() + "/" + (maxNum) + ")");
            }
        } else if(requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == Activity.RESULT_OK){
            // 通知图库更新图片
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(takePhotoPath))));

            //之前拍的照片需要先从列表中移除
            if(takePicList.size() > 0){
                // Earlier shots sit at indices 1..n behind the camera tile, so removing index 1 n
                // times drops them all. Example: with list [camera, P1, A], taking P2 gives
                // [camera, A], then takePicList becomes [P2, P1], then list becomes [camera, P2,
                // P1, A].
                for(int i = 0;i<takePicList.size();i++){
                    list.remove(1);
                }
            }
            //需要保存拍完照的list因为自己控制list，所以uuid需要自己创建
            String uuid = UUID.randomUUID().toString();
            // A random id is used because this entry is not read from MediaStore.
            MediaInfo cameraItem = new MediaInfo(uuid,null,takePhotoPath,null,0,0);
            // 在最前面插入一项
            takePicList.add(0, cameraItem);
            // The new shot is selected automatically, which is why onClickCamera refuses once
            // checkList is full.
            checkList.add(takePhotoPath);
            list.addAll(1,takePicList);
            refreshUI();
            if(checkList.size() == 0){
                mOk.setText("完成");
            }else{
                mOk.setText("完成"+"("+checkList.size()+"/"+(maxNum)+")");
            }
        }
    }

    /**
     * Returns the chosen paths and the compression flag along with succFuncName; with nothing
     * chosen, the tap does nothing.
     */
    public void okAction() {
        if(checkList.size() > 0){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("checkList", (Serializable) checkList);
            intent.putExtras(bundle);
            intent.putExtra("funcName", succFuncName);
            intent.putExtra("isCompressed", isChooseImageCompressed);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Also reports RESULT_OK, so the caller tells cancel from success by funcName being
     * failFuncName and by the missing checkList extra.
     */
    public void backAction() {
        // 在这里计算，传回应用的参数
        Intent intent = new Intent();
        // 把返回数据存入Intent
        intent.putExtra("funcName", failFuncName);
        // 设置返回数据
        setResult(RESULT_OK, intent);
        // 关闭Activity
        finish();
    }

    /**
     * Sends the system back key through backAction instead of a plain finish, so the caller still
     * gets failFuncName.
     */
    @Override
    public void onBackPressed() {
        backAction();

    }

    // 相册显示类
    public class AlbumListAdapter extends BaseAdapter {

        // 用来导入布局
        private LayoutInflater inflater;
        private List<Map.Entry<String, ImageBucket>> imagebucketList;

        /**
         * Lists the sorted album entries. Each row shows a cover, a name and a count, and a tap
         * swaps the grid's contents to that album.
         */
        public AlbumListAdapter(List<Map.Entry<String, ImageBucket>> list, Context context) {
            this.imagebucketList = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return (imagebucketList == null) ? 0 : imagebucketList.size();
        }

        @Override
        public Map.Entry<String, ImageBucket> getItem(int position) {
            return imagebucketList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 导入布局并赋值给convertview
            convertView = inflater.inflate(R.layout.album_item, null);
            //把每个相册的值取出来放到相册对象里方便取出
            final ImageBucket ib = getItem(position).getValue();

            ImageView imageView = (ImageView) convertView.findViewById(R.id.image_photo);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView count = (TextView) convertView.findViewById(R.id.count);
            RequestOptions requestOptions = (new RequestOptions()).centerCrop();

            // The cover is the newest image path recorded in getPictures, loaded center-cropped by
            // Glide.
            Glide.with(inflater.getContext()).load(Uri.fromFile(new File(ib.firstPic))).apply(requestOptions).into(imageView);

            name.setText(ib.bucketName);
            count.setText(ib.count + "张");
            // The count is hidden for the all-pictures entry, whose count is never incremented in
            // getPictures.
            if (ib.bucketName == "所有图片") {
                count.setVisibility(View.GONE);
            }
            // 对每个相册设置对应的点击事件，如果是全部照片，显示list对象，其他照片根据bucketId显示对应的图片集
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    List<MediaInfo> temp = new ArrayList<MediaInfo>();
                    if (ib.bucketName == "所有图片") {
                        // The all-pictures entry sits at index 0, so indices 1 to size-1 cover
                        // every real album; their mediaList contents are joined in sorted album
                        // order.
                        for (int i = 1; i < bucketList.size(); i++) {
                            temp.addAll(bucketList.get(getItem(i).getKey()).mediaList);
                        }
                    } else {
                        temp = bucketList.get(getItem(position).getKey()).mediaList;
                    }
                    // The grid list is rebuilt in place: album images first, then taken photos put
                    // in front, then refreshUI adds the camera tile at index 0 if the camera is
                    // allowed.
                    list.clear();
                    list.addAll(temp);
                    list.addAll(0,takePicList);
                    refreshUI();
                    initListener();
                    //拿到这个相册的名字，放到按钮上
                    mBtn.setText(ib.bucketName);
                    // 显示相册目录的dialog取消
                    if (lvd != null) {
                        lvd.dismiss();
                    }
                }
            });
            return convertView;
        }
    }

    // 继承Dialog类
    public class ListViewDialog extends Dialog {

        private ListView mListView;
        private final Context mContext;

        /**
         * A bottom-anchored dialog listing the albums from bucketOrderList. Its content is built
         * in the constructor, and its size is set once it gains window focus.
         */
        public ListViewDialog(Context context, int theme) {
            super(context, theme);
            mContext = context;
            // 初始化界面
            initView();
            initListView();
        }

        // 初始化对象
        private void initView() {
            View view = View.inflate(mContext, R.layout.albumlist, null);
            mListView = (ListView) view.findViewById(R.id.lv);
            setContentView(view);
            getWindow().setWindowAnimations(R.style.PopupAnimation);
        }

        // 写listadapter并且赋值
        private void initListView() {
            AlbumListAdapter adapter = new AlbumListAdapter(bucketOrderList, mContext);
            mListView.setAdapter(adapter);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (!hasFocus) {
                return;
            }
            setHeight();
        }

        private void setHeight() {
            Window window = getWindow();
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            WindowManager.LayoutParams params = window.getAttributes();
            // Caps the height at 60% of the screen only when the content reaches that size. For
            // example, on a 2000px-high screen a 1500px list is cut to 1200px, while a 900px list
            // keeps its own height.
            if (window.getDecorView().getHeight() >= (int) (dm.heightPixels * 0.6)) {
                params.height = (int) (dm.heightPixels * 0.6);
                params.width = (int) (dm.widthPixels * 1.0);
            }
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            params.gravity = Gravity.BOTTOM;
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setAttributes(params);
        }
    }

    // 相册排序
    public class ImageBucketComparator implements Comparator<Map.Entry<String, ImageBucket>> {
        /**
         * Orders album entries by modifiedDate, newest first; equal dates or a null entry compare
         * as 0.
         */
        @Override
        public int compare(Map.Entry<String, ImageBucket> m1, final Map.Entry<String, ImageBucket> m2) {
            if (m1 != null && m2 != null) {
                long modifiedDate1 = m1.getValue().modifiedDate;
                long modifiedDate2 = m2.getValue().modifiedDate;
                // 对相册根据最新更新时间进行排序
                if (modifiedDate1 == modifiedDate2) {
                    return 0;
                } else if (modifiedDate1 > modifiedDate2) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                return 0;
            }
        }
    }

}
