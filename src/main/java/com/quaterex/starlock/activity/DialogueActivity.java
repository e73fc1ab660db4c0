/*
 * Lists the dialogue entries stored by DialogueDao and lets the user add, edit or delete them.
 * onCreate wires the buttons and the list and creates the DAO once. onResume queries the DAO on
 * every return to the screen, so entries saved in DialogueAddActivity appear, then binds a new
 * adapter over the shared dList field. Tapping a row opens DialogueAddActivity with that row's
 * fields, and a row's delete button removes it from both the database and dList. When the query
 * returns null, the add2 button replaces the list.
 */
package com.quaterex.starlock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.db.DialogueDao;
import com.quaterex.starlock.entity.Dialogue;

import java.util.ArrayList;

public class DialogueActivity extends Activity implements View.OnClickListener{

	private Context mContext;
	private ListView dialogueLv;
	private MyBaseAdapter adapter;
	private ArrayList<Dialogue> dList;
	private DialogueDao dao;
	private ImageButton add2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialogue);
		mContext = getApplicationContext();
		ImageButton back = (ImageButton) findViewById(R.id.dialogue_back);
		Button add = (Button) findViewById(R.id.dialogue_add);
		add2 = (ImageButton) findViewById(R.id.dialogue_add2);
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		add2.setOnClickListener(this);
		dialogueLv = (ListView) findViewById(R.id.dialogue_lv);
		View footerView = View.inflate(mContext, R.layout.dialoguebottomlayout, null);
		// The footer is not selectable and is added in onCreate, before onResume first calls
		// setAdapter; older platform versions require footers to be added before the adapter is
		// set.
		dialogueLv.addFooterView(footerView, null, false);
		dao = new DialogueDao(mContext);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A null result shows the add2 button and hides the list; otherwise the list is shown and
		// add2 is hidden.
		dList = dao.query();
		if (dList == null) {
			add2.setVisibility(View.VISIBLE);
			dialogueLv.setVisibility(View.GONE);
		} else {
			add2.setVisibility(View.GONE);
			dialogueLv.setVisibility(View.VISIBLE);
		}
		adapter = new MyBaseAdapter();
		dialogueLv.setAdapter(adapter);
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
	

	/**
	 * Closes the screen with the reverse animation pair; it is used by both the back button and
	 * the back key.
	 */
	private void getFinish() {
		finish();
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialogue_back:
			getFinish();
			break;

		case R.id.dialogue_add:
			startActivity(new Intent(mContext, DialogueAddActivity.class));
			overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
			
		// add2 does the same as dialogue_add; it is visible only while the list is hidden.
		case R.id.dialogue_add2:
			startActivity(new Intent(mContext, DialogueAddActivity.class));
			overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;

		default:
			break;
		}
	}

	private class MyBaseAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public MyBaseAdapter() {
			inflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			// The count is null-safe, so an adapter bound over a null dList shows no rows.
			return dList != null ? dList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dialogue_item, null);
				viewHolder = new ViewHolder();
				viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.dialogue_item_rl);
				viewHolder.tv = (TextView) convertView.findViewById(R.id.dialogue_item_tv);
				viewHolder.ib = (ImageButton) convertView.findViewById(R.id.dialogue_item_del);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.ib.setColorFilter(0xffed9266);
			viewHolder.tv.setText(dList.get(position).getContent());
			// Listeners are set again on every bind because a recycled row still holds the
			// listeners of its earlier position; each new listener captures the position bound
			// now.
			viewHolder.rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Edit opens the add screen prefilled under the keys CTN, WEEK and TIME, with
					// the row's ID so that saving replaces it.
					Intent intent = new Intent(mContext, DialogueAddActivity.class);
					intent.putExtra("ID", dList.get(position).getId());
					intent.putExtra("CTN", dList.get(position).getContent());
					intent.putExtra("WEEK", dList.get(position).getWeek());
					intent.putExtra("TIME", dList.get(position).getTime());
					startActivity(intent);
					overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
				}
			});
			viewHolder.ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entry is deleted from the database by id, then removed from dList, then
					// the list is redrawn; once dList is empty the list gives way to the add2
					// button.
					dao.delete(dList.get(position).getId());
					dList.remove(position);
					notifyDataSetChanged();
					if (dList.size() == 0) {
						add2.setVisibility(View.VISIBLE);
						dialogueLv.setVisibility(View.GONE);
					}
				}
			});
			return convertView;
		}
		
		/**
		 * The holder is stored in the row's tag so that recycled rows skip findViewById.
		 */
		private class ViewHolder {
			private TextView tv;
			private RelativeLayout rl;
			private ImageButton ib;
		}
	}

}
