/*
 * Shows a web page in a WebView for the address passed in the starting Intent's "url" extra, with
 * JavaScript on and a JSObject exposed to the page under the name "Android". A WebChromeClient
 * drives the progress bar and copies each page title into the title bar. Both the title bar's back
 * button and the system back key step back through the WebView's history, and they close the
 * activity only when no earlier page remains.
 */
package com.tellerio.yizhengtong.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;
import com.tellerio.yizhengtong.main.BaseActivity;
import com.tellerio.yizhengtong.net.JSObject;
import com.tellerio.yizhengtong.net.SScardWVClient;
import com.tellerio.yizhengtong.view.TitleBarView;

/**
 * 根据传过来的url，加载html网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class SSCardDetail extends BaseActivity {
    private WebView sscardWebview;
    private String url;
    private WebSettings settings;
    private ProgressBar progressBar;
    /**
     * Built in initView from this activity and the WebView, then registered so page scripts can
     * call it as window.Android.
     */
    private JSObject jsObject;
    private TitleBarView titleBarView;
    /**
     * Refreshed from the WebView on every progress callback and only logged; it holds the address
     * of the page being loaded.
     */
    private String currentUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sscard_detail_layout);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // Without the extra, url stays null, since nothing else in this class sets it.
        if ((intent != null) && (intent.hasExtra("url"))) {
            url = intent.getExtras().getString("url");
        }
        sscardWebview = (WebView) findViewById(R.id.sscard_detail_top);
        Log.d("hujun", "url--->" + url);
        jsObject = new JSObject(this, sscardWebview);
        progressBar = (ProgressBar) findViewById(R.id.detail_progressbar);
        TextView title = (TextView) findViewById(R.id.title);
        sscardWebview.loadUrl(url);
        sscardWebview.setWebViewClient(new SScardWVClient());
        sscardWebview.requestFocusFromTouch();
        settings = sscardWebview.getSettings();
        settings.setJavaScriptEnabled(true);

        // Page scripts reach jsObject through the global name "Android", so this name must match
        // the one the loaded pages call.
        sscardWebview.addJavascriptInterface(jsObject, "Android");
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setLeftVisible(true);
        titleBarView.setRightVisible(false);
        titleBarView.setClickCallback(new TitleBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                // Same rule as onBackPressed: go back one page in history if there is one,
                // otherwise close the activity.
                if (sscardWebview.canGoBack()) {
                    sscardWebview.goBack();
                } else {
                    SSCardDetail.this.finish();
                }
            }

            @Override
            public void onRightClick() {

            }
        });
        sscardWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                currentUrl = view.getUrl();
                // At 100 the load counts as finished and the bar is hidden; any lower value, e.g.
                // 40 when a link starts loading the next page, shows the bar again and sets it to
                // that value.
                if (newProgress == 100) {
                    // 网页加载完成
                    Log.d("hujun", " if newProgress--->" + newProgress);
                    progressBar.setVisibility(View.GONE);
                    Log.d("hujun", "currentUrl--->" + currentUrl);

                } else {
                    // 加载中
                    Log.d("hujun", "newProgress--->" + newProgress);
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The loaded page's own title replaces the title bar text, so this screen sets no
                // fixed title.
                titleBarView.setTitle(title);
            }
        });


    }

    //    重写点击返回上一网页
    @Override
    public void onBackPressed() {
        Log.i("hujun", "onBackPressed--->");
        // The system back key walks back through pages the user opened inside the WebView before
        // it leaves the screen.
        if (sscardWebview.canGoBack()) {
            sscardWebview.goBack();
        } else {
            finish();
        }
    }
}
