/*
 * Web page screen. onCreate injects the views, registers the screen in the App stack, wires the
 * back button, sets up the WebView, and then loads the URL from the intent. The page is loaded
 * only when NetworkUtils reports a connection, and the WebView is destroyed with the screen.
 */
package com.teldetro.wwtpos.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qiu.niorgai.StatusBarCompat;

/**
 * Shows the web page named by the extra "vurl" (home list entries and notices). Links open in the
 * same view; the title bar's back button closes the screen.
 */
@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.wv_webview)
    private WebView wv_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        App.getInstance().addActivity(this);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.title_bg));

        initListener();
        initView();
        initData();
    }

    private void initListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().finishActivity();
            }
        });
    }

    private void initView() {
        WebSettings settings = wv_webview.getSettings();
        // Scripts are off by default in a WebView, so pages that rely on JavaScript need this.
        settings.setJavaScriptEnabled(true);

        wv_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps the navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initData() {
        String vurl = getIntent().getStringExtra("vurl");
        LogUtils.i("vurl = " + vurl);
        // With no connection, only a toast is shown and nothing is loaded, so the view stays empty
        // until the screen is reopened.
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
            return;
        }
        wv_webview.loadUrl(vurl);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released while the
        // activity is still being torn down.
        wv_webview.destroy();
        super.onDestroy();
    }
}
