/*
 * Shows a two-page idol picker in a ViewPager: a recommended page at position 0 and an all page at
 * position 1. The pages come from a FragmentPagerAdapter that builds each fragment once and caches
 * it in a SparseArray. Tab clicks and page swipes both end in changBg and an update of pos, so the
 * underline tracks the current page. A stored intro value of "2" restyles the screen and turns on
 * a more button that opens ElseActivity. The static instance field lets the back key finish this
 * activity through getExit.
 */
package com.quaterex.starlock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.user.fragment.AllFragment;
import com.quaterex.starlock.user.fragment.TuijianFragment;

/**
 * 选择偶像
 */
public class ChooseIdolActivity extends FragmentActivity implements
		OnPageChangeListener, OnClickListener {
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 推荐
	 */
	private TextView tuijianTv;
	/**
	 * 推荐下方的view
	 */
	private View tuijianView;
	/**
	 * 全部
	 */
	private TextView quanbuTv;
	/**
	 * 全部下方的view
	 */
	private View quanbuView;
	/**
	 * 推荐
	 */
	private final static int POS_TUIJIAN = 0;
	/**
	 * 全部
	 */
	private final static int POS_ALL = 1;
	/**
	 * pos
	 */
	private int pos = 0;
	/**
	 * fragment集合列表
	 */
	private SparseArray<Fragment> mContentFragments;
	/**
	 * 当前fragment
	 */
	private Fragment mContent;
	/**
	 * ViewPager
	 */
	private ViewPager chViewPager;
	/**
	 * 配置中的intro值，为"2"时显示"更多"按钮
	 */
	private String intro;
	
	/**
	 * 当前实例
	 */
	public static ChooseIdolActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooseidol);
		// intro is read before initView, because initView compares it with "2".
		intro = UILApplication.cfg.getStringShareData("intro");
		// The static instance points at the newest picker; getExit finishes through it and then
		// clears it.
		instance = this;
		initView();
		// The fragment cache is created before the adapter is attached, because getItem both reads
		// and fills it.
		mContentFragments = new SparseArray<Fragment>();
		MyFragmentPagerAdapter fAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		chViewPager.setAdapter(fAdapter);
		// Swipes are reported to onPageSelected, which updates the underline and pos.
		chViewPager.setOnPageChangeListener(this);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mContext = getApplicationContext();
		tuijianTv = (TextView) findViewById(R.id.chooseidol_tuijian_tv);
		tuijianView = findViewById(R.id.chooseidol_tuijian_view);
		quanbuTv = (TextView) findViewById(R.id.chooseidol_all_tv);
		quanbuView = findViewById(R.id.chooseidol_all_view);
		chViewPager = (ViewPager) findViewById(R.id.chooseidol_viewpager);
		Button choButton = (Button) findViewById(R.id.chooseidol_more);
		// Only when intro is "2" are the more button's background, text and listener set here;
		// otherwise no listener is attached in this code.
		if (intro.equals("2")) {
			LinearLayout choLl = (LinearLayout) findViewById(R.id.choose_id_ll);
			choLl.setBackgroundResource(R.drawable.init_bgbg);
			choButton.setBackgroundResource(R.drawable.choose_bom_bg);
			choButton.setText(getString(R.string.chooseidol_more));
			choButton.setOnClickListener(new moreListener());
		}
	}
	/**
	 * 内部类 更多
	 */
	private class moreListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// ElseActivity is started on top, and this picker is not finished.
			startActivity(new Intent(mContext, ElseActivity.class));
		}

	}
	/**
	 * back按钮点击事件
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * 实体按钮点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is handled here rather than in the empty onBackPressed, and the event is still
			// passed to super afterwards.
			getExit();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出
	 */
	private void getExit() {
		// If instance has already been cleared, this activity finishes itself instead.
		if (instance != null) {
			instance.finish();
			instance = null;
		}else {
			ChooseIdolActivity.this.finish();
		}
	}


	/**
	 * 点击事件集合
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chooseidol_tuijian:
			// The tab underline, the ViewPager page and pos are changed together.
			changBg(POS_TUIJIAN);
			chViewPager.setCurrentItem(POS_TUIJIAN);
			pos = POS_TUIJIAN;
			break;
		case R.id.chooseidol_all:
			changBg(POS_ALL);
			chViewPager.setCurrentItem(POS_ALL);
			pos = POS_ALL;
			break;
		}
	}

	/**
	 * viewPager 滑动中
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * viewPager 滑动状态改变
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * viewPager 页面选中后改变
	 */
	@Override
	public void onPageSelected(int position) {
		// Swiping keeps the underline and pos in step with the page. Other positions are ignored.
		switch (position) {
		case POS_TUIJIAN:
			changBg(POS_TUIJIAN);
			pos = POS_TUIJIAN;
			break;
		case POS_ALL:
			changBg(POS_ALL);
			pos = POS_ALL;
			break;

		}
	}

	/**
	 * 背景改变
	 * 
	 * @param id
	 */
	private void changBg(int id) {
		// Both underlines are reset to the inactive colour first, so at most one is highlighted.
		// Any other id leaves both inactive.
		tuijianView.setBackgroundColor(0xffEDEDF3);
		quanbuView.setBackgroundColor(0xffEDEDF3);
		switch (id) {
		case POS_TUIJIAN:
			tuijianView.setBackgroundColor(0xffE57549);
			break;
		case POS_ALL:
			quanbuView.setBackgroundColor(0xffE57549);
			break;
		}
	}

	/**
	 * 碎片适配器，一个控制器管理多个碎片
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// mContent gets the cached fragment for this position, or null when none has been
			// built yet, and ends up as the fragment last handed out.
			mContent = mContentFragments.get(position);
			// For example, the first call for position 1 finds nothing cached, so it creates an
			// AllFragment, stores it under key 1 and returns it; later calls for 1 return that
			// same object.
			switch (position) {
			case POS_TUIJIAN:
				if (mContent == null) {
					mContent = new TuijianFragment();
					mContentFragments.put(POS_TUIJIAN, mContent);
				}
				return mContentFragments.get(POS_TUIJIAN);

			case POS_ALL:
				if (mContent == null) {
					mContent = new AllFragment();
					mContentFragments.put(POS_ALL, mContent);
				}
				return mContentFragments.get(POS_ALL);
			}
			// Positions other than 0 and 1 give null; getCount keeps the pager to those two.
			return null;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Delegates to FragmentPagerAdapter, which detaches the fragment rather than removing
			// it, so the cached instances remain attached to the manager.
			super.destroyItem(container, position, object);
		}

	}

}
