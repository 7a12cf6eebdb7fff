/*
 * Shows one news item's page in a WebView: onCreate reads the News object passed under
 * "news_object_key", puts its title in the header and loads its newsDetailUrl. A WebViewClient
 * drives the loading indicator, may replace the header title with the page's own title, and on a
 * load error hides the WebView behind a tap-to-retry message that reloads the same URL. The
 * navigator's previous, next, refresh and cancel buttons and the back key act on the WebView's
 * history, and updateStateButton enables each arrow icon only when that direction is possible.
 */
package com.dorvovio.wisefans.bilbao.view.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.ActivityBase;
import com.dorvovio.wisefans.bilbao.model.vo.News;
import com.dorvovio.wisefans.bilbao.util.NetworkUtil;

import java.io.File;

public class NewsDetailActivity extends ActivityBase implements OnClickListener {

	protected Activity mContext;
	protected WebView webView;

	private TextView txtTitle;
	private String title;
	/**
	 * Becomes true after the first page finish or load error; from then on resource loads no
	 * longer re-show the loading indicator.
	 */
	private boolean isPageLoadingFinished = false;

	private String mNewsDetailUrl = "";

	protected File extStorageAppBasePath;
	protected File extStorageAppCachePath;

	/**
	 * Builds <external storage>/Android/data/<package>/cache when external storage is mounted,
	 * creating the directories if needed; if mkdirs fails the path is set back to null, so a
	 * non-null value means the directory existed or was made.
	 */
	private void initNewsCachePath() {
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			File extStorageDir = Environment.getExternalStorageDirectory();
			if (extStorageDir != null) {
				extStorageAppBasePath = new File(extStorageDir.getAbsolutePath()
						+ File.separator + "Android" + File.separator + "data"
						+ File.separator + this.getPackageName());
			}

			if (extStorageAppBasePath != null) {
				extStorageAppCachePath = new File(
						extStorageAppBasePath.getAbsolutePath() + File.separator
								+ "cache");
				boolean isCachePathAvailable = true;

				if (!extStorageAppCachePath.exists()) {
					isCachePathAvailable = extStorageAppCachePath.mkdirs();
				}

				if (!isCachePathAvailable) {
					extStorageAppCachePath = null;
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_news_detail);
		mContext = this;
		addHeaderDetail();
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Requires extras carrying a News under this key, as NewsFragment puts it when a row is
		// tapped; without extras this line throws.
		News newsObj = (News) getIntent().getExtras().getSerializable(
				"news_object_key");
		mNewsDetailUrl = newsObj.newsDetailUrl;
		title = newsObj.title;
		initNewsCachePath();

		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText(title);
		webView = (WebView) findViewById(R.id.webview_news_detail);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);

		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);

		// Online, pages load normally; offline, the WebView serves cached copies and goes to the
		// network only when none exist.
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		if (!NetworkUtil.isConnected(this.getApplicationContext())) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// 20 * 1024 * 1024 is 20,971,520 bytes, the app cache size limit.
		webView.getSettings().setAppCacheMaxSize(20 * 1024 * 1024);

		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				showLoading();
				updateStateButton();
				return false;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				if (!isPageLoadingFinished)
					showLoading();
			}

			public void onPageFinished(WebView view, String url) {
				hideLoading();
				isPageLoadingFinished = true;

				// The header title is replaced by the page's title when the News had none or its
				// title equals the store_ticketing string.
				if (title == null
						|| title.equalsIgnoreCase(getString(R.string.store_ticketing))) {
					title = view.getTitle();
					txtTitle.setText(title);
				}
				// This callback runs on the main thread after onCreate has returned, so
				// webControl, assigned below loadUrl, is set by then.
				webControl.setVisibility(View.GONE);
				updateStateButton();
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				hideLoading();

				isPageLoadingFinished = true;
				// Connectivity picks the message: no network versus no data, both inviting a tap
				// to refresh.
				if (!NetworkUtil.isConnected(mContext)) {
					showNoNetworkConnectionLayout(getString(R.string.no_network_tap_to_refresh));
				} else {
					showNoNetworkConnectionLayout(getString(R.string.no_data_tap_to_refresh));
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// With a null URL nothing is loaded and the page stays blank.
		if (mNewsDetailUrl != null)
			webView.loadUrl(mNewsDetailUrl);

		webControl = (LinearLayout) findViewById(R.id.navigator);
		webControl.setVisibility(View.GONE);
		this.rlPrevious = (RelativeLayout)findViewById(R.id.rl_web_previous);
		this.rlNext = (RelativeLayout)findViewById(R.id.rl_web_next);
		this.rlCancel = (RelativeLayout)findViewById(R.id.rl_web_cancel);
		this.rlRefresh = (RelativeLayout)findViewById(R.id.rl_web_refresh);
		
		ivNext = (ImageView)findViewById(R.id.iv_web_next);
		ivPrevious = (ImageView)findViewById(R.id.iv_web_previous);
		
		this.rlPrevious.setOnClickListener(this);
		this.rlNext.setOnClickListener(this);
		this.rlCancel.setOnClickListener(this);
		this.rlRefresh.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the page history first; only with no earlier page does it fall
		// through to the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * If the no-network layout is absent only the WebView is hidden. Tapping the message hides the
	 * layout, shows the loading text and reloads the original news URL rather than whichever page
	 * failed.
	 */
	private void showNoNetworkConnectionLayout(String message) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_no_network);
		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
			final TextView txtNoNetwork = (TextView) findViewById(R.id.txt_no_network);
			txtNoNetwork.setText(message);
			txtNoNetwork.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mNewsDetailUrl != null) {
						hideNoNetworkConnectionLayout();
						txtNoNetwork.setText(getString(R.string.msg_loading));
						webView.loadUrl(mNewsDetailUrl);
					}

				}
			});
		}

		webView.setVisibility(View.GONE);
	}

	private void hideNoNetworkConnectionLayout() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_no_network);
		if (layout != null) {
			layout.setVisibility(View.GONE);
		}
		webView.setVisibility(View.VISIBLE);
	}

	/**
	 * Answers with the application context's cache directory.
	 */
	public File getCacheDir() {
		return this.getApplicationContext().getCacheDir();

	}
	private RelativeLayout rlPrevious;
	private RelativeLayout rlNext;
	private RelativeLayout rlCancel;
	private RelativeLayout rlRefresh;
	private ImageView ivNext;
	private ImageView ivPrevious;
	private LinearLayout webControl;
	@Override
	public void onClick(View v) {
		// Previous and next check the history first, so tapping either at the end of the history
		// does nothing.
		switch (v.getId()) {
        
		case R.id.rl_web_previous:
			if(this.webView.canGoBack())
				this.webView.goBack();
			break;
		case R.id.rl_web_refresh:
			this.webView.reload();
			break;
		case R.id.rl_web_cancel:
			this.webView.stopLoading();
			break;
		case R.id.rl_web_next:
			if(this.webView.canGoForward())
				this.webView.goForward();
			break;
		default:
			break;
		}
	}
	/**
	 * Enables each arrow only when the WebView can move that way; on a first page with no forward
	 * history both are disabled.
	 */
	private void updateStateButton(){
		if(!webView.canGoBack()) {
			ivPrevious.setEnabled(false);
		} else {
			ivPrevious.setEnabled(true);
		}
		if(!webView.canGoForward()) {
			ivNext.setEnabled(false);
		} else {
			ivNext.setEnabled(true);
		}
	}
}
