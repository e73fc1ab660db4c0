package com.quaterex.starlock.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 切换效果
 */
public class XiaoguoActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The stored "xiaoguo" numbers, as the lock screens' getXiaoGuo maps them: 0 Standard,
	 * 1 Tablet, 2 CubeOut, 3 FlipHorizontal, 5 ZoomIn, 6 RotateUp, 7 RotateDown, 8 Accordion.
	 * There is no 4.
	 */
	private static final int[] XIAOGUO = { 0, 1, 2, 3, 5, 6, 7, 8 };
	private static final String[] NAMES = { "标准", "平板", "立方体", "水平翻转",
			"放大", "向上旋转", "向下旋转", "手风琴" };

	private Context mContext;
	private MyAdapter adapter;
	/**
	 * The stored number, not a row index.
	 */
	private int xiaoguo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiaoguo);
		mContext = getApplicationContext();
		ImageButton back = (ImageButton) findViewById(R.id.xiaoguo_back);
		back.setOnClickListener(this);
		xiaoguo = UILApplication.cfg.getIntShareData("xiaoguo", 0);
		ListView xiaoguoLv = (ListView) findViewById(R.id.xiaoguo_lv);
		adapter = new MyAdapter();
		xiaoguoLv.setAdapter(adapter);
		xiaoguoLv.setOnItemClickListener(this);
	}

	/**
	 * A tap stores the effect at once; the lock screens read it when they build their pager.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		xiaoguo = XIAOGUO[position];
		UILApplication.cfg.storeIntShareData("xiaoguo", xiaoguo);
		UILApplication.cfg.commit();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiaoguo_back:
			getFinish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getFinish() {
		finish();
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return XIAOGUO.length;
		}

		@Override
		public Object getItem(int position) {
			return NAMES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fint_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv = (TextView) convertView.findViewById(R.id.fint_item_tv);
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.fint_item_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv.setText(NAMES[position]);
			if (XIAOGUO[position] == xiaoguo) {
				viewHolder.iv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			private TextView tv;
			private ImageView iv;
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
