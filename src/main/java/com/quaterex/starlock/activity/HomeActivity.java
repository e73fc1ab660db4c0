/*
 * Hosts the main screen: a DragLayout whose left menu slides over a main area holding one of three
 * cached fragments, with a notice bell and a forum link. The DragLayout callbacks swap the menu
 * icon and drive the scale, slide, fade and colour effects as the drag percent changes. Menu taps
 * reach onClick, which swaps the shown fragment and closes the drawer. An upgrade check runs on a
 * worker thread and reports back through the shared handler, whose dialog can start the update
 * service with the reported URL.
 */
package com.quaterex.starlock.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.service.UpdateService;
import com.quaterex.starlock.user.fragment.GongnengFragment;
import com.quaterex.starlock.user.fragment.GuanyuFragment;
import com.quaterex.starlock.user.fragment.OuxiangFragment;
import com.quaterex.starlock.utils.CheckVersion;
import com.quaterex.starlock.utils.DialogUtil;
import com.quaterex.starlock.utils.DialogUtil.DialogClickListener;
import com.quaterex.starlock.utils.LoadBackground;
import com.quaterex.starlock.utils.LoadPicture;
import com.quaterex.starlock.view.DragLayout;
import com.quaterex.starlock.view.DragLayout.DragListener;
import com.quaterex.starlock.view.DragLayout.Status;
import com.nineoldandroids.view.ViewHelper;

public class HomeActivity extends FragmentActivity {
	/**
	 * Static, so it outlives instances: getExit sets it true so a pending upgrade message is
	 * ignored, and each onCreate resets it to false.
	 */
	private static boolean isBack = false;
	public static HomeActivity instance = null;
	private Context mContext;
	private DragLayout dl;
	private ImageButton menuIcon;
	private TextView titleTv;
	// 关于
	private static final int POS_GUANYU = 3;
	// 功能
	private static final int POS_GONGNENG = 2;
	// 偶像
	private static final int POS_OUXIANG = 1;
	/**
	 * Always the fragment last passed to supportFragmentManager; it must be set before that call.
	 */
	private Fragment mContent;// 当前切换的Fragment。
	/**
	 * Keyed by the POS_ constants so each fragment is created at most once and reused on later
	 * switches.
	 */
	private SparseArray<Fragment> mContentFragments;// 存放切换的Fragment。
	/**
	 * The POS_ value of the fragment now shown; onClick compares against it to skip replacing the
	 * fragment already on screen.
	 */
	private int pos;
	private ImageButton labaIcon;
	private AnimationDrawable anim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mContext = this.getApplicationContext();
		isBack = false;
		instance = this;
		init();
	
		// Skipped while an update download is running, so no second upgrade prompt appears. The
		// delay lets the layout finish before the drawer opens.
		if(!UpdateService.downloading){
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					checkUpgrade();
					dl.open();
				}
				
			}, 500);
		}
	
	}

	private void init() {
		dl = (DragLayout) findViewById(R.id.home_dl);
		menuIcon = (ImageButton) findViewById(R.id.home_menu_icon_btn);
		titleTv=(TextView) findViewById(R.id.home_title_tv);
		labaIcon=(ImageButton) findViewById(R.id.home_menu_icon_laba);
		dl.setDragListener(new DragListener() {
			@Override
			public void onOpen() {
				menuIcon.setImageResource(R.drawable.home_menu_back);
			}

			@Override
			public void onClose() {
				menuIcon.setImageResource(R.drawable.home_menu_icon);
			}

			@Override
			public void onDrag(float percent) {
				animate(percent);
			}
		});

		menuIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.open();
			}
		});
		
		//点击进入资讯界面
		labaIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, NoticeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			}
		});

		// 按钮shake
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.home_menu_shake);
		menuIcon.startAnimation(shake);
		
		// Starts on the OUXIANG fragment; pos must match what is committed here or the first menu
		// tap could re-commit the same fragment.
		mContentFragments = new SparseArray<Fragment>();
		mContent = new OuxiangFragment();
		mContentFragments.put(POS_OUXIANG, mContent);
		supportFragmentManager();
		pos = POS_OUXIANG;
		
		
		// Posts the app JSON to the server off the UI thread: "1" swaps the bell for an animated
		// drawable and starts it, "0" sets the static icon, and null or any other reply leaves the
		// icon as it is.
		new AsyncTask<Void, Void, String>(){
			@Override
			protected String doInBackground(Void... params) {
				return MobInfoManagement.submitJSONData(UILApplication.json, "http://www.app-server.example/hkp/hdtongzhi.jsp");
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(result!=null){
					if(result.equals("1")){
						labaIcon.setImageResource(R.drawable.laba_anim);
						anim = (AnimationDrawable) labaIcon.getDrawable();
						anim.start();
					}
				if(result.equals("0")){
					labaIcon.setImageResource(R.drawable.laba_icon_n);
				}
				}
			
			}
		}.execute();
	}

	// 实现动画效果
	private void animate(float percent) {
		// Maps drag percent 0 (closed) to 1 (open). At 0 the main area is full size and the menu
		// is half size, invisible and shifted left by its width / 2.2 (-200 px for a 440 px menu).
		// At 1 the main area is 0.85 scale and the menu is at full size, fully opaque and
		// unshifted.
		ViewGroup vg_left = dl.getVg_left();
		ViewGroup vg_main = dl.getVg_main();

		float left_s = 1 - 0.15f * percent;
		ViewHelper.setScaleX(vg_main, left_s);
		ViewHelper.setScaleY(vg_main, left_s);

		// 偏移量
		float left_t = -vg_left.getWidth() / 2.2f + vg_left.getWidth() / 2.2f * percent;
		ViewHelper.setTranslationX(vg_left, left_t);

		// Scale
		left_s = 0.5f + 0.5f * percent;
		ViewHelper.setScaleX(vg_left, left_s);
		ViewHelper.setScaleY(vg_left, left_s);

		// Alpha
		ViewHelper.setAlpha(vg_left, percent);

		// 背景颜色变换
		int c = (Integer) evaluate(percent, Color.parseColor("#ff000000"), Color.parseColor("#00000000"));
		dl.getBackground().setColorFilter(c, Mode.SRC_OVER);
	}

	/**
	 * Interpolates each 8-bit ARGB channel separately, since interpolating the packed int would
	 * carry between channels. Example: fraction 0.5 from 0xff000000 to 0x00000000 gives alpha 255
	 * + (int)(-127.5) = 128, so 0x80000000.
	 */
	private Object evaluate(float fraction, Object startValue, Object endValue) {

		int startInt = (Integer) startValue;
		int startA = (startInt >> 24) & 0xff;
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB = startInt & 0xff;

		int endInt = (Integer) endValue;
		int endA = (endInt >> 24) & 0xff;
		int endR = (endInt >> 16) & 0xff;
		int endG = (endInt >> 8) & 0xff;
		int endB = endInt & 0xff;

		return (int) ((startA + (int) (fraction * (endA - startA))) << 24) | (int) ((startR + (int) (fraction * (endR - startR))) << 16)
				| (int) ((startG + (int) (fraction * (endG - startG))) << 8) | (int) ((startB + (int) (fraction * (endB - startB))));
	}

	/**
	 * Left empty so the default back handling never finishes this activity; back is handled only
	 * in onKeyDown.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Starts the image loaders, then relaunches this activity and finishes the current one instead
	 * of leaving the app.
	 */
	private void getExit() {
		LoadBackground.start(mContext);
		LoadPicture.start(mContext);
		isBack = true;
		Intent intent = new Intent(mContext, HomeActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 注册捕获back按钮监听
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press only closes an open drawer; getExit runs only when it is
			// already closed.
			if (dl.getStatus() != Status.Close) {
				dl.close();
			} else {
				getExit();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one item so an options menu exists and the menu key reaches onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (dl.getStatus() == Status.Close) {
			dl.open();
		} else {
			dl.close();
		}
		// Returning false keeps the menu from showing, so the menu key only toggles the drawer.
		return false;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case CheckVersion.MESSAGE_UPGRADE:
				// CheckVersion sends the download URL in obj; it is kept here for the positive
				// dialog button to pass on.
				upgradeUrl = (String) msg.obj;
				if (!isBack) {
					DialogUtil.newInstance(HomeActivity.this, "版本升级", "发现新的版本，您需要升级吗?", mupgradeClickListener,true);
				}
				break;
			}
		}
	};
	private String upgradeUrl=null;

	private void supportFragmentManager() {
		getSupportFragmentManager().beginTransaction().replace(R.id.home_framelayout, mContent).commit();
	}

	/**
	 * Each menu entry fetches its fragment from the cache or creates and caches it, then commits
	 * it and updates pos and the title. Re-selecting the current entry only closes the drawer.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_menu_ouxiang_ll:
			if (pos != POS_OUXIANG) {
				mContent = mContentFragments.get(POS_OUXIANG);
				if (mContent == null) {
					mContent = new OuxiangFragment();
					mContentFragments.put(POS_OUXIANG, mContent);
				}
				supportFragmentManager();
				pos = POS_OUXIANG;
				titleTv.setText("偶像管理");
			}
			if (dl.getStatus() != Status.Close) {
				dl.close();
			}
			break;
		case R.id.home_menu_gongneng_ll:
			if (pos != POS_GONGNENG) {
				mContent = mContentFragments.get(POS_GONGNENG);
				if (mContent == null) {
					mContent = new GongnengFragment();
					mContentFragments.put(POS_GONGNENG, mContent);
				}
				supportFragmentManager();
				pos = POS_GONGNENG;
				titleTv.setText("功能设置");
			}
			if (dl.getStatus() != Status.Close) {
				dl.close();
			}
			break;
		case R.id.home_menu_guanyu_ll:
			if (pos != POS_GUANYU) {
				mContent = mContentFragments.get(POS_GUANYU);
				if (mContent == null) {
					mContent = new GuanyuFragment();
					mContentFragments.put(POS_GUANYU, mContent);
				}
				supportFragmentManager();
				pos = POS_GUANYU;
				titleTv.setText("关于");
			}
			if (dl.getStatus() != Status.Close) {
				dl.close();
			}
			break;
		case R.id.home_wvshequ:
			Intent forumWebIntent = new Intent(mContext, ForumWebActivity.class);
			startActivity(forumWebIntent);
			overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		default:
			break;
		}
	};

	private void checkUpgrade() {
		new Thread() {
			@Override
			public void run() {
				// Runs on a new thread and gets the handler so its result is delivered back on the
				// UI thread.
				CheckVersion.getCheckVersion(mContext,handler);
			}
		}.start();
	}
	private DialogClickListener mupgradeClickListener = new DialogClickListener() {
		@Override
		public void doPositiveClick() {
			// Starts the update service by its action string, passing the URL saved from the
			// upgrade message.
			Intent intent=new Intent(US);
			intent.putExtra("url", upgradeUrl);
			startService(intent);
		}

		@Override
		public void doNegativeClick() {
		}

	};
	/**
	 * Action strings for implicit service intents; US is also used by InAppWebViewActivity to hand
	 * off APK downloads.
	 */
	public static final String US="com.quaterex.starlock.service.UpdateService";
	public static final String DIS="com.quaterex.starlock.service.DownIconService";
	public static final String LSS="com.quaterex.starlock.service.LockScreenService";
	public static final String DWS="com.quaterex.starlock.service.DownWallpaperService";

}
