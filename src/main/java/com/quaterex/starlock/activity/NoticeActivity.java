/*
 * Hosts a WebView that opens a fixed notice page with JavaScript enabled and keeps all link
 * navigation inside the view. A chrome client drives a progress bar and a spinning refresh button
 * until loading reaches 100. On a load error, the view client swaps the page for blank content and
 * shows a network hint image. Downloads go to an outside app unless the MIME type is an Android
 * package, in which case the URL goes to an update service. The toolbar buttons and the Back key
 * map to WebView history, reload and closing, and closing first loads about:blank.
 */
package com.quaterex.starlock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quaterex.starlock.R;
import com.quaterex.starlock.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class NoticeActivity extends Activity implements View.OnClickListener {

    private ImageButton noticeRefresh;
    private ProgressBar webViewPb;
    private WebView webView;
    /**
     * Loaded in initView, started again on every progress callback and cleared when progress
     * reaches 100.
     */
    private Animation rotateAnimation;

    private Context mContext;
    private ImageView netImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        mContext = getApplicationContext();
        initView();
        initializeWebView();
    }

    /**
     * 获取所有控件
     */
    private void initView() {
        ImageButton exit = (ImageButton) findViewById(R.id.notice_exit);
        webView = (WebView) findViewById(R.id.notice_webview);
        webViewPb = (ProgressBar) findViewById(R.id.notice_pb);
        netImg = (ImageView) findViewById(R.id.notice_net_hint_img);
        noticeRefresh = (ImageButton) findViewById(R.id.notice_refresh);

        ImageButton noticeBack = (ImageButton) findViewById(R.id.notice_back);
        ImageButton noticeNext = (ImageButton) findViewById(R.id.notice_next);
        ImageButton noticeExittop = (ImageButton) findViewById(R.id.notice_exittop);

        exit.setOnClickListener(this);
        noticeRefresh.setOnClickListener(this);

        noticeBack.setOnClickListener(this);
        noticeNext.setOnClickListener(this);
        noticeExittop.setOnClickListener(this);

        // Starts hidden; only onReceivedError shows it, and it is hidden again when the next link
        // is clicked.
        netImg.setVisibility(View.GONE);
        rotateAnimation = AnimationUtils.loadAnimation(mContext,R.anim.rotate_anim);
    }

    /**
     * 加载webview中的内容
     */
    private void initializeWebView() {
        // Set before loadUrl so that the first page and its links already pass through this
        // client.
        HkpWebViewClient webViewClient = new HkpWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Runs on every progress step, so the bar and rotation restart for each new load,
                // including reloads and history moves.
                webViewPb.setVisibility(View.VISIBLE);
                if (rotateAnimation != null) {
                    noticeRefresh.startAnimation(rotateAnimation);
                }
                if (newProgress == 100) {
                    webViewPb.setVisibility(View.GONE);
                    noticeRefresh.clearAnimation();
                }
            }
        });

        webView.loadUrl("http://api.lockapp.example/hkp/huodong.jsp");

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    // A missing MIME type, or one without the package type, is opened with
                    // ACTION_VIEW in another app; a package type such as
                    // application/vnd.android.package-archive goes to the update service with the
                    // URL as an extra.
                    if (TextUtils.isEmpty(mimetype)
                            || mimetype.indexOf("application/vnd.android.package-archive") <= -1) {
                        Uri uri = Uri.parse(url);
                        // 交给系统浏览器处理下载链接
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        Intent updateService = new Intent("com.quaterex.starlock.service.UpdateService");
                        updateService.putExtra("url", url);
                        startService(updateService);
                    }
                } catch (Exception e) {
                    // Any exception here, such as no activity being able to handle the view
                    // intent, only shows a download-failed toast.
                    ToastUtils.getToast(mContext, "下载失败");
                }
            }
        });

    }

    /**
     * 在当前WebView中打开链接，加载出错时显示网络提示图片
     */
    private class HkpWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// The hint is hidden as a new load starts; loading the URL here and returning true
        	// keeps every clicked link inside this WebView.
        	netImg.setVisibility(View.GONE);
            // 由当前WebView自己加载页面
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Replacing the error page with empty content leaves only the hint image visible.
            webView.loadData("", "text/html", "UTF-8");
            netImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through the page history first and closes the screen only when no history
            // is left.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                getFinish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getFinish() {
        if (webView != null) {
            // Replaces the current page with a blank one before the activity finishes.
            webView.loadUrl("about:blank");
        }
        this.finish();
        // Called after finish so that this animation pair plays on exit.
        overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.notice_exit:
                getFinish();
                break;
            case R.id.notice_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.notice_next:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.notice_refresh:
                // A reload fires the progress callbacks again, which restarts the spinner and the
                // progress bar.
                webView.reload();
                break;
            case R.id.notice_exittop:
                getFinish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
