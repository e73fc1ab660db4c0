/*
 * A screen for creating or editing a piece of text together with a set of weekdays (1 to 7) and
 * hours (1 to 24), saved through DialogueDao. Each day and each hour has its own boolean field,
 * and group flags cover all days, all hours, the first twelve hours and the last twelve. Every
 * click in onClick flips a flag and repaints the matching view, so the flag and the view's look
 * change together. The CTN, WEEK and TIME extras prefill the form through upDataShow, and an ID
 * extra makes the save update that row instead of inserting one. On save the flags are joined into
 * ascending "@"-separated strings, the same format upDataShow parses back.
 */
package com.quaterex.starlock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quaterex.starlock.R;
import com.quaterex.starlock.db.DialogueDao;
import com.quaterex.starlock.utils.ToastUtils;

/**
 * 添加对话界面
 * 
 */

public class DialogueAddActivity extends Activity implements View.OnClickListener {
	/**
	 * Created in init with the application context and used only when the OK button saves.
	 */
	private DialogueDao dao;
	/**
	 * The application context rather than the activity; it is handed to the DAO and to every
	 * toast.
	 */
	private Context mContext;
	private EditText etCtn;// 需要插入的对话内容
	/**
	 * Day buttons 1 to 7 match the flags w1b to w7b and the digits written into the saved week
	 * string. weekAll drives all seven at once.
	 */
	private Button weekAll, week1, week2, week3, week4, week5, week6, week7;// 周
	/**
	 * Hour cells 1 to 24 plus three group cells. Cells 1, 3, 22 and 24 switch between
	 * corner-shaped drawables. The others take the flat #e2e0d6 fill when selected and
	 * dlg_shape_tcb when not.
	 */
	private RelativeLayout timeAll, timeAm, timePm, time1, time2, time3, time4,
			time5, time6, time7, time8, time9, time10, time11, time12, time13,
			time14, time15, time16, time17, time18, time19, time20, time21,
			time22, time23, time24;
	/**
	 * Both are rebuilt on every OK press from the flags alone. Each starts with a leading "@" that
	 * is cut off before the DAO call.
	 */
	private StringBuffer mSBT, mSBW;
	/**
	 * 标识一个全天，上午，下午
	 * */
	private boolean tab, tamb, tpmb;

	/**
	 * 标识在线时间点
	 * */
	private boolean w1b, w2b, w3b, w4b, w5b, w6b, w7b;
	/**
	 * tb1 to tb24 mark the selected hours. Together with w1b to w7b they are all that the save
	 * step reads, so any code that changes a cell's look must also set its flag, or the saved
	 * hours will not match the screen.
	 */
	private boolean tb1, tb2, tb3, tb4, tb5, tb6, tb7, tb8, tb9, tb10, tb11,
			tb12, tb13, tb14, tb15, tb16, tb17, tb18, tb19, tb20, tb21, tb22,
			tb23, tb24;
	/**
	 * Group flag for weekAll. Apart from the reset in init, only the weekAll click changes it, so
	 * single-day taps and prefilled days leave it as it was.
	 */
	private boolean wab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context, not the activity, is kept for the DAO and the toasts.
		mContext = getApplicationContext();
		setContentView(R.layout.activity_dialogue_add);
		// init must run after setContentView, because every findViewById inside it needs the
		// inflated layout.
		init();
	}

	private void init() {
		// The back button and the OK button share this activity's onClick with every day and hour
		// view. Cases are picked by view id.
		ImageButton back = (ImageButton) findViewById(R.id.dialogueadd_back);// 返回
		Button ok = (Button) findViewById(R.id.dialogueadd_ok);// 完成
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		// Holds the text to save. The OK handler trims it before the emptiness check.
		etCtn = (EditText) findViewById(R.id.dialogueadd_et);

		weekAll = (Button) findViewById(R.id.dialogueadd_weekall);
		weekAll.setOnClickListener(this);
		week1 = (Button) findViewById(R.id.dialogueadd_week1);
		week1.setOnClickListener(this);
		week2 = (Button) findViewById(R.id.dialogueadd_week2);
		week2.setOnClickListener(this);
		week3 = (Button) findViewById(R.id.dialogueadd_week3);
		week3.setOnClickListener(this);
		week4 = (Button) findViewById(R.id.dialogueadd_week4);
		week4.setOnClickListener(this);
		week5 = (Button) findViewById(R.id.dialogueadd_week5);
		week5.setOnClickListener(this);
		week6 = (Button) findViewById(R.id.dialogueadd_week6);
		week6.setOnClickListener(this);
		week7 = (Button) findViewById(R.id.dialogueadd_week7);
		week7.setOnClickListener(this);

		timeAll = (RelativeLayout) findViewById(R.id.dialogueadd_timeall);
		timeAll.setOnClickListener(this);
		timeAm = (RelativeLayout) findViewById(R.id.dialogueadd_timeam);
		timeAm.setOnClickListener(this);
		timePm = (RelativeLayout) findViewById(R.id.dialogueadd_timepm);
		timePm.setOnClickListener(this);

		time1 = (RelativeLayout) findViewById(R.id.dialogueadd_time1);
		time1.setOnClickListener(this);
		time2 = (RelativeLayout) findViewById(R.id.dialogueadd_time2);
		time2.setOnClickListener(this);
		time3 = (RelativeLayout) findViewById(R.id.dialogueadd_time3);
		time3.setOnClickListener(this);
		time4 = (RelativeLayout) findViewById(R.id.dialogueadd_time4);
		time4.setOnClickListener(this);
		time5 = (RelativeLayout) findViewById(R.id.dialogueadd_time5);
		time5.setOnClickListener(this);
		time6 = (RelativeLayout) findViewById(R.id.dialogueadd_time6);
		time6.setOnClickListener(this);
		time7 = (RelativeLayout) findViewById(R.id.dialogueadd_time7);
		time7.setOnClickListener(this);
		time8 = (RelativeLayout) findViewById(R.id.dialogueadd_time8);
		time8.setOnClickListener(this);
		time9 = (RelativeLayout) findViewById(R.id.dialogueadd_time9);
		time9.setOnClickListener(this);
		time10 = (RelativeLayout) findViewById(R.id.dialogueadd_time10);
		time10.setOnClickListener(this);
		time11 = (RelativeLayout) findViewById(R.id.dialogueadd_time11);
		time11.setOnClickListener(this);
		time12 = (RelativeLayout) findViewById(R.id.dialogueadd_time12);
		time12.setOnClickListener(this);
		time13 = (RelativeLayout) findViewById(R.id.dialogueadd_time13);
		time13.setOnClickListener(this);
		time14 = (RelativeLayout) findViewById(R.id.dialogueadd_time14);
		time14.setOnClickListener(this);
		time15 = (RelativeLayout) findViewById(R.id.dialogueadd_time15);
		time15.setOnClickListener(this);
		time16 = (RelativeLayout) findViewById(R.id.dialogueadd_time16);
		time16.setOnClickListener(this);
		time17 = (RelativeLayout) findViewById(R.id.dialogueadd_time17);
		time17.setOnClickListener(this);
		time18 = (RelativeLayout) findViewById(R.id.dialogueadd_time18);
		time18.setOnClickListener(this);
		time19 = (RelativeLayout) findViewById(R.id.dialogueadd_time19);
		time19.setOnClickListener(this);
		time20 = (RelativeLayout) findViewById(R.id.dialogueadd_time20);
		time20.setOnClickListener(this);
		time21 = (RelativeLayout) findViewById(R.id.dialogueadd_time21);
		time21.setOnClickListener(this);
		time22 = (RelativeLayout) findViewById(R.id.dialogueadd_time22);
		time22.setOnClickListener(this);
		time23 = (RelativeLayout) findViewById(R.id.dialogueadd_time23);
		time23.setOnClickListener(this);
		time24 = (RelativeLayout) findViewById(R.id.dialogueadd_time24);
		time24.setOnClickListener(this);

		// One DAO is created per screen; insert and upDataCtn are called on it only from the OK
		// branch.
		dao = new DialogueDao(mContext);

		// Every day, hour and group flag starts false, so nothing is selected before the intent
		// extras are applied.
		wab = w1b = w2b = w3b = w4b = w5b = w6b = w7b = tab = tamb = tpmb = tb1 = tb2 = tb3 = tb4 = tb5 = tb6 = tb7 = tb8 = tb9 = tb10 = tb11 = tb12 = tb13 = tb14 = tb15 = tb16 = tb17 = tb18 = tb19 = tb20 = tb21 = tb22 = tb23 = tb24 = false;

		// getIntent是否携带CTN，WEEK，TIME数据
		try {
			// A missing extra comes back as null. For a fresh add with no WEEK extra, the parse in
			// upDataShow throws, and the empty catch here swallows it, leaving every day and hour
			// unselected.
			Intent intent = getIntent();
			String mCtn = intent.getStringExtra("CTN");
			String mWeek = intent.getStringExtra("WEEK");
			String mTime = intent.getStringExtra("TIME");
			// 跟新界面
			upDataShow(mCtn, mWeek, mTime);
		} catch (Exception e) {
		}
	}

	/**
	 * Prefills the text, then the days, then the hours. It only ever selects through setSwitchW
	 * and setSwitchT, so the group flags stay false after a prefill.
	 */
	private void upDataShow(String mCtn, String mWeek, String mTime) {
		// 跟新UI
		etCtn.setText(mCtn);
		try {
			// Example: "1@3@5" splits into three parts and selects days 1, 3 and 5. A single value
			// such as "4" splits into one part and is handled by the same loop.
			String[] days = mWeek.split("@");
			for (int i = 0; i < days.length; i++) {
				int index = Integer.parseInt(days[i]);
				setSwitchW(index);
			}
		} catch (Exception e) {
			// Reached when the split or a parse fails. If this second parse also fails, the
			// exception leaves the method before the hours are read and ends in init's catch.
			int day = Integer.parseInt(mWeek);
			setSwitchW(day);
		}
		// Hours follow the same pattern as days. For example, "9@10@11" selects cells 9, 10 and
		// 11.
		try {
			// 时间处理
			String[] hours = mTime.split("@");
			for (int i = 0; i < hours.length; i++) {
				int hour = Integer.parseInt(hours[i]);
				setSwitchT(hour);
			}
		} catch (Exception e) {
			int hour = Integer.parseInt(mTime);
			setSwitchT(hour);
		}

	}

	/**
	 * Only ever selects: it sets the flag to true and paints the selected look. Values outside 1
	 * to 7 fall to default and change nothing. Calling it twice for the same day has the same
	 * effect as calling it once.
	 */
	private void setSwitchW(int day) {
		switch (day) {
		case 1:
			w1b = true;
			week1.setBackgroundResource(R.drawable.dlg_shape);
			break;
		case 2:
			w2b = true;
			week2.setBackgroundResource(R.drawable.dlg_shape);
			break;
		case 3:
			w3b = true;
			week3.setBackgroundResource(R.drawable.dlg_shape);
			break;
		case 4:
			w4b = true;
			week4.setBackgroundResource(R.drawable.dlg_shape);
			break;
		case 5:
			w5b = true;
			week5.setBackgroundResource(R.drawable.dlg_shape);
			break;
		case 6:
			w6b = true;
			week6.setBackgroundResource(R.drawable.dlg_shape);
			break;
		case 7:
			w7b = true;
			week7.setBackgroundResource(R.drawable.dlg_shape);
			break;
		default:
			break;
		}
	}

	/**
	 * Selects one hour cell and ignores values outside 1 to 24. Cells 1, 3, 22 and 24 get their
	 * corner drawables. Every other cell gets the #e2e0d6 fill, the same look the matching click
	 * case gives when selecting.
	 */
	private void setSwitchT(int hour) {
		switch (hour) {
		case 1:
			tb1 = true;
			time1.setBackgroundResource(R.drawable.dlg_shape_tl);
			break;
		case 2:
			tb2 = true;
			time2.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 3:
			tb3 = true;
			time3.setBackgroundResource(R.drawable.dlg_shape_tr);
			break;
		case 4:
			tb4 = true;
			time4.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 5:
			tb5 = true;
			time5.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 6:
			tb6 = true;
			time6.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 7:
			tb7 = true;
			time7.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 8:
			tb8 = true;
			time8.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 9:
			tb9 = true;
			time9.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 10:
			tb10 = true;
			time10.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 11:
			tb11 = true;
			time11.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 12:
			tb12 = true;
			time12.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 13:
			tb13 = true;
			time13.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 14:
			tb14 = true;
			time14.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 15:
			tb15 = true;
			time15.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 16:
			tb16 = true;
			time16.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 17:
			tb17 = true;
			time17.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 18:
			tb18 = true;
			time18.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 19:
			tb19 = true;
			time19.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 20:
			tb20 = true;
			time20.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 21:
			tb21 = true;
			time21.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 22:
			tb22 = true;
			time22.setBackgroundResource(R.drawable.dlg_shape_bl);
			break;
		case 23:
			tb23 = true;
			time23.setBackgroundColor(Color.parseColor("#e2e0d6"));
			break;
		case 24:
			tb24 = true;
			time24.setBackgroundResource(R.drawable.dlg_shape_br);
			break;
		default:
			break;
		}
	}

	/**
	 * Left empty, so the framework's back handling does nothing by itself. The back key is dealt
	 * with in onKeyDown, which closes the screen through getFinish.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Dispatches on view id. One case saves, one closes the screen, and each of the rest toggles a
	 * day, an hour or a group of hours.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialogueadd_back:
			getFinish();
			break;
		case R.id.dialogueadd_ok:
			// Trimmed, so text made only of spaces counts as empty in the check below.
			String etContent = etCtn.getText().toString().trim();
			// 数据拼接周
			mSBW = new StringBuffer();
			// Flags are appended in ascending order with a leading "@". Example: w1b and w3b give
			// "@1@3".
			if (w1b) {
				mSBW.append("@1");
			}
			if (w2b) {
				mSBW.append("@2");
			}
			if (w3b) {
				mSBW.append("@3");
			}
			if (w4b) {
				mSBW.append("@4");
			}
			if (w5b) {
				mSBW.append("@5");
			}
			if (w6b) {
				mSBW.append("@6");
			}
			if (w7b) {
				mSBW.append("@7");
			}
			// 数据拼接时间
			mSBT = new StringBuffer();
			// Same pattern for hours. Example: tb9 and tb10 give "@9@10", saved as "9@10".
			if (tb1) {
				mSBT.append("@1");
			}
			if (tb2) {
				mSBT.append("@2");
			}
			if (tb3) {
				mSBT.append("@3");
			}
			if (tb4) {
				mSBT.append("@4");
			}
			if (tb5) {
				mSBT.append("@5");
			}
			if (tb6) {
				mSBT.append("@6");
			}
			if (tb7) {
				mSBT.append("@7");
			}
			if (tb8) {
				mSBT.append("@8");
			}
			if (tb9) {
				mSBT.append("@9");
			}
			if (tb10) {
				mSBT.append("@10");
			}
			if (tb11) {
				mSBT.append("@11");
			}
			if (tb12) {
				mSBT.append("@12");
			}
			if (tb13) {
				mSBT.append("@13");
			}
			if (tb14) {
				mSBT.append("@14");
			}
			if (tb15) {
				mSBT.append("@15");
			}
			if (tb16) {
				mSBT.append("@16");
			}
			if (tb17) {
				mSBT.append("@17");
			}
			if (tb18) {
				mSBT.append("@18");
			}
			if (tb19) {
				mSBT.append("@19");
			}
			if (tb20) {
				mSBT.append("@20");
			}
			if (tb21) {
				mSBT.append("@21");
			}
			if (tb22) {
				mSBT.append("@22");
			}
			if (tb23) {
				mSBT.append("@23");
			}
			if (tb24) {
				mSBT.append("@24");
			}
			/**
			 * 插入数据库: 1、内容不能为空 2、日期必须选择 3、时间必须选择
			 * */
			if (TextUtils.isEmpty(etContent)) {
				// The checks run in order (text, then days, then hours), so only the first missing
				// item is reported. A buffer is empty exactly when none of its flags is set. The
				// message asks the user to enter the text they want to see.
				ToastUtils.getToast(mContext, "输入你想看见的对话");
			} else if (mSBW.toString().trim().length() == 0) {
				ToastUtils.getToast(mContext, "选择日期");
			} else if (mSBT.toString().trim().length() == 0) {
				ToastUtils.getToast(mContext, "选择时间");
			} else {
				// With an ID extra, the row with that id is updated. Otherwise a new row is
				// inserted. substring(1) removes the leading "@" and is safe here, because both
				// buffers were just checked to be non-empty.
				if (getIntent().hasExtra("ID")) {
					dao.upDataCtn(getIntent().getIntExtra("ID", 0), etContent, mSBW.toString().substring(1),
							mSBT.toString().substring(1));
				} else {
					dao.insert(etContent, mSBW.toString().substring(1),
							mSBT.toString().substring(1));
				}
				// Shown after both the insert and the update. This branch does not close the
				// screen; closing happens only through getFinish.
				ToastUtils.getToast(mContext, "添加对话成功");
			}
			break;
		case R.id.dialogueadd_weekall:
			// Toggles all seven days together, based on wab and not on the current day flags.
			// After single-day taps, pressing it may set every day to the state some days already
			// had.
			if (wab) {
				wab = false;
				w1b = w2b = w3b = w4b = w5b = w6b = w7b = false;
				for (View view : new View[] { weekAll, week1, week2, week3,
						week4, week5, week6, week7 }) {
					view.setBackgroundResource(R.drawable.dlg_sele_bg2);
				}
			} else {
				wab = true;
				w1b = w2b = w3b = w4b = w5b = w6b = w7b = true;
				for (View view : new View[] { weekAll, week1, week2, week3,
						week4, week5, week6, week7 }) {
					view.setBackgroundResource(R.drawable.dlg_shape);
				}
			}
			break;
		case R.id.dialogueadd_week1:
			// Each day button flips its own flag and paints dlg_shape when selected or
			// dlg_sele_bg2 when not. wab is not changed.
			if (w1b) {
				w1b = false;
				week1.setBackgroundResource(R.drawable.dlg_sele_bg2);
			} else {
				w1b = true;
				week1.setBackgroundResource(R.drawable.dlg_shape);
			}
			break;
		case R.id.dialogueadd_week2:
			if (w2b) {
				w2b = false;
				week2.setBackgroundResource(R.drawable.dlg_sele_bg2);
			} else {
				w2b = true;
				week2.setBackgroundResource(R.drawable.dlg_shape);
			}
			break;
		case R.id.dialogueadd_week3:
			if (w3b) {
				w3b = false;
				week3.setBackgroundResource(R.drawable.dlg_sele_bg2);
			} else {
				w3b = true;
				week3.setBackgroundResource(R.drawable.dlg_shape);
			}
			break;
		case R.id.dialogueadd_week4:
			if (w4b) {
				w4b = false;
				week4.setBackgroundResource(R.drawable.dlg_sele_bg2);
			} else {
				w4b = true;
				week4.setBackgroundResource(R.drawable.dlg_shape);
			}
			break;
		case R.id.dialogueadd_week5:
			if (w5b) {
				w5b = false;
				week5.setBackgroundResource(R.drawable.dlg_sele_bg2);
			} else {
				w5b = true;
				week5.setBackgroundResource(R.drawable.dlg_shape);
			}
			break;
		case R.id.dialogueadd_week6:
			if (w6b) {
				w6b = false;
				week6.setBackgroundResource(R.drawable.dlg_sele_bg2);
			} else {
				w6b = true;
				week6.setBackgroundResource(R.drawable.dlg_shape);
			}
			break;
		case R.id.dialogueadd_week7:
			if (w7b) {
				w7b = false;
				week7.setBackgroundResource(R.drawable.dlg_sele_bg2);
			} else {
				w7b = true;
				week7.setBackgroundResource(R.drawable.dlg_shape);
			}
			break;
		case R.id.dialogueadd_timeall:
			// Sets tab, tamb, tpmb and all 24 hour flags to one value, and repaints every hour
			// cell and both group cells. The day selection is not touched.
			if (tab) {
				tab = false;
				timeAll.setBackgroundResource(R.drawable.dlg_shape_tl_bl_sel);
				// 取消 时间点杠
				tpmb = false;
				timePm.setBackgroundResource(R.drawable.dlg_shape_tr_br_sel);
				// 时间全抬起
				tamb = tb1 = tb2 = tb3 = tb4 = tb5 = tb6 = tb7 = tb8 = tb9 = tb10 = tb11 = tb12 = tb13 = tb14 = tb15 = tb16 = tb17 = tb18 = tb19 = tb20 = tb21 = tb22 = tb23 = tb24 = false;
				// Corner cells 1, 3, 22 and 24 are left out of this loop and get their own
				// drawables below. timePm is also left out, because it was repainted above with
				// its own shape.
				for (View view : new View[] { timeAm, time2, time4, time5,
						time6, time7, time8, time9, time10, time11, time12,
						time13, time14, time15, time16, time17, time18, time19,
						time20, time21, time23 }) {
					view.setBackgroundResource(R.drawable.dlg_shape_tcb);
				}
				time1.setBackgroundResource(R.drawable.dlg_shape_tl_sel);
				time3.setBackgroundResource(R.drawable.dlg_shape_tr_sel);
				time22.setBackgroundResource(R.drawable.dlg_shape_bl_sel);
				time24.setBackgroundResource(R.drawable.dlg_shape_br_sel);
			} else {
				tab = true;
				timeAll.setBackgroundResource(R.drawable.dlg_shape_tl_bl);
				// 选中 时间点杠
				tpmb = true;
				timePm.setBackgroundResource(R.drawable.dlg_shape_tr_br);
				// 时间全按下
				tamb = tb1 = tb2 = tb3 = tb4 = tb5 = tb6 = tb7 = tb8 = tb9 = tb10 = tb11 = tb12 = tb13 = tb14 = tb15 = tb16 = tb17 = tb18 = tb19 = tb20 = tb21 = tb22 = tb23 = tb24 = true;
				for (View view : new View[] { timeAm, time2, time4, time5,
						time6, time7, time8, time9, time10, time11, time12,
						time13, time14, time15, time16, time17, time18, time19,
						time20, time21, time23 }) {
					view.setBackgroundColor(Color.parseColor("#e2e0d6"));
				}
				time1.setBackgroundResource(R.drawable.dlg_shape_tl);
				time3.setBackgroundResource(R.drawable.dlg_shape_tr);
				time22.setBackgroundResource(R.drawable.dlg_shape_bl);
				time24.setBackgroundResource(R.drawable.dlg_shape_br);
			}
			break;
		case R.id.dialogueadd_timeam:
			// Toggles hours 1 to 12 from tamb. The corner cells 1 and 3 get their own drawables.
			// tab is left unchanged.
			if (tamb) {
				tamb = false;
				tb1 = tb2 = tb3 = tb4 = tb5 = tb6 = tb7 = tb8 = tb9 = tb10 = tb11 = tb12 = false;
				for (View view : new View[] { timeAm, time2, time4, time5,
						time6, time7, time8, time9, time10, time11, time12 }) {
					view.setBackgroundResource(R.drawable.dlg_shape_tcb);
				}
				time1.setBackgroundResource(R.drawable.dlg_shape_tl_sel);
				time3.setBackgroundResource(R.drawable.dlg_shape_tr_sel);
			} else {
				tamb = true;
				tb1 = tb2 = tb3 = tb4 = tb5 = tb6 = tb7 = tb8 = tb9 = tb10 = tb11 = tb12 = true;
				for (View view : new View[] { timeAm, time2, time4, time5,
						time6, time7, time8, time9, time10, time11, time12 }) {
					view.setBackgroundColor(Color.parseColor("#e2e0d6"));
				}
				time1.setBackgroundResource(R.drawable.dlg_shape_tl);
				time3.setBackgroundResource(R.drawable.dlg_shape_tr);
			}
			break;
		case R.id.dialogueadd_timepm:
			// Toggles hours 13 to 24 from tpmb. Corner cells 22 and 24 are repainted after the
			// loop with their own drawables.
			if (tpmb) {
				tpmb = false;
				timePm.setBackgroundResource(R.drawable.dlg_shape_tr_br_sel);
				// 取消 时间点杠
				tb13 = tb14 = tb15 = tb16 = tb17 = tb18 = tb19 = tb20 = tb21 = tb22 = tb23 = tb24 = false;
				for (View view : new View[] { time13, time14, time15, time16,
						time17, time18, time19, time20, time21, time23 }) {
					view.setBackgroundResource(R.drawable.dlg_shape_tcb);
				}
				time22.setBackgroundResource(R.drawable.dlg_shape_bl_sel);
				time24.setBackgroundResource(R.drawable.dlg_shape_br_sel);
			} else {
				tpmb = true;
				timePm.setBackgroundResource(R.drawable.dlg_shape_tr_br);
				// 选中 时间点杠
				tb13 = tb14 = tb15 = tb16 = tb17 = tb18 = tb19 = tb20 = tb21 = tb22 = tb23 = tb24 = true;
				for (View view : new View[] { time13, time14, time15, time16,
						time17, time18, time19, time20, time21, time23 }) {
					view.setBackgroundColor(Color.parseColor("#e2e0d6"));
				}
				time22.setBackgroundResource(R.drawable.dlg_shape_bl);
				time24.setBackgroundResource(R.drawable.dlg_shape_br);
			}
			break;
		case R.id.dialogueadd_time1:
			// Corner cell. It uses the dlg_shape_tl drawable when selected and dlg_shape_tl_sel
			// when not, matching setSwitchT.
			if (tb1) {
				tb1 = false;
				time1.setBackgroundResource(R.drawable.dlg_shape_tl_sel);
			} else {
				tb1 = true;
				time1.setBackgroundResource(R.drawable.dlg_shape_tl);
			}
			break;
		case R.id.dialogueadd_time2:
			// A middle cell: the flat #e2e0d6 fill means selected and dlg_shape_tcb means not.
			// Cells 4 to 21 and 23 follow the same pattern.
			if (tb2) {
				tb2 = false;
				time2.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb2 = true;
				time2.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time3:
			if (tb3) {
				tb3 = false;
				time3.setBackgroundResource(R.drawable.dlg_shape_tr_sel);
			} else {
				tb3 = true;
				time3.setBackgroundResource(R.drawable.dlg_shape_tr);
			}
			break;
		case R.id.dialogueadd_time4:
			if (tb4) {
				tb4 = false;
				time4.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb4 = true;
				time4.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time5:
			if (tb5) {
				tb5 = false;
				time5.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb5 = true;
				time5.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time6:
			if (tb6) {
				tb6 = false;
				time6.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb6 = true;
				time6.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time7:
			if (tb7) {
				tb7 = false;
				time7.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb7 = true;
				time7.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time8:
			if (tb8) {
				tb8 = false;
				time8.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb8 = true;
				time8.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time9:
			if (tb9) {
				tb9 = false;
				time9.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb9 = true;
				time9.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time10:
			if (tb10) {
				tb10 = false;
				time10.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb10 = true;
				time10.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time11:
			if (tb11) {
				tb11 = false;
				time11.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb11 = true;
				time11.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time12:
			if (tb12) {
				tb12 = false;
				time12.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb12 = true;
				time12.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time13:
			if (tb13) {
				tb13 = false;
				time13.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb13 = true;
				time13.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time14:
			if (tb14) {
				tb14 = false;
				time14.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb14 = true;
				time14.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time15:
			if (tb15) {
				tb15 = false;
				time15.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb15 = true;
				time15.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time16:
			if (tb16) {
				tb16 = false;
				time16.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb16 = true;
				time16.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time17:
			if (tb17) {
				tb17 = false;
				time17.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb17 = true;
				time17.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time18:
			if (tb18) {
				tb18 = false;
				time18.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb18 = true;
				time18.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time19:
			if (tb19) {
				tb19 = false;
				time19.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb19 = true;
				time19.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time20:
			if (tb20) {
				tb20 = false;
				time20.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb20 = true;
				time20.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time21:
			if (tb21) {
				tb21 = false;
				time21.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb21 = true;
				time21.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time22:
			// Corner cell: dlg_shape_bl when selected and dlg_shape_bl_sel when not. Cell 24 does
			// the same with the br drawables.
			if (tb22) {
				tb22 = false;
				time22.setBackgroundResource(R.drawable.dlg_shape_bl_sel);
			} else {
				tb22 = true;
				time22.setBackgroundResource(R.drawable.dlg_shape_bl);
			}
			break;
		case R.id.dialogueadd_time23:
			if (tb23) {
				tb23 = false;
				time23.setBackgroundResource(R.drawable.dlg_shape_tcb);
			} else {
				tb23 = true;
				time23.setBackgroundColor(Color.parseColor("#e2e0d6"));
			}
			break;
		case R.id.dialogueadd_time24:
			if (tb24) {
				tb24 = false;
				time24.setBackgroundResource(R.drawable.dlg_shape_br_sel);
			} else {
				tb24 = true;
				time24.setBackgroundResource(R.drawable.dlg_shape_br);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen here with the custom transition, and the event is then
		// still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared close path for the back button and the back key.
	 */
	private void getFinish() {
		finish();
		// The transition is applied right after finish, so that it affects this close.
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}
}
