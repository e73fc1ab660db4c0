/*
 * Runs a screen where the user picks a four-digit unlock code on a ten-key pad and confirms it by
 * typing it a second time. Digits collect in mSBuffer. The first complete entry is moved into pw,
 * and a second entry equal to pw shows bottomBtn1, which saves the code under "pass" and sets
 * "plock" to "1" in the shared config. pw and mSBuffer are the shared state that input, del and
 * the second bottom button read and reset together. Four indicator images show how many digits are
 * typed so far. Key pictures, label visibility and label colour come from files and stored
 * preferences that are read once at creation.
 */
package com.quaterex.starlock.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.utils.ImageTool;
import com.quaterex.starlock.utils.LoadPicture;
import com.quaterex.starlock.view.RoundImageView2;

import java.io.File;

/**
 * Receives every click on this screen through onClick, which dispatches on the view id.
 */
public class PassSettingLockActivity extends GestureActivity implements View.OnClickListener{
	
	private Context mContext;
	
	private TextView psl_tv1,psl_tv2,psl_tv3,psl_tv4,psl_tv5,psl_tv6,psl_tv7,psl_tv8,psl_tv9,psl_tv0,hint;
	
	private LinearLayout psl_Ll;
	
	private RoundImageView2 psl_rv1,psl_rv2,psl_rv3,psl_rv4,psl_rv5,psl_rv6,psl_rv7,psl_rv8,psl_rv9,psl_rv0;
	
	private ImageView psl_iv1,psl_iv2,psl_iv3,psl_iv4;
	
	private Bitmap bmp;
	
	/**
	 * Holds the first complete four-digit entry, or "" while that first entry is still being
	 * typed.
	 */
	private String pw = "";
	
	/**
	 * Holds the digits of the entry in progress; it only ever contains digit characters, so its
	 * trimmed length equals its real length.
	 */
	private StringBuffer mSBuffer;
	
	private Button bottomBtn1;
	
	private ImageButton shownumberToggle;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passsettinglock);
		mContext = getApplicationContext();
		bmp = null;
		// init must run before showContent and setNumberColor, because both use the views that
		// init looks up.
		init();
		showContent();
		setNumberColor();
		// The buffer is created after the views are set up; clicks cannot reach input or del
		// before onCreate returns, so it is never null when used.
		mSBuffer = new StringBuffer();
	}
	
	private void init() {
		ImageButton psl_back = (ImageButton) findViewById(R.id.passsettinglock_back);
		psl_back.setOnClickListener(this);
		
		hint = (TextView) findViewById(R.id.passsettinglock_hint);
		psl_Ll = (LinearLayout) findViewById(R.id.passsettinglock_ll_p);
		
		psl_iv1 = (ImageView) findViewById(R.id.passsettinglock_iv1);
		psl_iv2 = (ImageView) findViewById(R.id.passsettinglock_iv2);
		psl_iv3 = (ImageView) findViewById(R.id.passsettinglock_iv3);
		psl_iv4 = (ImageView) findViewById(R.id.passsettinglock_iv4);
		
		bottomBtn1 = (Button) findViewById(R.id.passsettinglock_bottom_btn1);
		Button bottomBtn2 = (Button) findViewById(R.id.passsettinglock_bottom_btn2);
		bottomBtn1.setOnClickListener(this);
		bottomBtn2.setOnClickListener(this);
		
		RelativeLayout psl_rl1 = (RelativeLayout) findViewById(R.id.passsettinglock_rl1);
		RelativeLayout psl_rl2 = (RelativeLayout) findViewById(R.id.passsettinglock_rl2);
		RelativeLayout psl_rl3 = (RelativeLayout) findViewById(R.id.passsettinglock_rl3);
		RelativeLayout psl_rl4 = (RelativeLayout) findViewById(R.id.passsettinglock_rl4);
		RelativeLayout psl_rl5 = (RelativeLayout) findViewById(R.id.passsettinglock_rl5);
		RelativeLayout psl_rl6 = (RelativeLayout) findViewById(R.id.passsettinglock_rl6);
		RelativeLayout psl_rl7 = (RelativeLayout) findViewById(R.id.passsettinglock_rl7);
		RelativeLayout psl_rl8 = (RelativeLayout) findViewById(R.id.passsettinglock_rl8);
		RelativeLayout psl_rl9 = (RelativeLayout) findViewById(R.id.passsettinglock_rl9);
		RelativeLayout psl_rl0 = (RelativeLayout) findViewById(R.id.passsettinglock_rl0);
		
		psl_rl1.setOnClickListener(this);
		psl_rl2.setOnClickListener(this);
		psl_rl3.setOnClickListener(this);
		psl_rl4.setOnClickListener(this);
		psl_rl5.setOnClickListener(this);
		psl_rl6.setOnClickListener(this);
		psl_rl7.setOnClickListener(this);
		psl_rl8.setOnClickListener(this);
		psl_rl9.setOnClickListener(this);
		psl_rl0.setOnClickListener(this);
		

		psl_rv1 = (RoundImageView2) findViewById(R.id.passsettinglock_rv1);
		psl_rv2 = (RoundImageView2) findViewById(R.id.passsettinglock_rv2);
		psl_rv3 = (RoundImageView2) findViewById(R.id.passsettinglock_rv3);
		psl_rv4 = (RoundImageView2) findViewById(R.id.passsettinglock_rv4);
		psl_rv5 = (RoundImageView2) findViewById(R.id.passsettinglock_rv5);
		psl_rv6 = (RoundImageView2) findViewById(R.id.passsettinglock_rv6);
		psl_rv7 = (RoundImageView2) findViewById(R.id.passsettinglock_rv7);
		psl_rv8 = (RoundImageView2) findViewById(R.id.passsettinglock_rv8);
		psl_rv9 = (RoundImageView2) findViewById(R.id.passsettinglock_rv9);
		psl_rv0 = (RoundImageView2) findViewById(R.id.passsettinglock_rv0);
		
		psl_tv1 = (TextView) findViewById(R.id.passsettinglock_tv1);
		psl_tv2 = (TextView) findViewById(R.id.passsettinglock_tv2);
		psl_tv3 = (TextView) findViewById(R.id.passsettinglock_tv3);
		psl_tv4 = (TextView) findViewById(R.id.passsettinglock_tv4);
		psl_tv5 = (TextView) findViewById(R.id.passsettinglock_tv5);
		psl_tv6 = (TextView) findViewById(R.id.passsettinglock_tv6);
		psl_tv7 = (TextView) findViewById(R.id.passsettinglock_tv7);
		psl_tv8 = (TextView) findViewById(R.id.passsettinglock_tv8);
		psl_tv9 = (TextView) findViewById(R.id.passsettinglock_tv9);
		psl_tv0 = (TextView) findViewById(R.id.passsettinglock_tv0);
		
		ImageButton cancel = (ImageButton) findViewById(R.id.passsettinglock_cancel);
		cancel.setOnClickListener(this);
		
		shownumberToggle = (ImageButton) findViewById(R.id.passsettinglock_shownumber_toggle);
		shownumberToggle.setOnClickListener(this);
		
		// A missing or empty value counts as "show numbers", the same as "1"; any other stored
		// value hides the digit labels.
		String snt = UILApplication.cfg.getStringShareData("shownumbertoggle");
		if (TextUtils.isEmpty(snt) || snt.equals("1")) {
			shownumberToggle.setImageResource(R.drawable.shortcut_checked);
			// num设为可见
			setNumbersVisible(true);
		} else {
			shownumberToggle.setImageResource(R.drawable.shortcut_unchecked);
			// num设为隐藏
			setNumbersVisible(false);
		}
		
	}
	
	private void setNumbersVisible(boolean visible) {
		// Sets only the digit labels; the key pictures in the psl_rv views stay visible either
		// way.
		View[] mViews = { psl_tv1,psl_tv2,psl_tv3,psl_tv4,psl_tv5,psl_tv6,psl_tv7,psl_tv8,psl_tv9,psl_tv0 };
		for (View view : mViews) {
			if (visible) {
				view.setVisibility(View.VISIBLE);
			} else {
				
				// GONE rather than INVISIBLE, so hidden labels take no layout space.
				view.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void showNext() {
		
	}
	
	/**
	 * showNext and showPre override GestureActivity; showNext does nothing, and showPre leaves the
	 * screen the same way the back key does.
	 */
	@Override
	public void showPre() {
		getExit();
	}
	
	/**
	 * Left empty because the back key is handled in onKeyDown; when super.onKeyDown then reaches
	 * this method, the activity is not finished a second time.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getExit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void getExit() {
		this.finish();
		// Must come right after finish so that the custom close animation replaces the default
		// one.
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.passsettinglock_back:
			getExit();
			break;
		case R.id.passsettinglock_rl1:
			input("1");
			break;
		case R.id.passsettinglock_rl2:
			input("2");
			break;
		case R.id.passsettinglock_rl3:
			input("3");
			break;
		case R.id.passsettinglock_rl4:
			input("4");
			break;
		case R.id.passsettinglock_rl5:
			input("5");
			break;
		case R.id.passsettinglock_rl6:
			input("6");
			break;
		case R.id.passsettinglock_rl7:
			input("7");
			break;
		case R.id.passsettinglock_rl8:
			input("8");
			break;
		case R.id.passsettinglock_rl9:
			input("9");
			break;
		case R.id.passsettinglock_rl0:
			input("0");
			break;
		case R.id.passsettinglock_cancel:
			del();
			break;
		case R.id.passsettinglock_shownumber_toggle:
			// shownumbertoggle=1(或无)显示 0不显示
			String snt = UILApplication.cfg.getStringShareData("shownumbertoggle");
			// 当前末选中
			if (!TextUtils.isEmpty(snt) && !snt.equals("1")) {
				shownumberToggle.setImageResource(R.drawable.shortcut_checked);
				// num设为可见
				setNumbersVisible(true);
				UILApplication.cfg.storeShareDataWithCommit("shownumbertoggle", "1");
				UILApplication.cfg.commit();
			} else {
				shownumberToggle.setImageResource(R.drawable.shortcut_unchecked);
				// num设为隐藏
				setNumbersVisible(false);
				UILApplication.cfg.storeShareDataWithCommit("shownumbertoggle", "0");
				UILApplication.cfg.commit();
			}
			break;
		case R.id.passsettinglock_bottom_btn1:
			// This is reached once the button is visible, which setVisibility(2) does after the
			// second entry matches, so pw holds the confirmed code.
			UILApplication.cfg.storeShareDataWithCommit("pass",pw);
			UILApplication.cfg.storeShareDataWithCommit("plock", "1");
			UILApplication.cfg.commit();
			getExit();
			break;
		case R.id.passsettinglock_bottom_btn2:
			pw = "";
			// Clears the whole buffer, since it holds only digits; together with the pw reset this
			// starts the two-step entry over.
			mSBuffer.delete(0, mSBuffer.toString().trim().length());
			hint.setText(getString(R.string.xuanfu_hint));
			getUpShowTv(0);
			setVisibility(1);
			break;
		}
	}
	
	private void input(String content) {
		// Both lengths at 4 means the code is already confirmed. Any further digit then starts
		// over instead of adding a fifth digit, which keeps the buffer at four digits or fewer.
		if (pw.length() == 4 && mSBuffer.toString().trim().length() == 4) {
			pw = "";
			mSBuffer.delete(0, mSBuffer.toString().trim().length());
			hint.setText(getString(R.string.xuanfu_hint));
			getUpShowTv(0);
			setVisibility(1);
		} else {
			// 添加字符
			mSBuffer.append(content);
			// 设定显示
			String msb = mSBuffer.toString().trim();
			// Example: typing 1,2,3,4 moves "1234" into pw and clears the buffer. Typing 1,2,3,4
			// again matches and shows the save button. Typing 1,2,3,5 instead clears the buffer,
			// shakes the indicator row and keeps pw, so only the confirmation has to be typed
			// again.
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
			case 4:
				if (TextUtils.isEmpty(pw)) {
					pw = mSBuffer.toString().trim();
					mSBuffer.delete(0, msb.length());
					hint.setText("再次输入密码");
					getUpShowTv(0);
				} else if(msb.equals(pw)) {
					hint.setText("新的解锁密码");
					getUpShowTv(4);
					setVisibility(2);
				} else {
					mSBuffer.delete(0, msb.length());
					hint.setText("请重试");
					getUpShowTv(0); 
					psl_Ll.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.home_menu_shake));
				}
				break;
			}
		}
	}
	
	/**
	 * In the confirmed state, deleting resets both entries like the second bottom button does;
	 * otherwise it removes only the last typed digit.
	 */
	private void del() {
		if (pw.length() == 4 && mSBuffer.toString().trim().length() == 4) {
			pw = "";
			mSBuffer.delete(0, mSBuffer.toString().trim().length());
			hint.setText(getString(R.string.xuanfu_hint));
			getUpShowTv(0);
			setVisibility(1);
		} else {
			String msb = mSBuffer.toString().trim();
			// Nothing happens on an empty buffer; after the first entry is stored, a delete does
			// not reach back into pw.
			if (msb.length() > 0) {
				// 删除一个字符
				mSBuffer.delete(msb.length() - 1, msb.length());
				// 设定显示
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
				}
			}
		}
	}
	
	/**
	 * Resets all four indicators to the empty image, then fills them from the first one up to the
	 * given count. Cases fall through on purpose: for example, id 3 sets iv3, then iv2, then iv1.
	 * A count of 0 leaves all four empty.
	 */
	private void getUpShowTv(int id) {
		psl_iv1.setImageResource(R.drawable.dashi_d_n);
		psl_iv2.setImageResource(R.drawable.dashi_d_n);
		psl_iv3.setImageResource(R.drawable.dashi_d_n);
		psl_iv4.setImageResource(R.drawable.dashi_d_n);
		switch (id) {
		case 4:
			psl_iv4.setImageResource(R.drawable.dashi_d_p);
		case 3:
			psl_iv3.setImageResource(R.drawable.dashi_d_p);
		case 2:
			psl_iv2.setImageResource(R.drawable.dashi_d_p);
		case 1:
			psl_iv1.setImageResource(R.drawable.dashi_d_p);
		case 0:
			break;
		}
	}
	
	/**
	 * 判断是否有sdcard
	 */
	private boolean hasSdcard() {
		// Counts external storage as present only in the MEDIA_MOUNTED state; read-only and other
		// states return false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 查找存放数字的按钮是否存在对应的图片，存在则设置该图片，
	 * 否则使用默认图片
	 */
	private void showContent() {
		// The fallback picture is loaded from the name LoadPicture.getPicture returns. A key
		// without its own file gets this picture, and when that is null as well the key keeps
		// whatever image the layout gave it.
		bmp = ImageTool.getImage(Constant.PICTUREPATH+LoadPicture.getPicture());
		// Each key looks up its own file name under Constant.PICTUREPATH: "11" through "99" for
		// keys 1 to 9, and "100" for key 0.
		if (isFileIsExists("11")) {
			psl_rv1.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH + "11"));
		} else if (bmp != null) {
			psl_rv1.setImageBitmap(bmp);
		}
		
		if (isFileIsExists("22")) {
			psl_rv2.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH + "22"));
		} else if (bmp != null) {
			psl_rv2.setImageBitmap(bmp);
		}
		
		if (isFileIsExists("33")) {
			psl_rv3.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH + "33"));
		} else if (bmp != null) {
			psl_rv3.setImageBitmap(bmp);
		}
		
		if (isFileIsExists("44")) {
			psl_rv4.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH + "44"));
		} else if (bmp != null) {
			psl_rv4.setImageBitmap(bmp);
		}
		
		if (isFileIsExists("55")) {
			psl_rv5.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH + "55"));
		} else if (bmp != null) {
			psl_rv5.setImageBitmap(bmp);
		}
		
		if (isFileIsExists("66")) {
			psl_rv6.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH + "66"));
		} else if (bmp != null) {
			psl_rv6.setImageBitmap(bmp);
		}
		
		if (isFileIsExists("77")) {
			psl_rv7.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH + "77"));
		} else if (bmp != null) {
			psl_rv7.setImageBitmap(bmp);
		}
		
		if (isFileIsExists("88")) {
			psl_rv8.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH + "88"));
		} else if (bmp != null) {
			psl_rv8.setImageBitmap(bmp);
		}
		
		if (isFileIsExists("99")) {
			psl_rv9.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH + "99"));
		} else if (bmp != null) {
			psl_rv9.setImageBitmap(bmp);
		}
		
		if (isFileIsExists("100")) {
			psl_rv0.setImageBitmap(ImageTool.getImage(Constant.PICTUREPATH + "100"));
		} else if (bmp != null) {
			psl_rv0.setImageBitmap(bmp);
		}
	}
	
	/**
	 * Returns false when external storage is not mounted, when the file is missing, or when
	 * building or checking the File throws, so callers fall back to the shared picture.
	 */
	private boolean isFileIsExists(String fileName) {
		boolean is;
		if (hasSdcard()) {
			try {
				File file = new File(Constant.PICTUREPATH + fileName);
				if (file.exists()) {
					is = true;
				} else {
				 	is = false;
				}
			} catch (Exception e) {
				is = false;
			}
		} else {
			is = false;
		}
		return is;
	}
	
	private void setNumberColor() {
		// A stored colour of 0 means no custom colour, so the layout's colours stay; as a result a
		// colour whose int value is 0 can never be applied.
		int fintColor = UILApplication.cfg.getIntShareData("fintcolorpos", 0);
		if(fintColor!=0){
			//向自定义数字界面设置自定义界面颜色
			psl_tv1.setTextColor(fintColor);
			psl_tv2.setTextColor(fintColor);
			psl_tv3.setTextColor(fintColor);
			psl_tv4.setTextColor(fintColor);
			psl_tv5.setTextColor(fintColor);
			psl_tv6.setTextColor(fintColor);
			psl_tv7.setTextColor(fintColor);
			psl_tv8.setTextColor(fintColor);
			psl_tv9.setTextColor(fintColor);
			psl_tv0.setTextColor(fintColor);
			// The colour filter tints the indicator images in the same colour as the digit labels
			// and the hint.
			psl_iv1.setColorFilter(fintColor);
			psl_iv2.setColorFilter(fintColor);
			psl_iv3.setColorFilter(fintColor);
			psl_iv4.setColorFilter(fintColor);
			hint.setTextColor(fintColor);
		}
	}
	
	/**
	 * 判断是否显示bottom上的button
	 */
	private void setVisibility(int state) {
		// State 1 hides the save button and state 2 shows it; any other value changes nothing.
		if(state == 1) {
			bottomBtn1.setVisibility(View.GONE);
		} else if(state ==2) {
			bottomBtn1.setVisibility(View.VISIBLE);
		}
	}
	
}
