/*
 * Lets the user pick one of fifteen message-bubble backgrounds from a grid. onCreate reads the
 * stored "bubble" index into selePos. The adapter draws every drawable and shows the check mark
 * only on the cell at that index. A tap writes the new index, commits it and redraws the grid,
 * while the back button and the exit animation come from AboutUsActivity.
 */
package com.quaterex.starlock.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;

/**
 * 气泡样式
 */
public class BubbleStyleActivity extends AboutUsActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Index i is bubble style i: the lock screens map the stored "bubble" value i to mmsg_bg_i.
	 */
	private static final int[] BUBBLES = { R.drawable.mmsg_bg_0,
			R.drawable.mmsg_bg_1, R.drawable.mmsg_bg_2, R.drawable.mmsg_bg_3,
			R.drawable.mmsg_bg_4, R.drawable.mmsg_bg_5, R.drawable.mmsg_bg_6,
			R.drawable.mmsg_bg_7, R.drawable.mmsg_bg_8, R.drawable.mmsg_bg_9,
			R.drawable.mmsg_bg_10, R.drawable.mmsg_bg_11,
			R.drawable.mmsg_bg_12, R.drawable.mmsg_bg_13,
			R.drawable.mmsg_bg_14 };

	private Context mContext;
	private MyAdapter adapter;
	/**
	 * The style marked as chosen.
	 */
	private int selePos;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_bubblestyle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		// Defaults to 0, the first style, when nothing is stored yet; a stored value outside 0 to
		// 14 matches no cell, so no check mark shows.
		selePos = UILApplication.cfg.getIntShareData("bubble", 0);
		GridView bubbleGv = (GridView) findViewById(R.id.bubblestyle_gv);
		adapter = new MyAdapter();
		bubbleGv.setAdapter(adapter);
		bubbleGv.setOnItemClickListener(this);
	}

	/**
	 * A tap stores the style at once; the lock screens read it the next time they show the hint.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selePos = position;
		// storeIntShareData only puts the value into the editor; the commit on the next line is
		// what writes it.
		UILApplication.cfg.storeIntShareData("bubble", position);
		UILApplication.cfg.commit();
		// Redraws the visible cells, so the old check mark is hidden and the new one is shown in
		// the same pass.
		adapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// The grid size follows BUBBLES, so adding a drawable there adds a cell without any
			// other change.
			return BUBBLES.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the drawable resource id, not a view.
			return BUBBLES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bubblestyle_item, null);
				viewHolder = new ViewHolder();
				viewHolder.bubbleIv = (ImageView) convertView.findViewById(R.id.bubblestyle_item_iv);
				viewHolder.checkIv = (ImageView) convertView.findViewById(R.id.bubblestyle_item_check);
				convertView.setTag(viewHolder);
			} else {
				// A recycled cell reuses the views cached in its tag instead of looking them up
				// again.
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.bubbleIv.setBackgroundResource(BUBBLES[position]);
			// Both branches, because recycled cells keep their last visibility.
			if (position == selePos) {
				viewHolder.checkIv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkIv.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			private ImageView bubbleIv, checkIv;
		}
	}
}
