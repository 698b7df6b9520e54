/*
 * Shows one news item in a WebView. onCreate binds the views, reads TAD_ID from the intent and
 * then calls checkAndReport, which configures the WebView and asks NewsModel for the item. A "200"
 * reply with TAD_TYPE "1" renders an image tag pointing at the server's getfile URL; any other
 * type loads TAD_URL. Other codes load a bundled no-data page, and "A02" also restarts at
 * WelcomeActivity. The WebChromeClient drives the progress bar and moves full-screen video into
 * its own container.
 */
package com.selsatra.elight.news;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseSwipeBackActivity;
import com.selsatra.elight.cache.Config;
import com.selsatra.elight.util.StatusBarUtil;
import com.selsatra.elight.welcome.WelcomeActivity;
import com.selsatra.elight.widget.CustomTitleBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NewsDetailActivity extends BaseSwipeBackActivity {

    @BindView(R.id.newsDetailWebView)
    WebView newsDetailWebView;
    @BindView(R.id.newsDetailTitle)
    CustomTitleBar titleBar;

    /**
     * TAD_TYPE and url are filled in by the NewsModel callback, not at creation.
     */
    String TAD_ID;
    String TAD_TYPE;
    String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        ButterKnife.bind(this);
        StatusBarUtil.initTranparentStatusBar(this);
        // Expects a bundle holding TAD_ID, as NewsFragment.openNews builds it; the id must be read
        // before checkAndReport sends it.
        TAD_ID = getIntent().getExtras().getString("TAD_ID");
        initTitleBar();
        // Runs after ButterKnife.bind because it uses the bound web view.
        checkAndReport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public void back() {
        this.finish();
    }

    /**
     * @name: initTitleBar
     * @description: 设置标题及回退键
     */
    public void initTitleBar() {
        titleBar.setTitleText("资讯详情");
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * @name: checkAndReport
     * @description: 获取资讯详情并在webView中展示
     */
    public void checkAndReport() {
        newsDetailWebView.getSettings().setJavaScriptEnabled(true);
        newsDetailWebView.getSettings().setBlockNetworkImage(false);
        newsDetailWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        newsDetailWebView.getSettings().setDomStorageEnabled(true);
        newsDetailWebView.getSettings().setGeolocationEnabled(true);
        newsDetailWebView.getSettings().setBuiltInZoomControls(false);
        newsDetailWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // setMixedContentMode exists only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            newsDetailWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        newsDetailWebView.setWebViewClient(new WebViewClient());
        newsDetailWebView.setWebChromeClient(new WebChromeClient() {
            private CustomViewCallback mCallback;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                ProgressBar pb = findViewById(R.id.webViewProgress);
                // At 100 the bar is hidden; any lower value updates it and shows it again, e.g. 40
                // sets progress 40.
                if (newProgress >= 100) {
                    pb.setVisibility(View.GONE);
                } else {
                    pb.setProgress(newProgress);
                    pb.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Kept so onHideCustomView can tell the WebView the full-screen view is gone.
                mCallback = callback;
                // Full-screen video goes into a separate container and fills it, with sensor
                // rotation and the full-screen window flag turned on; onHideCustomView undoes each
                // of these steps.
                RelativeLayout fullVideo = findViewById(R.id.webview_fullVideo);
                fullVideo.setVisibility(View.VISIBLE);
                fullVideo.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                RelativeLayout fullVideo = findViewById(R.id.webview_fullVideo);
                fullVideo.setVisibility(View.GONE);
                fullVideo.removeAllViews();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Relies on onShowCustomView having stored mCallback first.
                mCallback.onCustomViewHidden();
                super.onHideCustomView();
            }
        });

        NewsModel.checkAndReport(TAD_ID, new NewsCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The type, URL and image id are read before the code is checked, so on a failure
                // reply they hold whatever the response carries.
                String code = result.getString("code");
                TAD_TYPE = result.getString("TAD_TYPE");
                url = result.getString("TAD_URL");
                String TAD_IMAGE_ID = result.getString("TAD_IMAGE_ID");
                if ("200".equals(code)) {
                    // WebView work is posted with runOnUiThread so it runs on the main thread,
                    // whichever thread delivers the result.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            newsDetailWebView.getSettings().setJavaScriptEnabled(true);
                            newsDetailWebView.getSettings().setBlockNetworkImage(false);
                            if (Build.VERSION.SDK_INT >= 21) {
                                newsDetailWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                            }
                            newsDetailWebView.setWebViewClient(new WebViewClient());
                            if ("1".equals(TAD_TYPE)) {
                                // 图片
                                String path = Config.protocol + "://" + Config.server + ":" + Config.port + "/getfile?fileId=" + TAD_IMAGE_ID;
                                // The getfile URL is HTML-escaped before it goes into the src
                                // attribute, and the snippet is loaded with no base URL.
                                String html = "<img width=\"100%\" src=" + "\"" + TextUtils.htmlEncode(path) + "\"" + "/>";
                                newsDetailWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                            } else {
                                // 网页
                                newsDetailWebView.loadUrl(url);
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            String tipMsg = "";
                            try {
                                // The message is URL-encoded so it can travel as the msg query
                                // parameter of the bundled no-data page.
                                tipMsg = URLEncoder.encode("该资讯消失啦~", "utf-8");
                            } catch (UnsupportedEncodingException e) {

                            }
                            newsDetailWebView.loadUrl("file:///android_asset/www/nodatas.html?" + "msg=" + tipMsg);
                        }
                    });

                    // The no-data page is queued first; A02 then also starts WelcomeActivity
                    // through backToHome.
                    if ("A02".equals(code)) {
                        backToHome();
                    }
                }
            }

            @Override
            public void onFailure(final String msg) {
                // showToast already posts to the UI thread, so it can be called straight from the
                // callback.
                showToast(msg);
            }

            @Override
            public void onError() {
                showToast("打开资讯失败");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(NewsDetailActivity.this, msg, Toast.LENGTH_SHORT);
                // Centered on screen instead of the default toast position.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }


    @Override
    public void backToHome() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // NEW_TASK with CLEAR_TASK wipes the current task so WelcomeActivity starts fresh, with
        // sessiontimeout set to "1" as an extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("sessiontimeout", "1");
        startActivity(intent);
    }
}
