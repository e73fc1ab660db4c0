/*
 * Help screen that shows a menu of two topics and, when one is chosen, swaps it for a
 * JavaScript-enabled WebView that loads a bundled HTML page from assets. The menu and the web view
 * are toggled as a pair, and each return to the menu also loads about:blank. The back key returns
 * from a page to the menu and otherwise closes the screen, as the back button and the
 * previous-page gesture do, each with the same transition. Umeng analytics is told of each resume
 * and pause.
 */
package com.quaterex.starlock.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaterex.starlock.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 帮助说明界面
 */
public class CourseWVActivity extends GestureActivity implements OnClickListener {
	/**
	 * 用于显示点击各阶段帮助说明的view
	 */
	private LinearLayout viewLl;
	/**
	 * 播放网页的view
	 */
	private WebView wView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coursewv);
		initView();
	}
	/**
	 * 初始化view
	 */
	private void initView() {
		viewLl =(LinearLayout)findViewById(R.id.coursewv_view_ll);
		ImageButton back=(ImageButton)findViewById(R.id.coursewv_back);
		RelativeLayout s360=(RelativeLayout)findViewById(R.id.coursewv_rl_360);
		RelativeLayout guanjian=(RelativeLayout)findViewById(R.id.coursewv_rl_guanjian);
		back.setOnClickListener(this);
		s360.setOnClickListener(this);
		guanjian.setOnClickListener(this);
		wView =(WebView)findViewById(R.id.coursewv_wv);
		wView.getSettings().setJavaScriptEnabled(true);
		HkpWebViewClient webViewClient = new HkpWebViewClient();
		// The custom client keeps navigation inside this view and returns to the menu on the close
		// URL or on a load error.
		wView.setWebViewClient(webViewClient);
	}
	/**
	 * 内部类 不调起默认浏览器
	 */
	private class HkpWebViewClient extends WebViewClient {

		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The URL is loaded into this view before the close check, and the default result is
			// then returned.
			view.loadUrl(url);
			if (!TextUtils.isEmpty(url)) {
				// A help page signals "close" by navigating to this asset URL: the menu is shown
				// again and the page is blanked.
				if (url.equals("file:///android_asset/close")) {
					viewLl.setVisibility(View.VISIBLE);
					wView.setVisibility(View.GONE);
					if (wView != null) {
						wView.loadUrl("about:blank");
					}
				}
			}
			 
			return super.shouldOverrideUrlLoading(view, url);
		}
		 
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error hides the web view and shows the menu again.
			viewLl.setVisibility(View.VISIBLE);
			wView.setVisibility(View.GONE);
			if (wView != null) {
				wView.loadUrl("about:blank");
			}
		}
	 
	}
	/**
	 * 给页面加载数据指定地址
	 * 
	 */
	private void initWebView(String htmlName) {		
		wView.loadUrl("file:///android_asset/" + htmlName + ".html");
	}
	/**
	 * 禁用返回键
	 */
	@Override
	public void onBackPressed() {
		
	}
	/**
	 * 实体按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While a page is shown, back returns to the menu; from the menu it closes the screen.
			if (wView.getVisibility() == View.VISIBLE) {
				viewLl.setVisibility(View.VISIBLE);
				wView.setVisibility(View.GONE);
				if (wView != null) {
					wView.loadUrl("about:blank");
				}
			}else {
				getFinish();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * finish
	 */
	private void getFinish() {
		if (wView != null) {
			wView.loadUrl("about:blank");
		}
		finish();
		overridePendingTransition(R.anim.activity_open2,
				R.anim.activity_close2);
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coursewv_back:
			getFinish();
			break;
		case R.id.coursewv_rl_360:
			initWebView("360");
			break;
		case R.id.coursewv_rl_guanjian:
			initWebView("guanjia");
			break;
		}
		// Runs after every case, so the web view is shown in place of the menu.
		viewLl.setVisibility(View.GONE);
		wView.setVisibility(View.VISIBLE);
	}
	/**
	 * 统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library can count this screen's visible time.
		MobclickAgent.onResume(this);
	}
	/**
	 * 统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 手势
	 */
	@Override
	public void showNext() {
		
	}
	/**
	 * 手势
	 */
	@Override
	public void showPre() {
		// The previous-page gesture closes the screen like the back button, but without blanking
		// the web view.
		finish();
		overridePendingTransition(R.anim.activity_open2,
				R.anim.activity_close2);
	}
}
