/*
 * Shows a help document chosen by the device language inside a WebView, loading it through a
 * hosted document viewer with the document's address appended as its url parameter. The
 * WebViewClient shows a small progress bar during loading. The isPageLoadingFinished flag stops
 * later resource loads from showing the bar again once the page or an error has finished loading.
 * If a load fails while offline, a no-network panel is shown. Each time the screen is created, it
 * logs an event whose type is "Setting-Help".
 */
package com.dorvovio.wisefans.bilbao.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.util.NetworkUtil;
import com.dorvovio.wisefans.bilbao.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class Help extends ActivityBase {
  private Context mContext;
  private final String EVENT_NAME = "Setting-Help";
  /**
   * Starts false and becomes true after the first finish or error; nothing sets it back to false,
   * so later navigations only show the bar through shouldOverrideUrlLoading.
   */
  private boolean isPageLoadingFinished = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.help);
    mContext = this;
    addHeaderDetail();

    final RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    TextView tvTitle = (TextView) findViewById(R.id.txt_title);
    tvTitle.setText(getString(R.string.setting_help));

    WebView wv = (WebView) findViewById(R.id.helpWebView);
    // Wide viewport with overview mode makes the page fit the screen width at first, and zoom
    // controls let the user enlarge it.
    wv.getSettings().setLoadWithOverviewMode(true);
    wv.getSettings().setUseWideViewPort(true);
    wv.getSettings().setSupportZoom(true);
    wv.getSettings().setBuiltInZoomControls(true);
    wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    wv.setScrollbarFadingEnabled(true);
    wv.getSettings().setJavaScriptEnabled(true);
    wv.setWebViewClient(new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        showSmallLoading();
        return false;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        isPageLoadingFinished = true;
        hideSmallLoading();
      }

      @Override
      public void onLoadResource(WebView view, String url) {
        if (!isPageLoadingFinished) {
          showSmallLoading();
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // An error counts as finished, so the progress bar is not shown again by resources still
        // loading.
        isPageLoadingFinished = true;
        hideSmallLoading();
        if (!NetworkUtil.isConnected(mContext)) {
          showNoNetworkConnectionLayout();
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
      }
    });
    String language = Utils.getLanguage();

    String url;
    // The comparison ignores case, so "EN" also picks help_en; a language such as "es" falls
    // through to help_de.
    if (language.equalsIgnoreCase("fr")) {
      url = getString(R.string.help_fr);
    } else if (language.equalsIgnoreCase("en")) {
      url = getString(R.string.help_en);
    } else if (language.equalsIgnoreCase("it")) {
      url = getString(R.string.help_it);
    } else url = getString(R.string.help_de);
    try {
      // The help address from resources is concatenated as-is after "url=" in the viewer query.
      wv.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
    } catch (OutOfMemoryError oom) {
      // A memory failure during load is only printed, and the screen still opens and logs its
      // event.
      oom.printStackTrace();
    }
    Map<String, String> articleParams = new HashMap<>();
    articleParams.put("type", EVENT_NAME);
    logEventFlurryAgent("Notification Opened", articleParams);
  }

  private void showSmallLoading() {
    // The progress bar is looked up again on each call instead of being kept in a field, so a
    // missing view is simply ignored.
    ProgressBar smallLoading = (ProgressBar) findViewById(R.id.small_loading);
    if (smallLoading != null) {
      smallLoading.setVisibility(View.VISIBLE);
    }
  }

  private void hideSmallLoading() {
    ProgressBar smallLoading = (ProgressBar) findViewById(R.id.small_loading);
    if (smallLoading != null) {
      smallLoading.setVisibility(View.GONE);
    }
  }

  /**
   * Only reveals the panel: the WebView stays visible, and no tap-to-retry is attached.
   */
  private void showNoNetworkConnectionLayout() {
    LinearLayout ll = (LinearLayout) findViewById(R.id.layout_no_network);
    if (ll != null) {
      ll.setVisibility(View.VISIBLE);
    }
  }
}
