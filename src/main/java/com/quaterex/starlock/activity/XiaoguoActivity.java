/*
 * Lists eight page-switch effects and stores the chosen one under "xiaoguo". Rows are positions in
 * XIAOGUO and NAMES, which must keep the same length and order. The stored value is the number in
 * XIAOGUO, not the row, so from row 4 on the two differ by one. The adapter checks the row whose
 * number equals the stored value, and a tap writes and commits at once.
 */
package com.quaterex.starlock.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;

/**
 * 切换效果
 */
public class XiaoguoActivity extends AboutUsActivity implements
		AdapterView.OnItemClickListener {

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
	protected int getLayoutId() {
		return R.layout.activity_xiaoguo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		// Defaults to 0, Standard; a stored number that is not in XIAOGUO, such as 4, leaves every
		// row unchecked.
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
		// Maps the row to the stored number: row 4, 放大, stores 5, and row 7, 手风琴, stores 8.
		xiaoguo = XIAOGUO[position];
		// Only fills the editor; the commit below writes it.
		UILApplication.cfg.storeIntShareData("xiaoguo", xiaoguo);
		UILApplication.cfg.commit();
		adapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// The row count comes from XIAOGUO, so NAMES needs at least as many entries, or
			// setText reads past the end of the array.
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
			// Compares numbers, not positions, so the check still lands on the right row after the
			// gap at 4.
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
}
