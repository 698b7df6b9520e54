/*
 * Shows one file that an intent describes and decides whether to play it as media, show it as a
 * zoomable image, render it in a TbsReaderView document reader, or hand it to another app.
 * onCreate looks up the file's task in ELH5FileManager, works out whether a finished local copy
 * exists, and then preview() tries each handler in turn. The activity registers as a transfer
 * listener for its group. onProgress and onComplete drop every task except downloadId, then update
 * the button on the UI thread and open the finished file in the reader. The button and title-bar
 * handlers read the shared fields status, isExists and previewURL.
 */
package com.selsatra.elight.H5;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.smtt.sdk.TbsVideo;
import com.selsatra.elight.R;
import com.selsatra.elight.base.OnCallback;
import com.selsatra.elight.util.AlertUtil;
import com.selsatra.elight.widget.CustomTitleBar;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class ELH5FilePreviewActivity extends AppCompatActivity implements
    TbsReaderView.ReaderCallback,
    ELH5FileManager.FileCallBackHandler,
    View.OnClickListener {

  private TbsReaderView mTbsReaderView;
  private ViewGroup rootRl;
  private String url, name, group, uniqueid, type, previewURL;
  private long size;
  private boolean canPreview = true, isExists;
  /**
   * Drives the main button: 0 starts a download, 1 (downloading) opens the file list, 2 opens the
   * file. It changes only through setButtonStatus.
   */
  private int status = 0;
  /**
   * Id of the task this screen tracks. It stays empty until a task is found or a download returns
   * an id, and until then onComplete ignores every task.
   */
  private String downloadId = "";
  private boolean isPreview = false;
  private boolean canShare = true;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    setContentView(R.layout.activity_wbh5_file_review);

    //设置标题
    CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.wbh5fileactivity_titleBar);
    titleBar.setTitleText("文件预览");
    titleBar.setLeftIconOnClickListener(v -> finish());

    rootRl = (ViewGroup) findViewById(R.id.wbh5fileactivity_content);

    canShare = getIntent().getBooleanExtra("canShare", true);

    Button button = (Button) findViewById(R.id.wbh5fileactivity_button);
    button.setOnClickListener(this);

    group = getIntent().getStringExtra("group");
    ELH5FileTaskInfo info = null;
    // Without an "id" extra, the file comes from the url/name/uniqueid/size extras, and an
    // existing task is looked up by uniqueid and then by url. With an "id" extra, every field is
    // copied from the stored task, so that task must exist.
    if (getIntent().getStringExtra("id") == null) {
      url = getIntent().getStringExtra("url");
      name = getIntent().getStringExtra("name");
      uniqueid = getIntent().getStringExtra("uniqueid");
      // The type is the lowercased text after the last dot, so "Report.PDF" gives "pdf". A name
      // with no dot, or whose only dot is at index 0 such as ".profile", gives "".
      type = (name.lastIndexOf(".")>0)?name.substring(name.lastIndexOf(".") + 1).toLowerCase():"";
      size = getIntent().getLongExtra("size", 0);
      info = ELH5FileManager.getTaskInfoWithUniqueid(group, uniqueid);
      if (info == null) {
        info = ELH5FileManager.getTaskInfoWithUrl(group, url);
      }
    } else {
      info = ELH5FileManager.getTaskInfo(group, getIntent().getStringExtra("id"));
      url = info.url;
      name = info.name;
      uniqueid = info.uniqueid;
      type = info.type;
      size = info.size;
    }
    downloadId = (info!=null)?info.id:"";

    //文件图标
    ImageView fileIcon = (ImageView) findViewById(R.id.wbh5fileactivity_icon);
    fileIcon.setImageDrawable(ELH5Utils.getFileDrawable(type));
    //文件名称
    TextView filenName = (TextView) findViewById(R.id.wbh5fileactivity_name);
    filenName.setText(name);
    //文件大小
    TextView fileSize = (TextView) findViewById(R.id.wbh5fileactivity_size);
    fileSize.setText(ELH5Utils.getSizeString(size));

    //确定下载还是打开
    setExists((info != null) ? (info.status == 1 && new File(info.path).exists()) : false);

    previewURL = isExists ? info.path : url;

    if (isExists) {
      setButtonStatus(2);
    } else {
      // A task in status 3 is already downloading, so the button shows the in-progress state
      // instead of offering a second download.
      setButtonStatus((info != null) ? (info.status == 3) ? 1 : 0 : 0);
    }

    // Removed again in onDestroy, so the manager stops sending callbacks to this screen once it is
    // gone.
    ELH5FileManager.addFileTransListener(group, this);

    ELH5FilePreviewActivity mContext = this;
    titleBar.setRightTextOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        try {
          if (isExists) {
            ELH5Utils.openFile(mContext, previewURL, type);
          } else if (canShare) {
            ELH5Utils.shareFile(mContext, previewURL, type);
          }
        } catch (ActivityNotFoundException e) {
          Toast.makeText(getApplicationContext(), "不能打开此类型文件，请下载相关软件后重试。", Toast.LENGTH_LONG).show();
        }
      }
    });

    preview();
  }

  public void setExists(boolean isExists) {
    this.isExists = isExists;
    // The icon-font glyph for the right action appears when the file is local (tapping opens it)
    // or when sharing is allowed (tapping shares previewURL).
    if (this.isExists || canShare) {
      CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.wbh5fileactivity_titleBar);
      titleBar.setRightTypeface(Typeface.createFromAsset(getAssets(), "elight_iconfont.ttf"));
      titleBar.setRightText("\uE637");
    }
  }

  @Override public void finish() {
    super.finish();
  }

  private void preview() {
    // The handlers run in a fixed order and the first one that accepts the type wins. canPreview
    // is cleared only when none of them accepts it.
    if (previewVideo()) {

    } else if (previewImage()) {

    } else if (previewFile()) {
    } else {
      canPreview = false;
      noPreview();
    }
  }

  private void noPreview() {

    // For an unsupported type, a local copy is passed to an external app and this screen closes. A
    // remote file only gets a hint to download it.
    if (isExists) {
      openFile();
      finish();
    } else {
      setRemark("此文件类型不支持预览\n请下载后使用第三方应用打开");
    }
  }

  private void setRemark(String str) {
    TextView remark = (TextView) findViewById(R.id.wbh5fileactivity_remark);
    remark.setText(str);
  }

  @Override public void onClick(View v) {
    if (v instanceof Button) {
      Button button = (Button) v;
      if (status == 0) {
        downloadFile();
      } else if (status == 1) {
        openFileList();
      } else if (status == 2) {
        openFile();
      }
    }
  }

  private void openFileList() {
    Intent intent = new Intent(this, ELH5FileManagerActivity.class);
    intent.putExtra("group", group);
    intent.putExtra("canShare", canShare);
    startActivity(intent);
  }

  private void openFile() {
    try {
      ELH5Utils.openFile(ELH5FilePreviewActivity.this, previewURL, type);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(ELH5FilePreviewActivity.this, "不能打开此类型文件，请下载相关软件后重试。", Toast.LENGTH_LONG).show();
    }
  }

  private boolean previewVideo() {
    boolean can = false;
    if (ELH5Utils.getFileType(type).equals("video") ||
        ELH5Utils.getFileType(type).equals("audio")) {
      // If the TBS player can't be used, this returns false and the type falls through to the
      // image and document checks.
      if (TbsVideo.canUseTbsPlayer(this)) {
        // Streaming a remote file away from Wi-Fi needs confirmation first, and both answers close
        // the activity. A local copy plays immediately.
        if (ELH5Utils.getNetworkType(ELH5FilePreviewActivity.this) != "wifi"
            && !isExists) {
          ELH5FilePreviewActivity mContext = this;
          AlertUtil.showSimpleDialog(ELH5FilePreviewActivity.this, "当前为非WIFI网络，是否使用流量播放？", "确定",
              "取消", new OnCallback() {
                @Override public void callback() {
                  Bundle localBundle = new Bundle();
                  localBundle.putInt("screenMode", 102);
                  localBundle.putString("videoUrl", previewURL);
                  TbsVideo.openVideo(mContext, previewURL, localBundle);
                  finish();
                }
              }, new OnCallback() {
                @Override public void callback() {
                  finish();
                }
              });
        } else {
          Bundle localBundle = new Bundle();
          localBundle.putInt("screenMode", 102);
          localBundle.putString("videoUrl", previewURL);
          TbsVideo.openVideo(this, previewURL, localBundle);
          finish();
        }
        can = true;
      }
    }
    return can;
  }

  private boolean previewImage() {
    boolean can = false;
    if (ELH5Utils.getFileType(type).equals("img")) {
      // isPreview is set only on this image path.
      isPreview = true;
      rootRl.removeAllViews();
      PhotoView photoView = new PhotoView(this);
      photoView.setBackgroundColor(Color.WHITE);
      photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      rootRl.addView(photoView);
      Glide.with(this).load(previewURL).into(photoView);

      rootRl.setBackgroundColor(Color.BLACK);
      CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.wbh5fileactivity_titleBar);
      titleBar.setTitleText(name);

      // Tapping the image shows or hides the title bar, so the image can be viewed full screen.
      photoView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (titleBar.getVisibility() == View.GONE) {
            titleBar.setVisibility(View.VISIBLE);
          } else {
            titleBar.setVisibility(View.GONE);
          }
        }
      });
      can = true;
    }
    return can;
  }

  private boolean previewFile() {
    boolean can = false;
    // The reader needs a local file. A missing file is downloaded automatically, and onComplete
    // later calls previewFile() again, which now takes the isExists branch with the downloaded
    // path.
    if (TbsReaderView.isSupportExt(this, type)) {
      setRemark("此类型文件需下载后预览");
      if (isExists) {
        previewFile(previewURL);
      } else {
        downloadFile();
      }

      can = true;
    }
    return can;
  }

  private void downloadFile() {
    // The same Wi-Fi confirmation applies here. Cancelling leaves the status and button unchanged.
    if (ELH5Utils.getNetworkType(ELH5FilePreviewActivity.this) != "wifi") {
      AlertUtil.showSimpleDialog(ELH5FilePreviewActivity.this, "当前为非WIFI网络，是否使用流量下载？", "确定",
          "取消", new OnCallback() {
            @Override public void callback() {
              setButtonStatus(1);
              // An empty id keeps the previous downloadId, so callbacks for a task that was
              // tracked earlier still match.
              String id = ELH5FileManager.download(group, url, name, uniqueid);
              if (!StringUtils.isEmpty(id)) {
                downloadId = id;
              }
            }
          }, null);
    } else {
      setButtonStatus(1);
      String id = ELH5FileManager.download(group, url, name, uniqueid);
      if (!StringUtils.isEmpty(id)) {
        downloadId = id;
      }
    }
  }

  private void setButtonStatus(int status) {
    this.status = status;
    Button button = (Button) findViewById(R.id.wbh5fileactivity_button);
    if (status == 0) {
      button.setText("下载");
    } else if (status == 1) {
      button.setText("下载中...");
    } else if (status == 2) {
      button.setText("打开");
    }
  }

  @Override public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Only an active reader is reopened. Reopening it lays the document out again for the new
    // screen size.
    if (mTbsReaderView != null) {
      //重新打开文件,能自适应显示
      previewFile(previewURL);
    }
  }

  private void previewFile(String filePath) {
    // Any previous reader is stopped and dropped so only one instance stays attached. Showing a
    // document also lifts the no-sensor orientation lock set in onCreate.
    if (mTbsReaderView != null) {
      mTbsReaderView.onStop();
      mTbsReaderView = null;
    }

    if (mTbsReaderView == null) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
      mTbsReaderView = new TbsReaderView(this, this);
    }

    // preOpen reports whether the reader handles this type. On false the layout is left as it is,
    // with the remark text still showing.
    boolean result = mTbsReaderView.preOpen(type, false);
    if (result) {
      rootRl.removeAllViews();
      rootRl.addView(mTbsReaderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      Bundle bundle = new Bundle();
      bundle.putString("filePath", filePath);
      // The reader's temporary files go to the external storage root.
      bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
      mTbsReaderView.openFile(bundle);
      CustomTitleBar titleBar = (CustomTitleBar)findViewById(R.id.wbh5fileactivity_titleBar);
      titleBar.setTitleText(name);
    }
  }

  @Override protected void onDestroy() {
    // Stop the reader before unregistering the listener and destroying the activity.
    if (mTbsReaderView != null) {
      mTbsReaderView.onStop();
    }
    ELH5FileManager.removeFileTransListener(group, this);
    super.onDestroy();
  }

  @Override public void onCallBackAction(Integer actionType, Object obj1, Object obj2) {

  }

  @Override public void onProgress(String id, long complete, long total) {
    Log.e("aaaaa", id + "/" + downloadId);
    // Progress for other tasks in the same group is ignored. Button updates go through
    // runOnUiThread so they run on the main thread.
    if (!id.equals(downloadId)) {
      return;
    }
    runOnUiThread(new Runnable() {
      @Override public void run() {
        Button button = (Button) findViewById(R.id.wbh5fileactivity_button);
        if (button != null) {
          if (total > 0) {
            // For example, complete 512 of total 2048 gives 25.0, shown as "下载中...25%". A total of
            // 0 shows the text without a percentage.
            float f = (complete / (float) total) * 100;
            button.setText("下载中..." + (int) f + "%");
          } else {
            button.setText("下载中...");
          }
        }
      }
    });
  }

  @Override
  public void onComplete(String id, Boolean success, String path, String description) {
    if (!downloadId.equals(id)) {
      return;
    }
    // The path is stored before the UI work. On success the button becomes "open", and if a
    // preview handler accepted the type, the reader shows the downloaded file. On failure the
    // button ends back in the download state.
    previewURL = path;
    runOnUiThread(new Runnable() {
      @Override public void run() {
        setButtonStatus(2);
        if (success) {
          if (canPreview) {
            setExists(true);
            previewFile();
          }
        } else {
          setButtonStatus(0);
        }
      }
    });
  }
}
