/*
 * Shows a detail page in an embedded WebView, using the page URL, an external link and a title
 * taken from the launching intent's extras. The WebViewClient shows a small progress bar while
 * navigating or loading resources and hides it when a page finishes. If a load fails while the
 * device is offline, the WebView is replaced by a no-network panel, and tapping that panel reloads
 * the same URL. The "more info" text opens the external link in another app, or shows a toast when
 * no link was passed.
 */
package com.dorvovio.wisefans.bilbao.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.util.NetworkUtil;

import java.io.File;

public class CastDetailActivity extends ActivityBase {
    /**
     * Set to this activity in onCreate, so the WebViewClient can check connectivity.
     */
    private Context mContext;
    protected ProgressBar smallLoading;
    protected WebView webView;
    /**
     * Page shown in the WebView, from the "detail_url_key" extra; it stays null if the extra is
     * absent, and then nothing is loaded.
     */
    private String mHtmlUrl = "";
    /**
     * External link opened by the "more info" text, from the "web_url_key" extra.
     */
    private String mWebUrl = "";
    private TextView mTvMoreInfo;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_cast_detail);
        mContext = this;
        addHeaderDetail();
        final RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle bundle = getIntent().getExtras();
        mHtmlUrl = bundle.getString("detail_url_key");
        mWebUrl = bundle.getString("web_url_key");
        String title = bundle.getString("title_key");
        TextView txtTile = (TextView) findViewById(R.id.txt_title);
        txtTile.setText(title);

        mTvMoreInfo = (TextView) findViewById(R.id.tv_more_info);
        // The link is handed to whichever app handles ACTION_VIEW for that URI; a null or empty
        // link only produces the no_link toast.
        mTvMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(mWebUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebUrl));
                    startActivity(intent);
                } else {
                    Toast.makeText(CastDetailActivity.this, getString(R.string.no_link), Toast.LENGTH_SHORT).show();
                }
            }
        });

        smallLoading = (ProgressBar) findViewById(R.id.small_loading);
        webView = (WebView) findViewById(R.id.webview_news_detail);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Starts from the default cache policy, which is then overridden below when the device is
        // offline.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (!NetworkUtil.isConnected(getApplicationContext())) {
            // When offline, cached copies are used even if stale, so a page loaded earlier can
            // still be shown without a network.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // The cap is 20 * 1024 * 1024 = 20,971,520 bytes, which is 20 MB of application cache.
        webView.getSettings().setAppCacheMaxSize(20 * 1024 * 1024);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                showSmallLoading();
                // Returning false lets the WebView load the link itself instead of passing it to
                // another app.
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                showSmallLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideSmallLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error panel appears only when connectivity is actually gone; other load
                // errors leave the WebView as it is.
                if (!NetworkUtil.isConnected(mContext)) {
                    showNoNetworkConnectionLayout();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        if (mHtmlUrl != null) {
            webView.loadUrl(mHtmlUrl);
        }
    }

    private void showNoNetworkConnectionLayout() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.layout_no_network);
        if (ll != null) {
            ll.setVisibility(View.VISIBLE);
            final TextView txtNoNetwork = (TextView) findViewById(R.id.txt_no_network);
            txtNoNetwork.setText(getString(R.string.no_network_tap_to_refresh));
            txtNoNetwork.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mHtmlUrl != null) {
                        // The label shows the loading message until the panel is shown again, and
                        // then it is reset to the tap-to-refresh text.
                        txtNoNetwork.setText(getString(R.string.msg_loading));
                        hideNoNetworkConnectionLayout();
                        webView.loadUrl(mHtmlUrl);
                    }
                }
            });
        }
        // The WebView is hidden even if the panel layout is missing from the inflated view.
        webView.setVisibility(View.GONE);
    }

    /**
     * Reverses showNoNetworkConnectionLayout before a retry, so the reloading page is visible
     * again.
     */
    private void hideNoNetworkConnectionLayout() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.layout_no_network);
        if (ll != null) {
            ll.setVisibility(View.GONE);
        }
        webView.setVisibility(View.VISIBLE);
    }

    private void showSmallLoading() {
        if (smallLoading != null) {
            smallLoading.setVisibility(View.VISIBLE);
        }
    }

    private void hideSmallLoading() {
        if (smallLoading != null) {
            smallLoading.setVisibility(View.GONE);
        }
        // The "more info" link only appears after a page has finished loading, because
        // onPageFinished is the caller.
        if (mTvMoreInfo != null) {
            mTvMoreInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives callers of this activity's cache directory the application-wide cache directory
     * instead.
     */
    @Override
    public File getCacheDir() {
        return getApplicationContext().getCacheDir();
    }

}
