/*
 * Shows a full-screen overlay window that replaces the system lock screen with a wallpaper pager,
 * a clock, a hint bubble and a sliding drawer holding a four-digit keypad. createSmallWindow must
 * run first: it stores the context, inflates and wires the views, reads the saved settings and
 * adds the window. lockView reports taps through mHandler, which either opens the keypad drawer or
 * removes the window when no password is set. Digits gather in mSBuffer until four are entered and
 * compared with pw. The static id, set before the drawer opens, decides which activity
 * removeSmallWindow starts as it closes the overlay.
 */
package com.quaterex.starlock.utils;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.activity.InAppWebViewActivity;
import com.quaterex.starlock.activity.LoadImgActivity;
import com.quaterex.starlock.adapter.MyPagerAdapter;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.entity.Txt;
import com.quaterex.starlock.entity.Wallpaper;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.view.JazzyViewPager;
import com.quaterex.starlock.view.JazzyViewPager.TransitionEffect;
import com.quaterex.starlock.view.MultiDirectionSlidingDrawer;
import com.quaterex.starlock.view.MultiDirectionSlidingDrawer.OnDrawerCloseListener;
import com.quaterex.starlock.view.MultiDirectionSlidingDrawer.OnDrawerOpenListener;
import com.quaterex.starlock.view.MultiDirectionSlidingDrawer.OnDrawerScrollListener;
import com.quaterex.starlock.view.RoundImageView2;
import com.quaterex.starlock.view.StarLockView2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class MyWindowManager implements OnDrawerOpenListener,
		OnDrawerCloseListener, OnDrawerScrollListener, OnClickListener,
		OnPageChangeListener {
	/**
	 * Message code that TimeThread posts once a second so myHandler refreshes the clock fields.
	 */
	private static final int KEY = 10;
	/**
	 * HINT_VISIBLE, HINT_INVISIBLE and LOCK_ICON1 are the message codes mHandler handles; mHandler
	 * is passed to lockView in createSmallWindow.
	 */
	public static final int HINT_VISIBLE = 6;
	public static final int HINT_INVISIBLE = 7;
	public static final int LOCK_ICON1 = 1;
	private WindowManager mWindowManager;
	private LayoutParams smallWindowParams;
	private Context mContext;
	private View view;
	/**
	 * Expected four-digit password; it stays empty when "plock" disables it, and an empty value
	 * means the overlay unlocks without the keypad.
	 */
	private String pw = "";
	/**
	 * Static, so it is shared by all instances: 0 unlocks only, 1 starts the web activity and 2
	 * starts the image activity when removeSmallWindow runs.
	 */
	public static int id = 0;
	/**
	 * Read once in createSmallWindow and checked by setTxt and mHandler: empty or "1" means the
	 * hint bubble is shown.
	 */
	private String bubbletoggle;
	private MultiDirectionSlidingDrawer mdsd;
	private StarLockView2 lockView;
	private Button drawerAbove;
	private EditText lockHint;
	/**
	 * Image views behind the keypad digits; setRiv fills them from per-key files or a shared
	 * picture.
	 */
	private RoundImageView2 riv0, riv1, riv2, riv3, riv4, riv5, riv6, riv7,
			riv8, riv9;
	private TextView tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9;
	/**
	 * Digits typed so far; input clears it after four wrong digits, and del trims one digit at a
	 * time.
	 */
	private StringBuffer mSBuffer;
	private TextView xfHint;
	private LinearLayout xfLl;
	private ImageView xfIv1, xfIv2, xfIv3, xfIv4;
	private TextView mTime, mDate, mWeek;
	/**
	 * Wallpapers are loaded only on the first call of getShowWallpaper and then reused.
	 */
	private ArrayList<Wallpaper> listWallT = null;
	private JazzyViewPager mViewPager;
	private Txt txt;

	/**
	 * A no-argument Handler is bound to the looper of the thread that builds this object, so the
	 * clock text is set on that thread even though TimeThread sends the message.
	 */
	@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
	@SuppressWarnings("deprecation")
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
	 * The steps run in a fixed order: init must find the views before anything sets them, and
	 * bubbletoggle must be read before setTxt uses it. The layout params are built only on the
	 * first call and are reused after that.
	 */
	public void createSmallWindow(final Context context) {
		mContext = context;
		KeyguardManager mKeyGuardManager = (KeyguardManager) mContext
				.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardLock mKeyguardLock = mKeyGuardManager
				.newKeyguardLock("activity.MyWindowManager");
		mKeyguardLock.disableKeyguard(); // 关闭键盘锁
		// Resets any jump chosen on an earlier showing, so a plain unlock starts no activity.
		id = 0;
		WindowManager windowManager = getWindowManager(mContext);
		view = LayoutInflater.from(mContext).inflate(R.layout.xuanfu_layout,
				null);
		init();
		mSBuffer = new StringBuffer();
		getShowWallpaper(getXiaoGuo());
		setDateFint();
		// The clock thread keeps running while view is non-null. removeSmallWindow sets view to
		// null, which ends the loop within about a second.
		new TimeThread().start();
		bubbletoggle = UILApplication.cfg.getStringShareData("bubbletoggle");
		setPicture();
		setTxt();
		// An empty or "1" plock value turns the password on. Any other value leaves pw as it is,
		// which starts out empty.
		String plock = UILApplication.cfg.getStringShareData("plock");
		if (TextUtils.isEmpty(plock) || plock.equals("1")) {
			pw = UILApplication.cfg.getStringShareData("pass");
		}
		setRiv();
		// From here on, lockView events reach mHandler, which needs pw, mdsd and lockHint to be
		// set already.
		lockView.setMainHandler(mHandler);
		// With no password the drawer is never needed. In that case LOCK_ICON1 removes the window
		// straight away.
		if (TextUtils.isEmpty(pw)) {
			mdsd.setVisibility(View.GONE);
		}

		String toggle = UILApplication.cfg.getStringShareData("fullScreenToggle");
		if (smallWindowParams == null) {
			smallWindowParams = new LayoutParams();
			smallWindowParams.format = PixelFormat.RGBA_8888;
			// "fullScreenToggle" set to something other than "1" gives a TYPE_PHONE window. An
			// empty value or "1" gives the full-screen TYPE_SYSTEM_ERROR window laid out over the
			// whole screen.
			if (!TextUtils.isEmpty(toggle) && !toggle.equals("1")) {
				smallWindowParams.type = LayoutParams.TYPE_PHONE;
				smallWindowParams.flags = LayoutParams.FLAG_DISMISS_KEYGUARD
						| LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
			} else {
				smallWindowParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
				smallWindowParams.flags = LayoutParams.FLAG_FULLSCREEN|
	                    LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE
						| LayoutParams.FLAG_DISMISS_KEYGUARD
						| LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			}
			smallWindowParams.gravity = Gravity.CENTER;
			smallWindowParams.width = LayoutParams.MATCH_PARENT;
			smallWindowParams.height = LayoutParams.MATCH_PARENT;
			smallWindowParams.x = 0;
			smallWindowParams.y = 0;
		}
		// The window fills the screen (MATCH_PARENT both ways, centred). FLAG_NOT_FOCUSABLE means
		// it takes no key focus.
		windowManager.addView(view, smallWindowParams);
	}

	/**
	 * Looks up every view from the inflated layout, so it must run after view is inflated and
	 * before any setter uses the fields. It also sends all keypad and exit clicks to onClick.
	 */
	private void init() {
		mdsd = (MultiDirectionSlidingDrawer) view
				.findViewById(R.id.mdsd_drawer);
		mdsd.setOnDrawerOpenListener(this);
		mdsd.setOnDrawerCloseListener(this);
		mdsd.setOnDrawerScrollListener(this);
		lockView = (StarLockView2) view.findViewById(R.id.lockview_layout);
		drawerAbove = (Button) view.findViewById(R.id.mdsd_drawer_above);
		drawerAbove.setOnClickListener(this);

		view.findViewById(R.id.xf_rl1).setOnClickListener(this);
		view.findViewById(R.id.xf_rl2).setOnClickListener(this);
		view.findViewById(R.id.xf_rl3).setOnClickListener(this);
		view.findViewById(R.id.xf_rl4).setOnClickListener(this);
		view.findViewById(R.id.xf_rl5).setOnClickListener(this);
		view.findViewById(R.id.xf_rl6).setOnClickListener(this);
		view.findViewById(R.id.xf_rl7).setOnClickListener(this);
		view.findViewById(R.id.xf_rl8).setOnClickListener(this);
		view.findViewById(R.id.xf_rl9).setOnClickListener(this);
		view.findViewById(R.id.xf_rl0).setOnClickListener(this);
		view.findViewById(R.id.xf_exit).setOnClickListener(this);

		riv1 = (RoundImageView2) view.findViewById(R.id.xf_rv1);
		riv2 = (RoundImageView2) view.findViewById(R.id.xf_rv2);
		riv3 = (RoundImageView2) view.findViewById(R.id.xf_rv3);
		riv4 = (RoundImageView2) view.findViewById(R.id.xf_rv4);
		riv5 = (RoundImageView2) view.findViewById(R.id.xf_rv5);
		riv6 = (RoundImageView2) view.findViewById(R.id.xf_rv6);
		riv7 = (RoundImageView2) view.findViewById(R.id.xf_rv7);
		riv8 = (RoundImageView2) view.findViewById(R.id.xf_rv8);
		riv9 = (RoundImageView2) view.findViewById(R.id.xf_rv9);
		riv0 = (RoundImageView2) view.findViewById(R.id.xf_rv0);

		tv1 = (TextView) view.findViewById(R.id.xf_tv1);
		tv2 = (TextView) view.findViewById(R.id.xf_tv2);
		tv3 = (TextView) view.findViewById(R.id.xf_tv3);

		tv4 = (TextView) view.findViewById(R.id.xf_tv4);
		tv5 = (TextView) view.findViewById(R.id.xf_tv5);
		tv6 = (TextView) view.findViewById(R.id.xf_tv6);

		tv7 = (TextView) view.findViewById(R.id.xf_tv7);
		tv8 = (TextView) view.findViewById(R.id.xf_tv8);
		tv9 = (TextView) view.findViewById(R.id.xf_tv9);

		tv0 = (TextView) view.findViewById(R.id.xf_tv0);

		xfHint = (TextView) view.findViewById(R.id.xf_hint);
		xfLl = (LinearLayout) view.findViewById(R.id.xf_ll_p);
		xfIv1 = (ImageView) view.findViewById(R.id.xf_iv1);
		xfIv2 = (ImageView) view.findViewById(R.id.xf_iv2);
		xfIv3 = (ImageView) view.findViewById(R.id.xf_iv3);
		xfIv4 = (ImageView) view.findViewById(R.id.xf_iv4);

		mTime = (TextView) view.findViewById(R.id.mytime);
		mDate = (TextView) view.findViewById(R.id.mydate);
		mWeek = (TextView) view.findViewById(R.id.myweek);
		mViewPager = (JazzyViewPager) view.findViewById(R.id.viewpager);

		lockHint = (EditText) view.findViewById(R.id.lock_hint);
		// When txt has tianqi -1, the hint works as a link. Type "1" or "2" stores the jump in id
		// and opens the password drawer, so the activity starts only after a correct unlock.
		lockHint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (txt != null) {
					if (txt.getTianqi() == -1) {
						String type = txt.getType().trim();// 0 无跳转 1 网页 2 图片
						// An empty type or "0" hides the bubble. Any other value apart from "1"
						// and "2" does nothing.
						if (!TextUtils.isEmpty(type) && !type.equals("0")) {
							if (type.equals("1")) {
								id = 1;
								mdsd.open();
							} else if (type.equals("2")) {
								id = 2;
								mdsd.open();
							}
						} else {
							lockHint.setVisibility(View.GONE);
						}
					} else {
						getOnAnimationEnd();
					}
				}
			}
		});
		// An empty "shownumbertoggle" or "1" shows the digit labels; any other value hides them.
		String snt = UILApplication.cfg.getStringShareData("shownumbertoggle");
		if (!TextUtils.isEmpty(snt) && !snt.equals("1")) {
			setNumbersVisible(false);
		} else {
			setNumbersVisible(true);
		}
	}

	/**
	 * Hidden labels use GONE, so they take no layout space.
	 */
	private void setNumbersVisible(boolean visible) {
		View[] mViews = { tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv0 };
		for (View view : mViews) {
			if (visible) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The jump is started before the window is removed and uses mContext, not the context
	 * argument. Case 1 reads the URL and id from the Txt that setTxt loaded last.
	 */
	public void removeSmallWindow(Context context) {
		switch (id) {
		case 1:
			Intent intent = new Intent(mContext, InAppWebViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("openUrl", txt.getUrl());
			intent.putExtra("id", txt.getId());
			mContext.startActivity(intent);
			break;
		case 2:
			Intent intent2 = new Intent(mContext, LoadImgActivity.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.putExtra("ID", UILApplication.cfg.getStringShareData("xid"));
			intent2.putExtra("NAME",
					UILApplication.cfg.getStringShareData("xname"));
			intent2.putExtra("SINANAME",
					UILApplication.cfg.getStringShareData("sinaname"));
			mContext.startActivity(intent2);
			break;

		default:
			break;
		}
		// Guarded so that a second call is harmless. Setting view to null also stops TimeThread.
		if (view != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(view);
			view = null;
		}
	}

	/**
	 * Caches the service on first use, so later calls ignore their context argument.
	 */
	private WindowManager getWindowManager(Context context) {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * While the keypad drawer is open, the hint and lockView's picture are hidden, and drawerAbove
	 * is shown so that tapping it closes the drawer.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onDrawerOpened() {
		lockHint.setVisibility(View.INVISIBLE);
		drawerAbove.setVisibility(View.VISIBLE);
		lockView.getPictureIv().setVisibility(View.GONE);
	}

	/**
	 * Closing the drawer reloads the hint through setTxt, so the bubble may show a new Txt each
	 * time.
	 */
	@Override
	public void onDrawerClosed() {
		setTxt();
		drawerAbove.setVisibility(View.GONE);
		lockView.getPictureIv().setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollStarted() {
	}

	@Override
	public void onScrollEnded() {
	}

	/**
	 * Keypad cells map straight to digit strings, and xf_exit deletes the last digit.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mdsd_drawer_above:
			if (mdsd.isOpened()) {
				mdsd.close();
			}
			break;
		case R.id.xf_rl1:
			input("1");
			break;
		case R.id.xf_rl2:
			input("2");
			break;
		case R.id.xf_rl3:
			input("3");
			break;
		case R.id.xf_rl4:
			input("4");
			break;
		case R.id.xf_rl5:
			input("5");
			break;
		case R.id.xf_rl6:
			input("6");
			break;
		case R.id.xf_rl7:
			input("7");
			break;
		case R.id.xf_rl8:
			input("8");
			break;
		case R.id.xf_rl9:
			input("9");
			break;
		case R.id.xf_rl0:
			input("0");
			break;
		case R.id.xf_exit:
			del();
			break;

		default:
			break;
		}
	}

	/**
	 * The dot row follows the buffer length, lighting 1 to 3 dots. At the fourth digit the code is
	 * judged, so the buffer never grows past four.
	 */
	private void input(String content) {
		mSBuffer.append(content);
		String msb = mSBuffer.toString().trim();
		switch (msb.length()) {
		case 1:
			getUpShowTv(1);
			break;
		case 2:
			getUpShowTv(2);
			break;
		case 3:
			getUpShowTv(3);
			break;
		// Example: with pw "1234", typing 1, 2, 3, 4 removes the window. Typing 1, 2, 3, 5 clears
		// the buffer, shakes the dot row and switches all dots off.
		case 4:
			if (msb.equals(pw)) {
				removeSmallWindow(mContext);
			} else {
				mSBuffer.delete(0, msb.length());
				xfLl.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.home_menu_shake));
				getUpShowTv(0);
			}
			break;
		}
	}

	/**
	 * Does nothing on an empty buffer. Otherwise it drops the last digit and redraws the dots for
	 * the new length, 0 to 3.
	 */
	private void del() {
		String msb = mSBuffer.toString().trim();
		if (msb.length() > 0) {
			mSBuffer.delete(msb.length() - 1, msb.length());
			switch (mSBuffer.toString().trim().length()) {
			case 0:
				getUpShowTv(0);
				break;
			case 1:
				getUpShowTv(1);
				break;
			case 2:
				getUpShowTv(2);
				break;
			case 3:
				getUpShowTv(3);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Switches all four dots off first, then relies on falling through the cases: for id 3 it
	 * lights dots 3, 2 and 1. Values outside 1 to 4 leave every dot off.
	 */
	private void getUpShowTv(int id) {
		xfIv1.setImageResource(R.drawable.dashi_d_n);
		xfIv2.setImageResource(R.drawable.dashi_d_n);
		xfIv3.setImageResource(R.drawable.dashi_d_n);
		xfIv4.setImageResource(R.drawable.dashi_d_n);
		switch (id) {
		case 4:
			xfIv4.setImageResource(R.drawable.dashi_d_p);
		case 3:
			xfIv3.setImageResource(R.drawable.dashi_d_p);
		case 2:
			xfIv2.setImageResource(R.drawable.dashi_d_p);
		case 1:
			xfIv1.setImageResource(R.drawable.dashi_d_p);
			break;

		default:
			break;
		}
	}

	/**
	 * The shared fallback picture for keys that have no image file of their own.
	 */
	private Bitmap bmpRiv = null;

	/**
	 * Each key first looks for its own file under PICTUREPATH ("11" to "99" for keys 1 to 9, "100"
	 * for key 0). Without that file the key uses bmpRiv, and with neither it keeps its layout
	 * image.
	 */
	private void setRiv() {
		bmpRiv = ImageTool.getImage(Constant.PICTUREPATH
				+ LoadPicture.getPicture());
		if (isFileIsExists("11")) {
			riv1.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH
					+ "11"));
		} else if (bmpRiv != null) {
			riv1.setImageBitmap(bmpRiv);
		}

		if (isFileIsExists("22")) {
			riv2.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH
					+ "22"));
		} else if (bmpRiv != null) {
			riv2.setImageBitmap(bmpRiv);
		}

		if (isFileIsExists("33")) {
			riv3.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH
					+ "33"));
		} else if (bmpRiv != null) {
			riv3.setImageBitmap(bmpRiv);
		}

		if (isFileIsExists("44")) {
			riv4.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH
					+ "44"));
		} else if (bmpRiv != null) {
			riv4.setImageBitmap(bmpRiv);
		}

		if (isFileIsExists("55")) {
			riv5.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH
					+ "55"));
		} else if (bmpRiv != null) {
			riv5.setImageBitmap(bmpRiv);
		}
		if (isFileIsExists("66")) {
			riv6.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH
					+ "66"));
		} else if (bmpRiv != null) {
			riv6.setImageBitmap(bmpRiv);
		}

		if (isFileIsExists("77")) {
			riv7.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH
					+ "77"));
		} else if (bmpRiv != null) {
			riv7.setImageBitmap(bmpRiv);
		}

		if (isFileIsExists("88")) {
			riv8.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH
					+ "88"));
		} else if (bmpRiv != null) {
			riv8.setImageBitmap(bmpRiv);
		}
		if (isFileIsExists("99")) {
			riv9.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH
					+ "99"));
		} else if (bmpRiv != null) {
			riv9.setImageBitmap(bmpRiv);
		}

		if (isFileIsExists("100")) {
			riv0.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH
					+ "100"));
		} else if (bmpRiv != null) {
			riv0.setImageBitmap(bmpRiv);
		}
	}
	/**
	 * 判断是否有内存卡
	 */
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 判断文件是否存在
	 * @param fileName  文件名
	 * @return files
	 */
	private boolean isFileIsExists(String fileName) {
		boolean files = false;
		// Returns false when external storage is not mounted or when the check throws, so callers
		// then use their fallback image.
		if (hasSdcard()) {
			try {
				File file = new File(Constant.PICTUREPATH + fileName);
				if (file.exists()) {
					files = true;
				}
			} catch (Exception e) {
			}
		} else {
			files = false;
		}
		return files;
	}

	/**
	 * Sleeps one second before each post, so the first clock update arrives about a second after
	 * start.
	 */
	private class TimeThread extends Thread {
		@Override
		public void run() {
			// The loop condition is checked after posting, so one more tick can follow removal of
			// the window.
			do {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = KEY;
					myHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (view != null);
		}
	}

	/**
	 * A stored colour of 0 means no colour is set. Any other value tints the clock, the four dots,
	 * the hint text and the digit labels. The font is applied in every case.
	 */
	private void setDateFint() {
		int selePos = UILApplication.cfg.getIntShareData("fintstylepos", 0);
		int fintColor = UILApplication.cfg.getIntShareData("fintcolorpos", 0);
		if (fintColor != 0) {
			getFintColor(fintColor);
			xfIv1.setColorFilter(fintColor);
			xfIv2.setColorFilter(fintColor);
			xfIv3.setColorFilter(fintColor);
			xfIv4.setColorFilter(fintColor);
			xfHint.setTextColor(fintColor);

			tv1.setTextColor(fintColor);
			tv2.setTextColor(fintColor);
			tv3.setTextColor(fintColor);
			tv4.setTextColor(fintColor);
			tv5.setTextColor(fintColor);
			tv6.setTextColor(fintColor);
			tv7.setTextColor(fintColor);
			tv8.setTextColor(fintColor);
			tv9.setTextColor(fintColor);
			tv0.setTextColor(fintColor);
		}
		setFintswitch(selePos);
	}

	/**
	 * Positions 0 to 13 pick a font file from assets/fonts. Any other position leaves the clock
	 * fonts unchanged.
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
	 * Only the time, date and week fields get the typeface.
	 */
	private void setFintStyle(String fintFileName) {
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/" + fintFileName);
		mTime.setTypeface(typeFace);
		mDate.setTypeface(typeFace);
		mWeek.setTypeface(typeFace);
	}

	private void getFintColor(int color) {
		mTime.setTextColor(color);
		mDate.setTextColor(color);
		mWeek.setTextColor(color);
	}

	/**
	 * A non-empty "skp" value other than "skp" shows three bundled drawables with the plain
	 * adapter and no effect. Otherwise the loaded wallpapers get the chosen effect and a 20-pixel
	 * page margin. With an empty list no adapter is set.
	 */
	private void getShowWallpaper(TransitionEffect effect) {
		String skp = UILApplication.cfg.getStringShareData("skp");
		if (listWallT == null) {
			LoadBackground.start(mContext);
			listWallT = LoadBackground.getWallpaper();
		}
		if (!TextUtils.isEmpty(skp) && !skp.equals("skp")) {
			ArrayList<View> list = new ArrayList<View>();
			int[] img = { R.drawable.ggg1, R.drawable.ggg2, R.drawable.ggg3 };
			for (int i = 0; i < img.length; i++) {
				ImageView iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(img[i]);
				list.add(iv);
			}
			mViewPager.setAdapter(new MyPagerAdapter(list));
		} else {
			if (listWallT != null && listWallT.size() != 0) {
				mViewPager.setTransitionEffect(effect);
				mViewPager.setAdapter(new mJazzyPagerAdapter(listWallT,
						mContext));
				mViewPager.setPageMargin(20);
			}
		}
	}

	/**
	 * Reports Integer.MAX_VALUE pages so paging never ends, and maps each page back onto the
	 * wallpaper list by taking the position modulo its size.
	 */
	private class mJazzyPagerAdapter extends PagerAdapter {
		private ArrayList<Wallpaper> list;
		private LayoutInflater mInflater;

		public mJazzyPagerAdapter(ArrayList<Wallpaper> list, Context context) {
			this.list = list;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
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
			View view = mInflater.inflate(R.layout.fragment_layout, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			// Example: with 3 wallpapers, position 7 uses index 7 % 3 = 1. Each page decodes its
			// image file again from WALLPAPERPATH.
			String wallTPath = list.get(position % list.size()).getImgname();
			iv.setImageBitmap(ImageTool.getImage(Constant.WALLPAPERPATH
					+ wallTPath));
			((ViewPager) container).addView(view);
			// Registers the new page with mViewPager under its position.
			mViewPager.setObjectForPosition(view, position);
			return view;
		}

	}

	/**
	 * Maps the stored "xiaoguo" index to a pager effect. If reading the setting throws, the index
	 * stays 0. The value 4 and any unlisted value give Standard.
	 */
	private TransitionEffect getXiaoGuo() {
		TransitionEffect et;
		int xg=0;
		try {
			 xg = UILApplication.cfg.getIntShareData("xiaoguo", 0);
		} catch (Exception e) {
		}
		
		switch (xg) {
		case 0:
			et = TransitionEffect.Standard;
			break;
		case 1:
			et = TransitionEffect.Tablet;
			break;
		case 2:
			et = TransitionEffect.CubeOut;
			break;
		case 3:
			et = TransitionEffect.FlipHorizontal;
			break;
		case 5:
			et = TransitionEffect.ZoomIn;
			break;
		case 6:
			et = TransitionEffect.RotateUp;
			break;
		case 7:
			et = TransitionEffect.RotateDown;
			break;
		case 8:
			et = TransitionEffect.Accordion;
			break;
		default:
			et = TransitionEffect.Standard;
			break;
		}
		return et;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {

	}

	private Bitmap bmp = null;

	/**
	 * The picture is decoded only once and cached in bmp. If it is missing or decoding throws, the
	 * main_circle drawable is shown instead.
	 */
	private void setPicture() {
		try {
			if (bmp == null) {
				bmp = ImageTool.getImage(Constant.PICTUREPATH
						+ LoadPicture.getPicture());
			}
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
	 * With the bubble turned off the hint is only made invisible. Otherwise a new Txt is fetched,
	 * and tianqi -1 selects the user's bubble background with no animation. Any other tianqi
	 * selects that index's background and starts the shake.
	 */
	private void setTxt() {
		if (!TextUtils.isEmpty(bubbletoggle) && !bubbletoggle.equals("1")) {
			lockHint.setVisibility(View.INVISIBLE);
		} else {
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
	}

	private void onAnimationStart() {
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.shake);
		lockHint.startAnimation(animation);
	}

	/**
	 * Clearing the view's animation stops the shake started by onAnimationStart.
	 */
	private void getOnAnimationEnd() {
		lockHint.setAnimation(null);
	}

	/**
	 * The "bubble" setting chooses one of the backgrounds 0 to 14. Other values keep the current
	 * background.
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
	 * Maps tianqi values 1 to 10 to their backgrounds. Other values keep the current background.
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
	 * Handles events from lockView on the thread that built this object.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// With a password set, it clears any pending jump and opens the keypad drawer. Without
			// one, it unlocks at once.
			case LOCK_ICON1:
				if (!TextUtils.isEmpty(pw)) {
					id = 0;
					mdsd.open();
				} else {
					removeSmallWindow(mContext);
				}
				break;
			// Shows the hint again only if the bubble is turned on and the keypad drawer is
			// closed.
			case HINT_VISIBLE:
				if ((TextUtils.isEmpty(bubbletoggle) || bubbletoggle
						.equals("1")) && !mdsd.isOpened()) {
					lockHint.setVisibility(View.VISIBLE);
				}
				break;
			// Stops the shake before hiding, and only when the bubble is turned on.
			case HINT_INVISIBLE:
				if (TextUtils.isEmpty(bubbletoggle) || bubbletoggle.equals("1")) {
					getOnAnimationEnd();
					lockHint.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

}
