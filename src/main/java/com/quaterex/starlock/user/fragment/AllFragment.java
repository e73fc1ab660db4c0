/*
 * Fetches the all-stars JSON on an AsyncTask, showing a progress bar meanwhile, and shows the
 * network image and a toast when nothing comes back. On success getShowGrade parses the same
 * response twice, once for groups and once for stars. It builds one child list per group in the
 * groups' order and installs an expandable adapter that reads list1 and list2 directly, so both
 * must be filled before the adapter is set. Tapping a star opens LoadImgActivity with its id, name
 * and a Sina name that falls back to the name.
 */
package com.quaterex.starlock.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaterex.starlock.R;
import com.quaterex.starlock.activity.LoadImgActivity;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.entity.Person;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 全部偶像：分组（一级）下列出各组的偶像（二级）
 */
public class AllFragment extends Fragment implements ExpandableListView.OnChildClickListener {
	private ProgressBar chooPb;
	private ExpandableListView chooElv;
	private ImageView networkIv;
	private MyAdapter mAdapter = null;
	private ArrayList<Person> list1;// 一级
	private ArrayList<ArrayList<Person>> list2;// 二级，与list1同序
	private Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is stored once here; the adapter, the toast and the Umeng calls all use
		// this copy.
		mContext = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_all, null);
		chooPb = (ProgressBar)view.findViewById(R.id.chooseidol_fall_pb);
		chooElv = (ExpandableListView)view.findViewById(R.id.chooseidol_fall_elv);
		networkIv = (ImageView)view.findViewById(R.id.chooseidol_fall_network);
		chooElv.setOnChildClickListener(this);
		// Started on every view creation, so recreating the view fetches the list again.
		new MyTask().execute();
		return view;
	}
	/**
	 * Each star goes under the group whose id is its "up"; a star with no such group is not shown.
	 */
	private void getShowGrade(String resultJson){
		// The second argument picks the level: 1 here yields the groups, and 2 on the next line
		// yields every star together with its up value.
		list1 = JsonUtils.getParsePerson(resultJson, 1);
		ArrayList<Person> stars = JsonUtils.getParsePerson(resultJson, 2);
		// If either parse returns null, no adapter is set and the list stays empty, with no
		// message shown.
		if(list1 != null && stars != null){
			list2 = new ArrayList<ArrayList<Person>>();
			for (int i = 0; i < list1.size(); i++) {
				ArrayList<Person> group = new ArrayList<Person>();
				for (int j = 0; j < stars.size(); j++) {
					// For example, a star whose up is "3" lands in the child list of the group
					// whose id is "3".
					if (stars.get(j).getUp().equals(list1.get(i).getId())) {
						group.add(stars.get(j));
					}
				}
				// Added even when empty, so list2 stays index-aligned with list1 for
				// getChildrenCount, getChild and onChildClick.
				list2.add(group);
			}
			// The adapter is built only when the fragment holds a context; otherwise the lists are
			// filled but nothing is shown.
			if(mContext != null){
				mAdapter = new MyAdapter(mContext);
				chooElv.setAdapter(mAdapter);
			}
		}
	}
	/**
	 * The stars of the second level carry no "ismore" (JsonUtils leaves it empty for them), so
	 * every star row opens its wallpapers.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The two positions index list2 directly, relying on the alignment with list1 that
		// getShowGrade builds.
		Person person = list2.get(groupPosition).get(childPosition);
		String starId = person.getId();
		String name = person.getName();
		String sinaname = person.getSinaname();
		Intent mIntent = new Intent(mContext, LoadImgActivity.class);
		mIntent.putExtra("ID", starId);
		mIntent.putExtra("NAME", name);
		// A null or empty sinaname sends the display name instead, so SINANAME is always present
		// in the extras.
		if(TextUtils.isEmpty(sinaname)){
			mIntent.putExtra("SINANAME", name);
		}else{
			mIntent.putExtra("SINANAME", sinaname);
		}
		startActivity(mIntent);
		// Returning true tells the list that the click has been handled.
		return true;
	}
	private class MyAdapter extends BaseExpandableListAdapter{
		private LayoutInflater inflater;
		private MyAdapter(Context context){
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getGroupCount() {
			return list1.size();
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			return list2.get(groupPosition).size();
		}
		@Override
		public Object getGroup(int groupPosition) {
			return list1.get(groupPosition);
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return list2.get(groupPosition).get(childPosition);
		}
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView groupTv;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.chooseidol_item_all_group, null);
				groupTv=(TextView) convertView.findViewById(R.id.chooseidol_item_all_group_tv);
				// The TextView itself is the tag, since the group row has only one view to cache.
				convertView.setTag(groupTv);
			}else{
				groupTv=(TextView) convertView.getTag();
			}
			groupTv.setText(list1.get(groupPosition).getName());
			return convertView;
		}
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.chooseidol_item_tuijian, null);
				viewHolder=new ViewHolder();
				viewHolder.nameTv=(TextView) convertView.findViewById(R.id.chooseidol_item_tj_tv);
				viewHolder.ctnTv = (TextView)convertView.findViewById(R.id.chooseidol_item_tj_ctn);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// The all-stars list has no icon or jianjie, so the row keeps its default icon.
			viewHolder.nameTv.setText(list2.get(groupPosition).get(childPosition).getName());
			viewHolder.ctnTv.setText(list2.get(groupPosition).get(childPosition).getJianjie());
			return convertView;
		}
		class ViewHolder {
			private TextView nameTv,ctnTv;
		}
	}
	private class MyTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			chooPb.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(Void... params) {
			String myStr = "http://www.starlock.example/hkp/json/allstar.json";
			// Runs off the main thread; submitJSONData returning null is what onPostExecute treats
			// as a network error.
			return MobInfoManagement.submitJSONData(UILApplication.json, myStr);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hidden before either branch, so the spinner goes away on failure as well as on
			// success.
			chooPb.setVisibility(View.GONE);
			if(result == null){
				networkIv.setVisibility(View.VISIBLE);
				if(mContext !=null){
					Toast.makeText(mContext, "网络错误~", Toast.LENGTH_SHORT).show();
				}
			}else{
				getShowGrade(result);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking, paired with onPause below and using the stored activity.
		MobclickAgent.onResume(mContext);	
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);	
	}
}
