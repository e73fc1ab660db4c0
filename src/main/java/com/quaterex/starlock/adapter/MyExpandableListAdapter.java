/*
 * Backs an expandable list in which each group row is a Talk post and its children are the Talks
 * held at the same index of a parallel list, so mainList.get(i) and subList.get(i) must stay
 * aligned. Group rows show name, content, like count, date and a sex-based icon. Tapping the like
 * area raises the count in memory, refreshes the list and sends the post id to the server on a
 * background task. Tapping the comment area hands the group position to the hosting TalkActivity,
 * which the context must be. Child rows render "name:content" with the name and the text in
 * different colors.
 */
package com.quaterex.starlock.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.activity.TalkActivity;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.entity.Talk;
import com.quaterex.starlock.networks.MobInfoManagement;

import java.util.ArrayList;

import org.json.JSONException;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private ArrayList<Talk> mainList;
	/**
	 * Needs an entry for every group index in mainList, or getChildrenCount and getChild throw
	 * IndexOutOfBoundsException.
	 */
	private ArrayList<ArrayList<Talk>> subList;

	public MyExpandableListAdapter(Context context,
			ArrayList<Talk> list, ArrayList<ArrayList<Talk>> sublist) {
		this.mContext = context;
		this.mainList = list;
		this.subList = sublist;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so the same Talk gets a new id when earlier groups are inserted
		// or removed.
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return mainList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mainList.get(groupPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return subList.get(groupPosition).size();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout and caches its view lookups in a holder kept as the tag; a
		// recycled row reads the holder back instead of searching again.
		if (convertView == null) {
			convertView = View
					.inflate(mContext, R.layout.forum_plateup_item, null);
			holder = new ViewHolder();
			holder.talkGroupIcon = (ImageView) convertView
					.findViewById(R.id.talk_group_item_icon);
			holder.talkGroupName = (TextView) convertView
					.findViewById(R.id.talk_group_item_name);
			holder.talkGroupTime = (TextView) convertView
					.findViewById(R.id.talk_group_item_time);
			holder.talkGroupCtn = (TextView) convertView
					.findViewById(R.id.talk_group_item_ctn);
			holder.talkGroupTop = (TextView) convertView
					.findViewById(R.id.talk_group_item_top);
			holder.talkGroupZanLl = (LinearLayout) convertView
					.findViewById(R.id.talk_group_item_zan);
			holder.talkGroupPlLl = (LinearLayout) convertView
					.findViewById(R.id.talk_group_item_pl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Talk talk = (Talk) getGroup(groupPosition);
		holder.talkGroupName.setText(getUsername(talk.getUsername()));
		holder.talkGroupCtn.setText(talk.getContent());
		holder.talkGroupTop.setText(talk.getZan()+"");
		holder.talkGroupTime.setText(talk.getDate());
		// Only sex values 0 and 1 set an icon; any other value leaves the icon the reused row last
		// showed, or the layout's default.
		if (talk.getSex() == 0) {
			holder.talkGroupIcon.setImageResource(R.drawable.talk_women);
		}
		if (talk.getSex() == 1) {
			holder.talkGroupIcon.setImageResource(R.drawable.talk_men);
		}
		convertView.setClickable(true);
		// Listeners are set again on every bind, so on a recycled row they act on the Talk now
		// bound, held through the final local.
		holder.talkGroupZanLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count changes locally before the request runs, so the row shows the new
				// value at once even if the submit later fails.
				talk.setZan(talk.getZan()+1);
				notifyDataSetChanged();
				new MyAsyncTask().execute(talk.getId());
			}
		});
		holder.talkGroupPlLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This cast throws ClassCastException if the adapter was built with any context
				// other than a TalkActivity.
				TalkActivity talkActivity = (TalkActivity) mContext;
				talkActivity.getClick(groupPosition);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView talkGroupIcon;
		private TextView talkGroupName;
		private TextView talkGroupTime;
		private TextView talkGroupCtn;
		private TextView talkGroupTop;
		private LinearLayout talkGroupZanLl;
		private LinearLayout talkGroupPlLl;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holder;
		if (convertView == null) {
			convertView = View
					.inflate(mContext, R.layout.forum_platenext_item, null);
			holder = new ViewHolderChild();
			holder.childnamectn = (TextView) convertView
					.findViewById(R.id.talk_child_item_name_ctn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}
		Talk talk = (Talk) getChild(groupPosition, childPosition);
		String username = getUsername(talk.getUsername().trim()) + ":";
		String ctn = talk.getContent().trim();
		String usernameCtn = username + ctn;
		SpannableStringBuilder sb = new SpannableStringBuilder(usernameCtn);
		ForegroundColorSpan fcs1 = new ForegroundColorSpan(0xffd05728);
		ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.BLACK);
		// For the name "Ann", username is "Ann:" with length 4, so characters 0 to 3 get the
		// highlight color and the rest is black.
		sb.setSpan(fcs1, 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(fcs2, username.length(), usernameCtn.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		holder.childnamectn.setText(sb);
		return convertView;
	}

	class ViewHolderChild {
		private TextView childnamectn;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return subList.get(groupPosition).get(childPosition);
	}
	
	/**
	 * Null or empty names become a fixed placeholder; a 12-character name becomes its first 10
	 * characters plus "..." (13 in all), while an 11-character name is kept whole.
	 */
	private String getUsername(String username) {
		if (TextUtils.isEmpty(username)) {
			username = "匿名";
		} else if (username.length() > 11) {
			username = username.substring(0, 10) + "...";
		}
		return username;
	}
	
	/**
	 * Writes the id into the process-wide UILApplication.json, so each call overwrites the
	 * previous "id", and a JSONException is only printed.
	 */
	private class MyAsyncTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				UILApplication.json.put("id", params[0]);
				MobInfoManagement.submitJSONData(UILApplication.json, "http://www.app-server.example/hkp/zan.jsp");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
}
