/*
 * Shows a web page in a WebView whose URL and optional title arrive as intent extras. onCreate
 * sets up the title bar and the WebView, then attaches a chrome client. That client drives the
 * progress bar, takes the page's own title when none was passed, and moves full-screen video into
 * a separate overlay layout. Back navigation, from the system key or the title-bar icon, steps
 * through page history before leaving, and onDestroy tears the WebView down.
 */
package com.selsatra.elight.worktable;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selsatra.elight.R;
import com.selsatra.elight.base.BaseSwipeBackActivity;
import com.selsatra.elight.util.StatusBarUtil;
import com.selsatra.elight.widget.CustomTitleBar;

import org.apache.commons.lang3.StringUtils;

public class Html5Activity extends BaseSwipeBackActivity {
    @BindView(R.id.newsDetailWebView)
    protected WebView newsDetailWebView;
    @BindView(R.id.newsDetailTitle)
    CustomTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        ButterKnife.bind(this);
        StatusBarUtil.initTranparentStatusBar(this);
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("url");
        Log.e("webviewUrl======", url);
        final String title;
        // A missing or empty "title" extra becomes "", which later lets onReceivedTitle fill the
        // bar with the page's title instead.
        if (StringUtils.isEmpty(bundle.getString("title"))) {
            title = "";
        } else {
            title = bundle.getString("title");
        }
        initTitleBar(title);
        // JavaScript and DOM storage are switched on so script-driven pages can run; LOAD_DEFAULT
        // lets the WebView use cached content by its normal expiry rules.
        newsDetailWebView.getSettings().setJavaScriptEnabled(true);
        newsDetailWebView.getSettings().setBlockNetworkImage(false);
        newsDetailWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        newsDetailWebView.getSettings().setDomStorageEnabled(true);
        //启用地理定位
        newsDetailWebView.getSettings().setGeolocationEnabled(true);
        newsDetailWebView.getSettings().setBuiltInZoomControls(false);
        // setMixedContentMode exists only from Lollipop on; it keeps an HTTPS page from loading
        // HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            newsDetailWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        newsDetailWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // title is final and captured here, so a title passed in the intent is never
                // replaced by the page's.
                if (StringUtils.isEmpty(title)) {
                    initTitleBar(s);
                }
            }

            @Override
            public void onProgressChanged(WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
                final ProgressBar progressBar = (ProgressBar) findViewById(R.id.webViewProgress);
                // For example, 40 shows the bar at 40; any report of 100 or more hides it.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onShowCustomView(View view, final CustomViewCallback callback) {
                // The callback is kept so onHideCustomView can tell the WebView the full-screen
                // view has closed.
                mCallback = callback;
                RelativeLayout fullscreen = (RelativeLayout) findViewById(R.id.webview_fullVideo);
                fullscreen.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                fullscreen.addView(view, vp);

                super.onShowCustomView(view, callback);
            }
            // 视频全屏处理
            CustomViewCallback mCallback;
            @Override
            public void onHideCustomView() {
                RelativeLayout fullscreen = (RelativeLayout) findViewById(R.id.webview_fullVideo);
                fullscreen.setVisibility(View.GONE);
                // The video view is dropped from the overlay before the WebView is notified
                // through the stored callback.
                fullscreen.removeAllViews();
                mCallback.onCustomViewHidden();
                super.onHideCustomView();
            }

        });
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        newsDetailWebView.setWebViewClient(new WebViewClient());
        newsDetailWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (newsDetailWebView != null) {
            // Loading stops and the WebView leaves its parent before destroy(), so no view
            // hierarchy still holds it once it is destroyed.
            newsDetailWebView.stopLoading();
            ViewGroup parent = (ViewGroup) newsDetailWebView.getParent();
            if (parent != null) {
                parent.removeView(newsDetailWebView);
            }
            newsDetailWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The system back key first steps back through page history and only closes the screen
        // when none is left.
        if (newsDetailWebView != null && newsDetailWebView.canGoBack()) {
            newsDetailWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Used by the title-bar icon; it mirrors onBackPressed but ends the activity with finish()
     * when there is no page to go back to.
     */
    public void back() {
        if (newsDetailWebView != null && newsDetailWebView.canGoBack()) {
            newsDetailWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Called from onCreate and again from onReceivedTitle, so each call resets the text and
     * reattaches the same back-navigation listener.
     */
    public void initTitleBar(String title) {
        titleBar.setTitleText(title);
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }
}
