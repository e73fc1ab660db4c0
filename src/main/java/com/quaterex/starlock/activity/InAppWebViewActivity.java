/*
 * Shows a server page inside a WebView with back, forward, refresh, exit and share controls. The
 * page loaded is built from the intent's id and app-wide identifiers. The openUrl extra is fetched
 * separately on a worker thread and parsed with Jsoup only to fill shareContent and imgUrl, which
 * the share button reads with fallbacks. APK downloads go to the update service and other
 * downloads to an external viewer.
 */
package com.quaterex.starlock.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.DoubanShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;

import java.io.IOException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class InAppWebViewActivity extends BaseActivity implements OnClickListener{

	private WebView webView;
	private ProgressBar webViewPb;
	private String openurl =null;
	private Context mContext;
	private String id =null;
	private ImageView netImg;
	private ImageButton shareBtn;
	private String shareContent=null;
	private String imgUrl=null;
	private Animation rotateAnimation;
	private ImageButton inappRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mContext=this.getApplicationContext();
		initView();
		
		Intent intent = this.getIntent();
		// Both extras must be read before initializeWebView, which puts id into the loaded URL and
		// starts the fetch of openurl.
		openurl = intent.getStringExtra("openUrl");
		id = intent.getStringExtra("id");
		
		initializeWebView();
		
	}
	/**
	 * 初始化各个控件
	 */
	private void initView() {
		ImageButton exit =(ImageButton) findViewById(R.id.inapp_exit);
		webView =(WebView) findViewById(R.id.inapp_webview);
		webViewPb = (ProgressBar) findViewById(R.id.inapp_pb);
		shareBtn =(ImageButton) findViewById(R.id.share);
		netImg =(ImageView) findViewById(R.id.inapp_net_hint_img);
		inappRefresh =(ImageButton) findViewById(R.id.inapp_refresh);
		ImageButton inappBack =(ImageButton) findViewById(R.id.inapp_back);
		ImageButton inappNext =(ImageButton) findViewById(R.id.inapp_next);
		
		exit.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		inappRefresh.setOnClickListener(this);
		inappBack.setOnClickListener(this);
		inappNext.setOnClickListener(this);
		
		netImg.setVisibility(View.GONE);
		rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
	}
	/**
	 * 初始化WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initializeWebView() {
		HkpWebViewClient webViewClient = new HkpWebViewClient();
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override	
			public void onProgressChanged(WebView view, int progress) {
				// Each progress step shows the bar and restarts the refresh spin; both stop only
				// when progress reaches 100.
				webViewPb.setVisibility(View.VISIBLE);
				if(rotateAnimation!=null){
					inappRefresh.startAnimation(rotateAnimation);
				}
				if (progress == 100) {
					webViewPb.setVisibility(View.GONE);
					inappRefresh.clearAnimation();
				}
			}
		});
		webView.loadUrl("http://www.app-server.example/hkp/openminisite.jsp?uuid="+UILApplication.uuid+"&channelid="+UILApplication.channelid+"&msg="+UILApplication.json+"&id="+id);
		
		shareBtn.setImageResource(R.drawable.inappweb_share_sele);
		
		getDowShareCon();
		
		/**
		 * webview内载者apk下载apk
		 */
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
			try {
					//判断是否是apk链接
					if (TextUtils.isEmpty(mimetype) || mimetype.indexOf("application/vnd.android.package-archive")<=-1) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						InAppWebViewActivity.this.startActivity(intent);
					} else {
							Intent intent=new Intent(HomeActivity.US);
							intent.putExtra("url", url);
							startService(intent);
					}
				} catch (Exception e) {
					ToastUtils.getToast(mContext, "下载失败");
				}
			}
		});
	}
	
	//获取下来界面点击分享内容
	private void getDowShareCon() {
		// The network fetch runs off the UI thread; on IOException both fields stay null and the
		// share button falls back to defaults.
		new Thread(new Runnable()
		{
			
			@Override
			public void run() {
				 try {  
					 URL url =new URL(openurl);
						Document doc =null;	 
					 doc =Jsoup.parse(url.openStream(),
					          "utf-8" , "/");
//					 取出title的内容  
				    Elements title_es = doc.getElementsByTag("title");  
				    Elements img_es = doc.getElementsByTag("img"); 
				    
				    // Keeps the text of the last title element.
				    for (Element e :  title_es) {  
				         shareContent=e.text();  
				    }
				    // Takes the first element with a non-gif image: a non-empty data-src overrides
				    // src in that same element, then the loop stops. Example: src "a.png" with
				    // data-src "b.png" gives "b.png". If src ends in .gif, continue skips that
				    // element's data-src check.
				    for (Element e :  img_es) {  
				    	if(!"".equals(e.attr("src"))){
				    		if(e.attr("src").endsWith(".gif")){
				    			continue;
				    		}else{
				    			imgUrl=e.attr("src");
				    		}
				    	}
					     if(!"".equals(e.attr("data-src"))){
					    	 if(e.attr("data-src").endsWith(".gif")){
					    		 continue;
						     }else{
						    	 imgUrl=e.attr("data-src");
							 }
					     }
					     if(imgUrl!=null){
					    	 break;
					     }
			        }  
					 
				} catch (IOException e) {
					e.printStackTrace();
				}  
			}
		}).start();
	}
	
	private class HkpWebViewClient extends WebViewClient {

		/**
		 * Loads every link in this WebView instead of an external browser, hiding any earlier
		 * error image.
		 */
		public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
			netImg.setVisibility(View.GONE);
			webView.loadUrl(url);
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Blanks the page so the browser error text is hidden behind the no-network image.
			webView.loadData("", "text/html", "UTF-8");
			netImg.setVisibility(View.VISIBLE);
		}
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			getFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getFinish() {
		if (webView != null) {
				// Loading a blank page before finishing stops the current page from continuing to
				// run.
				webView.loadUrl("about:blank");
		}
		InAppWebViewActivity.this.finish();
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inapp_back:
			  if (webView.canGoBack()) {
			   		webView.goBack();
   			   }
			break;
		case R.id.inapp_next:
			if (webView.canGoForward()) {
				webView.goForward();
  			}
			break;
		case R.id.inapp_refresh:
			webView.reload();
			break;
		case R.id.share:
			UMImage shareImg=null;
			// Falls back to a bundled image, a default site address and a default text when the
			// page fetch gave nothing or has not finished yet.
			if(TextUtils.isEmpty(imgUrl)){
				shareImg=new UMImage(mContext, R.drawable.hipin);
				
			}else{
				shareImg=new UMImage(mContext, imgUrl);
			}
			if(TextUtils.isEmpty(openurl)){
				openurl = "http://www.app-server.example";
			}
			if(TextUtils.isEmpty(shareContent)){
				shareContent="偶像私语";
			}
			initShareContent(shareContent, shareImg, openurl);
			
			break;
		case R.id.inapp_exit:
			getFinish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化分享样式
	 * 
	 * @param shareContent
	 * @param shareImg
	 * @param hipinUrl
	 */
	private void initShareContent(String shareContent, UMImage shareImg, String hipinUrl) {
		// The same title, text, image and target URL go into a content object for each share
		// platform, each registered with mController before openShare is called.
		String shareTitle = shareContent;
		WeiXinShareContent weixinContent = null;
		weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareContent(shareContent);
		weixinContent.setTargetUrl(hipinUrl);
		weixinContent.setShareImage(shareImg);
		mController.setShareMedia(weixinContent);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareImage(shareImg);
		circleMedia.setTargetUrl(hipinUrl);
		mController.setShareMedia(circleMedia);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTargetUrl(hipinUrl);
		qzone.setTitle(shareTitle);
		qzone.setShareImage(shareImg);
		mController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setShareImage(shareImg);
		qqShareContent.setTargetUrl(hipinUrl);
		mController.setShareMedia(qqShareContent);

		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setTitle(shareTitle);
		tencent.setShareContent(shareContent);
		tencent.setShareImage(shareImg);
		tencent.setTargetUrl(hipinUrl);
		mController.setShareMedia(tencent);

		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(shareContent);
		sinaContent.setTitle(shareTitle);
		sinaContent.setShareImage(shareImg);
		sinaContent.setTargetUrl(hipinUrl);
		mController.setShareMedia(sinaContent);

		DoubanShareContent doubanContent = new DoubanShareContent();
		doubanContent.setShareContent(shareContent);
		doubanContent.setTitle(shareTitle);
		doubanContent.setShareImage(shareImg);
		doubanContent.setTargetUrl(hipinUrl);
		mController.setShareMedia(doubanContent);

		RenrenShareContent renrenContent = new RenrenShareContent();
		renrenContent.setShareContent(shareContent);
		renrenContent.setTitle(shareTitle);
		renrenContent.setShareImage(shareImg);
		renrenContent.setTargetUrl(hipinUrl);
		mController.setShareMedia(renrenContent);

		mController.openShare(InAppWebViewActivity.this, false);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent gets paired onResume and onPause calls from this activity.
		MobclickAgent.onResume(this);
		}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
 
}
