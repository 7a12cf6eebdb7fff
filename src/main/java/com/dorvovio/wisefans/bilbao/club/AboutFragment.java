/*
 * Shows one About item in a WebView. The item arrives through setData, and each onResume calls
 * updateUI to load a page: the item's content URL when the network is up, otherwise a bundled
 * asset page built from the request language and the item title. A WebViewClient shows the
 * progress bar when a page starts and hides it when the page finishes or fails. It also shows the
 * error layout after a load that reported an error. The root view is inflated and configured once
 * and then reused on every later onCreateView.
 */
package com.dorvovio.wisefans.bilbao.club;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.club.model.About;
import com.dorvovio.wisefans.bilbao.club.model.AdapterViewFragment;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;
import com.dorvovio.wisefans.bilbao.util.Utils;

public class AboutFragment extends BaseFragment implements AdapterViewFragment<About> {
    private ViewGroup      mRootLayout;
    private About          mAbout;
    private WebView        mWebView;
    private ProgressBar    progressLoading;
    private String         mUrl;
    private RelativeLayout rlError;
    /**
     * Set to true just before each load and cleared by onReceivedError; onPageFinished reads it to
     * decide whether the error layout is shown.
     */
    private boolean        loadWebStatus = false;

    public AboutFragment() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and sets up the WebView; later calls return the same tree,
        // which keeps the loaded page alongside setRetainInstance.
        if (mRootLayout == null) {
            mActivity = (HomeActivity) getActivity();
            mRootLayout = (ViewGroup) inflater.inflate(R.layout.club_about, container, false);
            progressLoading = (ProgressBar) mRootLayout.findViewById(R.id.club_loading);
            rlError = (RelativeLayout) mRootLayout.findViewById(R.id.layout_error_featured);
            mWebView = (WebView) mRootLayout.findViewById(R.id.webview_club_about);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.setScrollbarFadingEnabled(true);

            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.getSettings().setDomStorageEnabled(true);

            // Cached content is served whenever present, even if stale, and the network is used
            // only on a miss; the app cache is capped at 1024*1024*20 = 20,971,520 bytes.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 20);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAppCacheEnabled(true);

            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    showLoading();
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    hideLoading();

                    // For example, a load that hit onReceivedError arrives here with the flag
                    // false and shows the error layout; a clean load leaves it true and hides the
                    // layout.
                    if (loadWebStatus) {
                        rlError.setVisibility(View.GONE);
                    } else {
                        rlError.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    hideLoading();
                    loadWebStatus = false;
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

            });
        } else {
            ((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
        }

        // On reuse the view was first detached from its previous container, because a view can
        // have only one parent and adding it again would otherwise fail.
        return mRootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads the page, so returning to this fragment fetches the URL again.
        updateUI();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    private void showLoading() {
        if (progressLoading != null) {
            progressLoading.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateUI() {

        // Nothing loads until setData has supplied an item.
        if (mAbout == null) {
            return;
        }
        if ((mActivity != null) && (Utils.checkNetworkAvailable(mActivity))) {
            mUrl = mAbout.getContent();
        } else {
            String lang = Utils.getLanguageforRequest();
            mUrl = "file:///android_asset/html/" + lang + "/" + mAbout.getTitle() + ".htm";
        }

        // An empty URL, such as empty item content, or a WebView not yet created skips the load
        // and leaves the loading indicator unchanged.
        if (!TextUtils.isEmpty(mUrl)
                && mWebView != null) {
            showLoading();
            loadWebStatus = true;
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * The handler is ignored; this fragment reports nothing back to its parent.
     */
    @Override
    public void setParent(Handler handler) {
    }

    @Override
    public void setData(About data) {
        mAbout = data;
    }

    @Override
    public About getData() {
        return mAbout;
    }

}
