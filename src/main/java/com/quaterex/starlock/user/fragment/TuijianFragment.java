/*
 * Loads a list of recommended people from the server and shows it. onCreateView inflates the
 * layout and starts MyTask, which shows the progress bar and posts UILApplication.json to a fixed
 * endpoint on a background thread. Back on the UI thread, a null result shows the network icon and
 * a toast, while any other result goes to getShowGrade1. That method parses the JSON into list1
 * and binds it through MyAdapter, whose rows show name, jianjie and an icon. Tapping a row opens
 * LoadImgActivity for the chosen entry, and onResume and onPause report to the analytics agent.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaterex.starlock.R;
import com.quaterex.starlock.activity.LoadImgActivity;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.entity.Person;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.utils.JsonUtils;
import com.quaterex.starlock.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TuijianFragment extends Fragment implements AdapterView.OnItemClickListener{
	private UILApplication app;
	private ProgressBar chooPb;
	private ListView chooLv;
	private ImageView networkIv;
	private MyAdapter mAdapter = null;
	/**
	 * Set only by getShowGrade1; onItemClick indexes it by row position, which lines up because
	 * MyAdapter is built over this same list.
	 */
	private ArrayList<Person> list1;// 一级
	private Context mContext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so MyAdapter.getView can ask the application to load row icons.
		app=(UILApplication) getActivity().getApplication();
		mContext = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_tuijian, null);
		chooPb = (ProgressBar)view.findViewById(R.id.chooseidol_ftj_pb);
		chooLv = (ListView)view.findViewById(R.id.chooseidol_ftj_lv);
		networkIv = (ImageView)view.findViewById(R.id.chooseidol_ftj_network);
		chooLv.setOnItemClickListener(this);
		// A new request starts every time the view is created, so recreating the fragment's view
		// reloads the list.
		new MyTask().execute();
		return view;
	}
	private void getShowGrade1(String resultJson){
		list1 = JsonUtils.getParsePersonTuijian(resultJson);
		// A null parse result (empty or malformed JSON) sets no adapter, so the list stays blank
		// with no error shown.
		if(list1 != null){
			if(mContext != null){
				mAdapter = new MyAdapter(list1,mContext);
				chooLv.setAdapter(mAdapter);
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only entries whose ismore is "0" open the image screen; taps on any other value do
		// nothing.
		if(list1.get(position).getIsmore().equals("0")){
			String starId = list1.get(position).getId();
			String name = list1.get(position).getName();
			String sinaname = list1.get(position).getSinaname();
			Intent mIntent = new Intent(mContext, LoadImgActivity.class);
			mIntent.putExtra("ID", starId);
			mIntent.putExtra("NAME", name);
			// SINANAME falls back to the display name, e.g. name "A" with an empty sinaname sends
			// SINANAME "A".
			if(TextUtils.isEmpty(sinaname)){
				mIntent.putExtra("SINANAME", name);
			}else{
				mIntent.putExtra("SINANAME", sinaname);
			}
			startActivity(mIntent);
		}
	}
	private class MyAdapter extends BaseAdapter{
		private ArrayList<Person> listAd ;
		private LayoutInflater inflater;
		private MyAdapter(ArrayList<Person> listAd,Context context){
			this.listAd = listAd;
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Reports zero rows when no list was given.
			return listAd!=null?listAd.size():0;
		}
		@Override
		public Object getItem(int position) {
			return listAd.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and then recycled; the holder stored as the tag saves
			// repeated findViewById calls.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.chooseidol_item_tuijian, null);
				viewHolder=new ViewHolder();
				viewHolder.nameTv=(TextView) convertView.findViewById(R.id.chooseidol_item_tj_tv);
				viewHolder.icon = (RoundImageView)convertView.findViewById(R.id.chooseidol_item_tj_iv);
				viewHolder.ctnTv = (TextView)convertView.findViewById(R.id.chooseidol_item_tj_ctn);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.nameTv.setText(listAd.get(position).getName());
			viewHolder.ctnTv.setText(listAd.get(position).getJianjie());
			// Runs on every bind, so a recycled row gets a new load for its new icon.
			app.asyncLoadImage(listAd.get(position).getIcon(), viewHolder.icon);
			return convertView;
		}
		class ViewHolder {
			private TextView nameTv,ctnTv;
			private RoundImageView icon;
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
			String myStr = "http://www.starlock.example/hkp/json/tuijianstar.json";
			// Runs off the UI thread; onPostExecute treats a null return as a network failure.
			return MobInfoManagement.submitJSONData(UILApplication.json, myStr);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hidden before branching, so the spinner goes away on both success and failure.
			chooPb.setVisibility(View.GONE);
			if(result == null){
				networkIv.setVisibility(View.VISIBLE);
				if(mContext !=null){
					Toast.makeText(mContext, "网络错误~", Toast.LENGTH_SHORT).show();
				}
			}else{
				getShowGrade1(result);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);	
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);	
	}
}
