/*
 * Runs a full-screen lock screen. onCreate checks a stored intro step, lifts the keyguard, builds
 * the views, fills a wallpaper pager and starts a one-second clock thread. Unlock and menu actions
 * arrive as message codes on mHandler, which is handed to the lock view; they finish the activity,
 * open HomeActivity, or show a dialog that leads to other screens. A hint bubble above the clock
 * opens popups that comment, hide, share a screenshot through Umeng or open a web page.
 * Preferences read through UILApplication.cfg choose fullscreen, bubble, danmaku, fonts, colours
 * and the pager transition.
 */
package com.quaterex.starlock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.adapter.MyPagerAdapter;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.entity.Txt;
import com.quaterex.starlock.entity.Wallpaper;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.utils.DateUtils;
import com.quaterex.starlock.utils.DialogHint;
import com.quaterex.starlock.utils.ImageTool;
import com.quaterex.starlock.utils.LoadBackground;
import com.quaterex.starlock.utils.LoadPicture;
import com.quaterex.starlock.utils.LockDialog;
import com.quaterex.starlock.view.JazzyViewPager;
import com.quaterex.starlock.view.StarLockView;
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

import java.util.ArrayList;
import java.util.Date;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.AcFunDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

public class LockScreenActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private EditText lockHint;
	private StarLockView lockView;
	private PopupWindow popup;
	private PopupWindow popup2;
	private View popupView;
	private View popupView2;
	private JazzyViewPager mViewPager;
	private RelativeLayout lockQpLl;
	private RelativeLayout lockMbLl;
	private ImageButton lockQpIb;
	private ImageButton lockMbIb;
	private RelativeLayout lockRlBg;

	/**
	 * Message codes that mHandler treats as requests to show or hide the hint bubble; both are
	 * ignored when the bubble preference is switched off.
	 */
	public static final int HINT_VISIBLE = 6;
	public static final int HINT_INVISIBLE = 7;

	/**
	 * Message codes handled by mHandler: LOCK_RIGHT finishes the lock screen, LOCK_LEFT opens
	 * HomeActivity first, and LOCK_ICON1 shows the LockDialog.
	 */
	public static final int LOCK_RIGHT = 1;
	public static final int LOCK_LEFT = 2;
	public static final int LOCK_ICON1 = 3;
	/**
	 * KEY is the clock-tick code sent by TimeThread to myHandler; REQUESTCODE tags the
	 * LoadImgActivity request so onActivityResult can reload the wallpapers.
	 */
	private static final int KEY = 10;
	private static final int REQUESTCODE = 18;
	private Animation anim;
	private Animation anim2;
	/**
	 * Wallpaper list shared by the pager adapter and the page-selection logging; both index it
	 * modulo its size.
	 */
	private ArrayList<Wallpaper> listWallT = null;
	private static UILApplication app;

	/**
	 * Text and bubble data reloaded from DialogHint on every onResume and read by the hint click
	 * handler and onChakan.
	 */
	private Txt txt;
	private View decorview;
	/**
	 * Static so other activities can reach the lock screen that is currently showing.
	 */
	public static LockScreenActivity instance = null;
	private String bubbletoggle;
	/**
	 * Set once to the application context; onCreate also casts it to UILApplication to fill app.
	 */
	private static Context mContext = null;// 应用程序全局的Context
	private IDanmakuView mDanmakuView;
	private ILoader loader;
	/**
	 * ctime is the wall-clock start of the current danmaku cycle and maxTime its length in
	 * milliseconds; both are set by handlerDanMo and read by the draw callback.
	 */
	private long ctime;
	private long maxTime;

	private TextView mDate;
	private TextView mTime;
	private TextView mWeek;
	private TimeThread timeThread;

	/**
	 * Runs on the main thread, so it can touch views directly. The two hint codes act only when
	 * bubbletoggle is empty or "1", the same rule used in init and onResume.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCK_RIGHT:
				if (HomeActivity.instance != null) {
					HomeActivity.instance.finish();
				}
				if (InitSettingActivity.instance != null) {
					InitSettingActivity.instance.finish();
				}

				getFinish2();

				break;

			case LOCK_LEFT:
				Intent intent = new Intent(mContext, HomeActivity.class);
				startActivity(intent);

				getFinish();

				break;
			case LOCK_ICON1:
				LockDialog.newInstance(LockScreenActivity.this, listener);
				break;
			case HINT_VISIBLE:
				if (TextUtils.isEmpty(bubbletoggle)
						|| bubbletoggle.equals("1")) {
					lockHint.setVisibility(View.VISIBLE);
				}
				break;
			case HINT_INVISIBLE:
				if (TextUtils.isEmpty(bubbletoggle)
						|| bubbletoggle.equals("1")) {
					getOnAnimationEnd();
					lockHint.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	/**
	 * Dialog actions: each of the two choices opens its activity and then closes the lock screen
	 * through getFinish; closing the dialog does nothing here.
	 */
	private LockDialog.DialogClickListener listener = new LockDialog.DialogClickListener() {
		@Override
		public void doPKClick() {
			startActivity(new Intent(mContext, HotListActivity.class));
			getFinish();
		}

		@Override
		public void doTalkClick() {
			startActivity(new Intent(mContext, TalkActivity.class));
			getFinish();
		}

		@Override
		public void doClose() {

		}
	};

	/**
	 * Receives the KEY tick from TimeThread on the main thread and writes the current time, date
	 * and weekday into the three clock views.
	 */
	@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case KEY:
				Date date = new Date();
				mTime.setText(DateUtils.getChangeTimeFormat(date));
				mDate.setText(DateUtils.getChangeDateFormat(date));
				mWeek.setText(DateUtils.getChangeWeekFormat(date));

				break;
			}
		}
	};

	/**
	 * The order of steps matters. The fullscreen request must come before setContentView.
	 * bubbletoggle must be read before init() because init uses it to decide whether the hint is
	 * visible. init() must run before getShowWallpaper and setDateFint, since they use lockRlBg,
	 * the pager and the clock views it looks up. Unless the stored intro value is exactly "4", the
	 * activity finishes at once and none of this runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String intro = UILApplication.cfg.getStringShareData("intro");

		if (!intro.equals("4")) {
			finish();
		} else {

			if (mContext == null) {
				mContext = getApplicationContext();
			}

			// When no wallpapers are cached yet, LoadBackground is started so that a later visit
			// finds a list.
			listWallT = LoadBackground.getWallpaper();
			if (listWallT == null) {
				LoadBackground.start(mContext);
			}

			LoadPicture.start(mContext);

			// Each new instance replaces the last, so the field holds the lock screen shown now.
			instance = this;

			// The keyguard is turned off through KeyguardManager, and the window is flagged to
			// show over the lock and dismiss it. The flag word is assigned outright, so the
			// fullscreen flag set below through setFlags is added on top of it.
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock lock = km.newKeyguardLock(getLocalClassName());
			lock.disableKeyguard();
			Window win = getWindow();
			win.getAttributes().flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

			String toggle = UILApplication.cfg
					.getStringShareData("fullScreenToggle");
			// requestWindowFeature must run before setContentView, so this block has to stay ahead
			// of it. Empty (never set) or any value other than "0" enables fullscreen.
			if (TextUtils.isEmpty(toggle) || !(toggle.equals("0"))) {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			setContentView(R.layout.activity_main);

			if (app == null) {
				app = (UILApplication) mContext;
			}

			bubbletoggle = UILApplication.cfg.getStringShareData("bubbletoggle");

			init();
			getShowWallpaper(getXiaoGuo());

			// 字体与颜色
			setDateFint();

			timeThread = new TimeThread();
			timeThread.start(); // 启动新的线程
			
			// The handler is handed over only after init() has looked up lockView.
			lockView.setMainHandler(mHandler);
			mViewPager.setOnPageChangeListener(this);
		}
	}
	
	/**
	 * Looks up the views and wires their click handlers. Danmaku loading starts here, and the two
	 * popup layouts are inflated once for reuse. bubbletoggle must already be set.
	 */
	private void init() {
		lockMbLl = (RelativeLayout) findViewById(R.id.lock_mb_ll);
		lockMbIb = (ImageButton) findViewById(R.id.lock_mb_ib);
		lockQpLl = (RelativeLayout) findViewById(R.id.lock_qp_ll);
		lockQpIb = (ImageButton) findViewById(R.id.lock_qp_ib);

		mViewPager = (JazzyViewPager) findViewById(R.id.viewpager);
		lockView = (StarLockView) findViewById(R.id.lockview_layout);

		mTime = (TextView) this.findViewById(R.id.mytime);
		mDate = (TextView) this.findViewById(R.id.mydate);
		mWeek = (TextView) this.findViewById(R.id.myweek);

		lockHint = (EditText) findViewById(R.id.lock_hint);

		if (TextUtils.isEmpty(bubbletoggle) || bubbletoggle.equals("1")) {
			lockHint.setVisibility(View.VISIBLE);
		}
		lockHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click result depends on txt. When getTianqi() is -1, the trimmed type
				// decides: empty or "0" shows the first popup, "1" the second, and "2" opens
				// LoadImgActivity for a result; other types do nothing. Any other tianqi value
				// only stops the shake animation.
				if (txt.getTianqi() == -1) {
					String type = txt.getType().trim();
					if (TextUtils.isEmpty(type) || type.equals("0")) {
						showPopup();
					} else {
						if (type.equals("1")) {
							showPopup2();
						} else {
							if (type.equals("2")) {
								Intent intent = new Intent(mContext, LoadImgActivity.class);
								intent.putExtra("ID", UILApplication.cfg.getStringShareData("xid"));
								intent.putExtra("NAME", UILApplication.cfg.getStringShareData("xname"));
								intent.putExtra("SINANAME", UILApplication.cfg.getStringShareData("sinaname"));
								intent.putExtra("FLAG", "lock");

								startActivityForResult(intent, REQUESTCODE);
							}
						}
					}
				} else {
					getOnAnimationEnd();
				}
			}
		});

		lockRlBg = (RelativeLayout) findViewById(R.id.de_lock_hint_rl);
		// Hidden by default; getShowWallpaper shows it and makes it clickable only when there are
		// no wallpapers to page through.
		lockRlBg.setVisibility(View.GONE);
		lockRlBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WallpaperActivity.class);
				startActivity(intent);

			}
		});

		// Two-step guide: tapping the first overlay hides it and shows the second, and tapping the
		// second hides it. Both store "mb" so getShowWallpaper will not show the guide again.
		lockQpIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lockQpLl.setVisibility(View.GONE);
				UILApplication.cfg.storeShareDataWithCommit("mb", "true");
				UILApplication.cfg.commit();

				lockMbLl.setVisibility(View.VISIBLE);
			}
		});
		lockMbIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lockMbLl.setVisibility(View.GONE);
				UILApplication.cfg.storeShareDataWithCommit("mb", "true");
				UILApplication.cfg.commit();
			}
		});

		// 弹幕
		String toggleDanmo = UILApplication.cfg.getStringShareData("danmo");
		// Unlike the bubble setting, an empty value turns danmaku off here. mDanmakuView then
		// stays null, which getDanmaku and getDanmakuViewRelease check for.
		if (!TextUtils.isEmpty(toggleDanmo) && !toggleDanmo.equals("0")) {

			mDanmakuView = (DanmakuSurfaceView) findViewById(R.id.sv_danmaku);
			DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 3.0f);

			createParser("http://www.app-server.example/hkp/json/comments.json");
		}

		popupView = View.inflate(this, R.layout.popuplayout, null);
		popupView2 = View.inflate(this, R.layout.popuplayout2, null);
	}

	/**
	 * The popup is created lazily and reused. The scale animation is rebuilt on every call, and
	 * the old one is cleared first. The popup is placed so it is centred over the hint and sits
	 * above it: with density 2.0, 105 dp gives (int)(210.5) = 210 px and 45 dp gives 90 px. So x =
	 * hint left + half its width - 210, and y = hint top - 90.
	 */
	private void showPopup() {
		if (popup == null) {
			popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popup.setBackgroundDrawable(new ColorDrawable(
					android.R.color.transparent));
		}

		int[] location = new int[2];
		lockHint.getLocationInWindow(location);

		anim = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		popupView.setAnimation(null);
		anim.setDuration(300);
		popupView.setAnimation(anim);

		float scale = getResources().getDisplayMetrics().density;
		int to = (lockHint.getWidth()) / 2;
		popup.showAtLocation(popupView, Gravity.LEFT | Gravity.TOP,
				location[0] + to - (int) (105 * scale + 0.5f), location[1]
						- (int) (45 * scale + 0.5f));
	}

	/**
	 * Same placement and animation as showPopup, applied to the second popup layout.
	 */
	private void showPopup2() {
		if (popup2 == null) {
			popup2 = new PopupWindow(popupView2, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popup2.setBackgroundDrawable(new ColorDrawable(
					android.R.color.transparent));
		}

		int[] location = new int[2];
		lockHint.getLocationInWindow(location);

		anim2 = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		popupView2.setAnimation(null);
		anim2.setDuration(300);
		popupView2.setAnimation(anim2);

		float scale = getResources().getDisplayMetrics().density;
		int to = (lockHint.getWidth()) / 2;
		popup2.showAtLocation(popupView2, Gravity.LEFT | Gravity.TOP,
				location[0] + to - (int) (105 * scale + 0.5f), location[1]
						- (int) (45 * scale + 0.5f));
	}

	/**
	 * Hides the hint and the first popup, then opens InforSendActivity; the second popup is left
	 * as it is.
	 */
	public void onComment(View v) {
		lockHint.setVisibility(View.GONE);

		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}

		startActivity(new Intent(mContext, InforSendActivity.class));
	}

	/**
	 * Hides the hint and dismisses whichever popups are showing; the isShowing checks make
	 * repeated calls harmless.
	 */
	public void onHide(View v) {
		lockHint.setVisibility(View.GONE);

		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		
		if (popup2 != null && popup2.isShowing()) {
			popup2.dismiss();
		}
	}

	/**
	 * Dismisses the popups before the screenshot is taken in getandSaveCurrentImage.
	 */
	public void onShare(View v) {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		if (popup2 != null && popup2.isShowing()) {
			popup2.dismiss();
		}

		getandSaveCurrentImage();
	}

	/**
	 * Opens the web view with the URL and id from the current txt, so txt must have been loaded by
	 * onResume.
	 */
	public void onChakan(View v) {
		if (popup2 != null && popup2.isShowing()) {
			popup2.dismiss();
		}

		Intent intent = new Intent(mContext, InAppWebViewActivity.class);
		intent.putExtra("openUrl", txt.getUrl());
		intent.putExtra("id", txt.getId());
		startActivity(intent);
		
		overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
	}

	// 生成图片
	private void getandSaveCurrentImage() {
		// Turning the cache off first makes the decor view rebuild its drawing cache, so the
		// bitmap reflects the screen as it is now. The decor view is kept in a field so the next
		// call can reset it.
		if (decorview != null) {
			decorview.setDrawingCacheEnabled(false);
		}
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();

		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		decorview = getWindow().getDecorView();
		decorview.setDrawingCacheEnabled(true);
		Bitmap bmp = decorview.getDrawingCache();

		String hipinUrl = "http://www.app-server.example";
		String shareTitle = "偶像私语";
		String shareContent = "我分享了来自追星神器“偶像私语”的绝美偶像锁屏，珍贵高清壁纸仅此一家，还有更多独具匠心的暖心暖语，醉了醉了！ "
				+ hipinUrl
				+ " ";

		// 截图
		UMImage localImage = new UMImage(mContext, bmp);

		getShareContent(shareTitle, shareContent, localImage, hipinUrl);

	}

	/**
	 * Gives the same title, text, image and target URL to eight platform share contents, registers
	 * each with mController, and then opens the share panel.
	 */
	private void getShareContent(String shareTitle, String shareContent,
			UMImage localImage, String hipinUrl) {

		// 微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareContent(shareContent);
		weixinContent.setTargetUrl(hipinUrl);
		weixinContent.setShareImage(localImage);
		mController.setShareMedia(weixinContent);

		// 朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareImage(localImage);
		circleMedia.setTargetUrl(hipinUrl);
		mController.setShareMedia(circleMedia);

		// QZone
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTargetUrl(hipinUrl);
		qzone.setTitle(shareTitle);
		qzone.setShareImage(localImage);
		mController.setShareMedia(qzone);

		// QQ
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setShareImage(localImage);
		qqShareContent.setTargetUrl(hipinUrl);
		mController.setShareMedia(qqShareContent);

		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setTitle(shareTitle);
		tencent.setShareContent(shareContent);
		tencent.setShareImage(localImage);
		tencent.setTargetUrl(hipinUrl);
		mController.setShareMedia(tencent);

		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(shareContent);
		sinaContent.setTitle(shareTitle);
		sinaContent.setShareImage(localImage);
		sinaContent.setTargetUrl(hipinUrl);
		mController.setShareMedia(sinaContent);

		// douban
		DoubanShareContent doubanContent = new DoubanShareContent();
		doubanContent.setShareContent(shareContent);
		doubanContent.setTitle(shareTitle);
		doubanContent.setShareImage(localImage);
		doubanContent.setTargetUrl(hipinUrl);
		mController.setShareMedia(doubanContent);

		// renren
		RenrenShareContent renrenContent = new RenrenShareContent();
		renrenContent.setShareContent(shareContent);
		renrenContent.setTitle(shareTitle);
		renrenContent.setShareImage(localImage);
		renrenContent.setTargetUrl(hipinUrl);
		mController.setShareMedia(renrenContent);

		// 打开社会化分享面板
		mController.openShare(this, false);

	}

	/**
	 * Dismisses the popups when the activity pauses; the MobclickAgent call pairs with the one in
	 * onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		
		if (popup2 != null && popup2.isShowing()) {
			popup2.dismiss();
		}

		// 友盟
		MobclickAgent.onPause(this);
	}

	/**
	 * The hint text and background are refreshed on every resume. When getTianqi() is -1, the
	 * bubble style comes from the "bubble" preference and the shake is stopped; otherwise the
	 * style comes from the tianqi value and the shake starts. The centre picture is reloaded each
	 * time.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (TextUtils.isEmpty(bubbletoggle) || bubbletoggle.equals("1")) {
			lockHint.setVisibility(View.VISIBLE);
			txt = DialogHint.getTxtCtn(mContext);
			lockHint.setText(txt.getTxt());

			if (txt.getTianqi() == -1) {
				setMsgBg(lockHint);

				getOnAnimationEnd();
			} else {
				setMsgBg2(lockHint, txt.getTianqi());

				onAnimationStart();
			}
		}

		setPicture();

		// 友盟
		MobclickAgent.onResume(this);
	}

	/**
	 * Releases danmaku and starts DialogHint before finishing. overridePendingTransition must
	 * follow finish() to apply the exit animation.
	 */
	private void getFinish() {
		getDanmakuViewRelease();

		DialogHint.start(mContext);

		this.finish();
		overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
	}

	/**
	 * Same as getFinish, but with the second pair of transition animations, used for the
	 * LOCK_RIGHT path.
	 */
	private void getFinish2() {
		getDanmakuViewRelease();

		DialogHint.start(mContext);

		this.finish();
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}

	/**
	 * Left empty, so the back key does not close the lock screen.
	 */
	@Override
	public void onBackPressed() {

	}

	// 屏蔽home键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the home key code when it reaches this activity; all other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When skp is empty or "skp", the downloaded wallpapers fill the pager with the given
	 * transition effect. Otherwise three bundled drawables are shown through MyPagerAdapter. An
	 * empty list shows the clickable wallpaper prompt and returns early, which also skips the
	 * guide check at the end.
	 */
	private void getShowWallpaper(JazzyViewPager.TransitionEffect effect) {
		String skp = UILApplication.cfg.getStringShareData("skp");

		if (listWallT == null) {
			listWallT = LoadBackground.getWallpaper();
		}

		if (TextUtils.isEmpty(skp) || skp.equals("skp")) {

			if (listWallT == null || listWallT.size() == 0) {
				lockRlBg.setClickable(true);

				lockRlBg.setVisibility(View.VISIBLE);

				return;
			}

			lockRlBg.setClickable(false);

			mViewPager.setTransitionEffect(effect);
			mViewPager.setAdapter(new mJazzyPagerAdapter(listWallT, mContext));
			mViewPager.setPageMargin(20);

		} else {
			ArrayList<View> list = new ArrayList<View>();
			// Fixed images used when the preference selects bundled pictures instead of the
			// downloaded list.
			int[] img = { R.drawable.ggg1, R.drawable.ggg2, R.drawable.ggg3 };
			for (int i = 0; i < img.length; i++) {
				ImageView iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(img[i]);
				list.add(iv);
			}
			MyPagerAdapter adapter = new MyPagerAdapter(list);
			mViewPager.setAdapter(adapter);

		}

		// The first guide overlay is shown only until one of the guide buttons has stored "mb".
		String mb = UILApplication.cfg.getStringShareData("mb");
		if (TextUtils.isEmpty(mb)) {
			lockQpLl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		getOnPageSelected(arg0);
	}

	/**
	 * Uses the same modulo mapping as the adapter. With 3 wallpapers, page 7 maps to item 1. A
	 * wallpaper with a non-null adid triggers one MyTask log request each time its page is
	 * selected.
	 */
	private void getOnPageSelected(int arg0) {

		if (listWallT != null && listWallT.size() > 0) {

			Wallpaper curentItem = listWallT.get(arg0 % listWallT.size());
			String adid = curentItem.getAdid();
			if (adid != null) {
				new MyTask().execute(adid);
			}
		}
	}

	/**
	 * Posts one display log, containing uuid, adid, channel and version code, off the main thread;
	 * a JSONException is printed and the request is dropped.
	 */
	private class MyTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... result) {
			JSONObject json = new JSONObject();

			try {
				json.put("uuid", UILApplication.uuid);
				json.put("adid", result[0]);
				json.put("channelid", UILApplication.channelid);
				json.put("versioncode",
						MobInfoManagement.getVersionCode(mContext));

				MobInfoManagement.submitJSONData(json, "http://www.app-server.example:8088/lockscreenshowad_log.jsp");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Falls back to the main_circle drawable when the picture file does not decode or when
	 * anything in the lookup throws.
	 */
	private void setPicture() {
		try {
			String pictureName = LoadPicture.getPicture();
			Bitmap bmp = ImageTool.getImage(Constant.PICTUREPATH
					+ pictureName);
			if (bmp != null) {
				lockView.getPictureIv().setImageBitmap(bmp);
			} else {
				lockView.getPictureIv().setImageResource(R.drawable.main_circle);
			}
		} catch (Exception e) {
			lockView.getPictureIv().setImageResource(R.drawable.main_circle);
		}

	}

	/**
	 * Maps the stored bubble index 0 to 14 onto mmsg_bg_0 to mmsg_bg_14, with 0 as the default;
	 * any other value leaves the current background.
	 */
	private void setMsgBg(EditText et) {
		int id = UILApplication.cfg.getIntShareData("bubble", 0);

		switch (id) {
		case 0:
			et.setBackgroundResource(R.drawable.mmsg_bg_0);
			break;
		case 1:
			et.setBackgroundResource(R.drawable.mmsg_bg_1);
			break;
		case 2:
			et.setBackgroundResource(R.drawable.mmsg_bg_2);
			break;
		case 3:
			et.setBackgroundResource(R.drawable.mmsg_bg_3);
			break;
		case 4:
			et.setBackgroundResource(R.drawable.mmsg_bg_4);
			break;
		case 5:
			et.setBackgroundResource(R.drawable.mmsg_bg_5);
			break;
		case 6:
			et.setBackgroundResource(R.drawable.mmsg_bg_6);
			break;
		case 7:
			et.setBackgroundResource(R.drawable.mmsg_bg_7);
			break;
		case 8:
			et.setBackgroundResource(R.drawable.mmsg_bg_8);
			break;
		case 9:
			et.setBackgroundResource(R.drawable.mmsg_bg_9);
			break;
		case 10:
			et.setBackgroundResource(R.drawable.mmsg_bg_10);
			break;
		case 11:
			et.setBackgroundResource(R.drawable.mmsg_bg_11);
			break;
		case 12:
			et.setBackgroundResource(R.drawable.mmsg_bg_12);
			break;
		case 13:
			et.setBackgroundResource(R.drawable.mmsg_bg_13);
			break;
		case 14:
			et.setBackgroundResource(R.drawable.mmsg_bg_14);
			break;

		}
	}

	/**
	 * Maps tianqi values 1 to 10 onto t_1 to t_10; other values leave the current background.
	 */
	private void setMsgBg2(EditText et, int id) {

		switch (id) {
		case 1:
			et.setBackgroundResource(R.drawable.t_1);
			break;
		case 2:
			et.setBackgroundResource(R.drawable.t_2);
			break;
		case 3:
			et.setBackgroundResource(R.drawable.t_3);
			break;
		case 4:
			et.setBackgroundResource(R.drawable.t_4);
			break;
		case 5:
			et.setBackgroundResource(R.drawable.t_5);
			break;
		case 6:
			et.setBackgroundResource(R.drawable.t_6);
			break;
		case 7:
			et.setBackgroundResource(R.drawable.t_7);
			break;
		case 8:
			et.setBackgroundResource(R.drawable.t_8);
			break;
		case 9:
			et.setBackgroundResource(R.drawable.t_9);
			break;
		case 10:
			et.setBackgroundResource(R.drawable.t_10);
			break;
		}
	}

	/**
	 * Only a successful return from the LoadImgActivity request reloads the wallpaper list and
	 * rebuilds the pager.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
			listWallT = LoadBackground.getWallpaper();
			getShowWallpaper(getXiaoGuo());
		}
	}

	/**
	 * Pages downloaded wallpapers endlessly. Positions wrap with position % list.size(), so the
	 * list must not be empty, which getShowWallpaper ensures before installing this adapter.
	 */
	private class mJazzyPagerAdapter extends PagerAdapter {
		private ArrayList<Wallpaper> list;
		private LayoutInflater mInflater;

		public mJazzyPagerAdapter(ArrayList<Wallpaper> list, Context context) {
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * A count of Integer.MAX_VALUE lets the user keep swiping; instantiateItem wraps each
		 * position back into the list.
		 */
		@Override
		public int getCount() {
			// 无限循环
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated anew and its image is decoded from the wallpaper directory;
			// the view is registered with the JazzyViewPager under its raw position.
			View view = mInflater.inflate(R.layout.fragment_layout, null);

			ImageView iv = (ImageView) view.findViewById(R.id.iv);

			String wallTPath = list.get(position % list.size()).getImgname();
			iv.setImageBitmap(ImageTool.getImage(Constant.WALLPAPERPATH
					+ wallTPath));

			((ViewPager) container).addView(view);

			mViewPager.setObjectForPosition(view, position);

			return view;
		}
	}

	// 获取现在pager转动效果
	private JazzyViewPager.TransitionEffect getXiaoGuo() {
		// Reads the stored effect index and maps it to a TransitionEffect. A failed read leaves 0.
		// Index 4 and unknown values fall to Standard; for example, 4 gives Standard and 5 gives
		// ZoomIn.
		int xg = 0;

		try {
			xg = UILApplication.cfg.getIntShareData("xiaoguo", 0);
		} catch (Exception e) {
		}

		JazzyViewPager.TransitionEffect effect;
		switch (xg) {
		case 0:
			effect = JazzyViewPager.TransitionEffect.Standard;
			break;
		case 1:
			effect = JazzyViewPager.TransitionEffect.Tablet;
			break;
		case 2:
			effect = JazzyViewPager.TransitionEffect.CubeOut;
			break;
		case 3:
			effect = JazzyViewPager.TransitionEffect.FlipHorizontal;
			break;
		case 5:
			effect = JazzyViewPager.TransitionEffect.ZoomIn;
			break;
		case 6:
			effect = JazzyViewPager.TransitionEffect.RotateUp;
			break;
		case 7:
			effect = JazzyViewPager.TransitionEffect.RotateDown;
			break;
		case 8:
			effect = JazzyViewPager.TransitionEffect.Accordion;
			break;
		default:
			effect = JazzyViewPager.TransitionEffect.Standard;
			break;
		}

		return effect;
	}

	// 字体
	private void setDateFint() {
		// 字体
		int selePos = UILApplication.cfg.getIntShareData("fintstylepos", 0);

		// 颜色
		int fintColor = UILApplication.cfg.getIntShareData("fintcolorpos", 0);
		// A stored colour of 0 is treated as unset and keeps the colours from the layout; the
		// typeface is applied separately below.
		if (fintColor != 0) {
			getFintColor(fintColor);
		}

		setFintswitch(selePos);
	}

	/**
	 * Maps font positions 0 to 13 onto files under the fonts asset folder; other positions keep
	 * the layout typeface.
	 */
	private void setFintswitch(int pos) {
		switch (pos) {
		case 0:
			setFintStyle("Futured.TTF");
			break;
		case 1:
			setFintStyle("MINIS___.TTF");
			break;
		case 2:
			setFintStyle("BYTE.TTF");
			break;
		case 3:
			setFintStyle("modgrat.ttf");
			break;
		case 4:
			setFintStyle("finalnew.ttf");
			break;
		case 5:
			setFintStyle("kingrich.ttf");
			break;
		case 6:
			setFintStyle("DENMARK.TTF");
			break;
		case 7:
			setFintStyle("MARKET.TTF");
			break;
		case 8:
			setFintStyle("mnkchunk.ttf");
			break;
		case 9:
			setFintStyle("OVERLOAD.TTF");
			break;
		case 10:
			setFintStyle("SCRIBBLE.TTF");
			break;
		case 11:
			setFintStyle("SLICKER.TTF");
			break;
		case 12:
			setFintStyle("ARCHITXT.TTF");
			break;
		case 13:
			setFintStyle("JESTER.TTF");
			break;
		}
	}

	/**
	 * Loads the asset font once and applies it to the time, date and weekday views together.
	 */
	private void setFintStyle(String fintFileName) {
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/"
				+ fintFileName);
		mTime.setTypeface(typeFace);
		mDate.setTypeface(typeFace);
		mWeek.setTypeface(typeFace);
	}

	/**
	 * Applies the stored colour value to all three clock views.
	 */
	private void getFintColor(int color) {
		mTime.setTextColor(color);
		mDate.setTextColor(color);
		mWeek.setTextColor(color);
	}

	/**
	 * Posts KEY every 1000 ms until onDestroy interrupts it.
	 */
	private class TimeThread extends Thread {
		@Override
		public void run() {
			// The first tick arrives one second after start, so the clock shows the layout text
			// until then. An interrupt during sleep ends the loop. An interrupt that arrives
			// between sleeps leaves the flag set, so the next sleep throws at once and the thread
			// also ends.
			do {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = KEY;
					myHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					return;
				}
			} while (true);
		}
	}

	// 开始抖动
	private void onAnimationStart() {		
        // Starts the shake animation on the hint; getOnAnimationEnd stops it by detaching the
        // animation.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);  //加载动画资源文件  
        lockHint.startAnimation(animation);  
	}
	
	// 结束抖动
	private void getOnAnimationEnd() {
		lockHint.setAnimation(null);
	}
	
	// 读取弹幕内容
	@SuppressLint("HandlerLeak")
	protected Handler handlerDanMo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When message 291 arrives, msg.obj is read as a Long and 8500 is added to give the
			// cycle length. For example, 20000 becomes 28500 ms. The clock starts now, the parser
			// loads the loader's data source, and getDanmaku prepares the view.
			if (msg.what == 291) {
				maxTime = (Long) msg.obj;
				maxTime += 8500;

				ctime = System.currentTimeMillis();

				AcFunDanmakuParser parser = new AcFunDanmakuParser();
				IDataSource<?> dataSource = loader.getDataSource();
				parser.load(dataSource);

				getDanmaku(parser);
			}
		};
	};
	
	/**
	 * Creates an AcFun-format loader and hands it handlerDanMo; an IllegalDataException is only
	 * printed.
	 */
	private void createParser(String uri) {
		loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);
		try {
			loader.load(uri, handlerDanMo);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Once the view is prepared it starts playing. On each timer update, if more than maxTime ms
	 * have passed since ctime, ctime restarts and the view is resumed; with maxTime 28500 this
	 * happens about every 28.5 s.
	 */
	private void getDanmaku(AcFunDanmakuParser parser) {
		if (mDanmakuView != null) {
			mDanmakuView.setCallback(new DrawHandler.Callback() {
				@Override
				public void updateTimer(DanmakuTimer timer) {
					long ntime = System.currentTimeMillis();
					if (ntime - ctime > maxTime) {
						ctime = System.currentTimeMillis();

						mDanmakuView.resume();
					}
				}

				@Override
				public void prepared() {
					// 准备
					mDanmakuView.start();
				}
			});
			mDanmakuView.prepare(parser);
			mDanmakuView.showFPS(false);
			mDanmakuView.enableDanmakuDrawingCache(true);
		}
	}
	
	/**
	 * Releases danmaku and interrupts the clock thread before the superclass teardown, so no tick
	 * is posted to a destroyed screen after its sleep ends.
	 */
	@Override
	protected void onDestroy() {

		getDanmakuViewRelease();
		if (timeThread != null) {
			timeThread.interrupt();
		}

		super.onDestroy();
	}

	/**
	 * Shared by both finish paths and onDestroy; it does nothing when danmaku was never enabled.
	 */
	private void getDanmakuViewRelease() {
		// 资源释放
		if (mDanmakuView != null) {
			mDanmakuView.release();
		}
	}

}
