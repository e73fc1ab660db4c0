/*
 * Shows the pictures saved for the current "xname" value in a grid and lets the user add, tick and
 * delete them. PictureAsyncTask reads rows from PictureDao into list, then attaches a fresh
 * PictureAdapter that reads the list field directly. A gallery pick comes back through
 * onActivityResult to startPhotoZoom; the crop result goes to getImageToView, which saves the
 * image, inserts a row and reloads. pictureBottom2 being visible marks delete mode, which changes
 * what a tap on a tile does. list is reassigned only on the UI thread: in onCreate and in the two
 * onPostExecute callbacks.
 */
package com.quaterex.starlock.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.db.PictureDao;
import com.quaterex.starlock.entity.PictureP;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.utils.FileUtils;
import com.quaterex.starlock.utils.LoadBackground;
import com.quaterex.starlock.utils.LoadPicture;
import com.quaterex.starlock.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PictureActivity extends GestureActivity {

	private GridView gridview;
	private ArrayList<PictureP> list;
	private PictureAdapter mAdapter;
	private Context mContext;
	/**
	 * Request codes that tell the gallery pick (0) apart from the crop result (1) in
	 * onActivityResult.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 1;
	private LinearLayout pictureBottom1,pictureBottom2;
	private ProgressDialog mProgressDialog;
	/**
	 * Static, so it is built once from the application context and shared by later instances of
	 * this activity.
	 */
	private static PictureDao dao = null;
	private TextView title;
	/**
	 * Static screen width; 0 means not yet measured. startPhotoZoom uses it to choose the crop
	 * size.
	 */
	private static int widthPix=0;
	/**
	 * Key read from shared config. It filters the query and is stored with each inserted picture.
	 */
	private String xName="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		mContext =getApplicationContext();
		// Must run before the load below, because the task uses dao and xName, which initView
		// sets.
		initView();
		list = new ArrayList<PictureP>();
		// 进去时执行异步
		new PictureAsyncTask().execute();
	}

	private void initView() {
		gridview = (GridView) findViewById(R.id.picture_gridview);
		pictureBottom1 = (LinearLayout) findViewById(R.id.picture_rl_bottom1);
		pictureBottom2 = (LinearLayout) findViewById(R.id.picture_rl_bottom2);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		title= (TextView) findViewById(R.id.picture_title);
		if(dao==null){
			dao = new PictureDao(mContext);
		}
		if(widthPix==0){
			DisplayMetrics metric = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metric);
			widthPix = metric.widthPixels;
		}
		// Read here, before the first PictureAsyncTask, which queries by it.
		xName =UILApplication.cfg.getStringShareData("xname");
	}

	// 异步加载数据
	private class PictureAsyncTask extends AsyncTask<Void, Void, ArrayList<PictureP>> {
		/**
		 * Dialog shown while the query runs and cancelled in onPostExecute.
		 */
		private ProgressDialog progress;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(PictureActivity.this);
			progress.setTitle("请稍后……");
			progress.show();
			
			// On a reload the grid is emptied while the query runs. On the first load list is
			// still empty, so mAdapter, which is null then, is not touched.
			if (list != null && list.size() > 0) {
				list.clear();
				mAdapter.notifyDataSetChanged();
			}
		}
		@Override
		@SuppressLint("DefaultLocale")
		protected ArrayList<PictureP> doInBackground(Void... arg0) {
			// A new list, which onPostExecute puts in place of list on the UI thread. The adapter
			// reads the field, so it is rebuilt there.
			return dao.queryName(xName);
		}

		@Override
		protected void onPostExecute(ArrayList<PictureP> result) {
			super.onPostExecute(result);
			if (progress!=null&&progress.isShowing()) {
				progress.cancel();
				progress=null;
			}
			
			// A null result leaves list null and no adapter is set; getCount returns 0 for a null
			// list.
			list = result;
			if (list != null) {
				mAdapter = new PictureAdapter(mContext);
				gridview.setAdapter(mAdapter);
			}
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks or crops do nothing. IMAGE_REQUEST_CODE hands the picked image's URI to
		// the cropper.
		if(resultCode!=RESULT_CANCELED){
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity for a square image: 200x200 when the screen is at least 720 px
	 * wide, otherwise 160x160. For example, a width of 1080 gives 200. return-data puts the bitmap
	 * in the result extras under "data".
	 */
	public void startPhotoZoom(Uri uri) {
		int outputX=0;
		int outputY=0;
		if (widthPix >= 720) {
			outputX=200;
			outputY=200;
		}else{
			outputX=160;
			outputY=160;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	// 保存剪裁后的图片并重新加载列表
	private void getImageToView(Intent data) {
		// Reads the bitmap returned by the crop under "data". It is written to disk and inserted
		// only if external storage is mounted, and the list is reloaded in every case.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");// 获取图片 
			try {
				if(hasSdcard()){
					// The file name is a timestamp at one-second resolution, so it is also the key
					// passed to dao.delete and dao.upDataCtn.
					String imgName = getImgName();
					FileUtils.saveImage(Constant.PICTUREPATH + imgName, photo);
					dao.insert(imgName, "0", xName);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 插入后异步加载
			new PictureAsyncTask().execute();
		}
	}

	private boolean hasSdcard(){
		// MEDIA_MOUNTED means external storage is present with read and write access.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ;
	}

	/**
	 * Reads the outer list field on every call, so swapping list and calling notifyDataSetChanged
	 * is enough to refresh it.
	 */
	private class PictureAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private UILApplication app;

		class ViewHolder{
			RoundImageView image;
			ImageButton btn;
			ImageView del,checked;
		}
		
		/**
		 * The context argument is not used. mContext, the application context set in onCreate, is
		 * used and cast to UILApplication to reach displayImage.
		 */
		private PictureAdapter(Context context) {
			inflater = LayoutInflater.from(mContext);
			app =(UILApplication)mContext;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Standard view-holder reuse: child views are looked up once per inflated row and kept
			// in its tag.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.set_picture_item, null);
				viewHolder =new ViewHolder();
				viewHolder.image =(RoundImageView) convertView.findViewById(R.id.picture_item_rv);
				viewHolder.checked=(ImageView) convertView.findViewById(R.id.picture_item_checked_iv);
				viewHolder.del=(ImageView) convertView.findViewById(R.id.picture_item_del_iv);
				viewHolder.btn = (ImageButton) convertView.findViewById(R.id.picture_item_ib);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			app.displayImage("file://"+Constant.PICTUREPATH+list.get(position).getpPath(),
					viewHolder.image);
			final ViewHolder holder=viewHolder;
			// Both icons get an explicit visibility in every branch, so a recycled row never keeps
			// the previous row's state. Normal mode shows the tick when sSele is "1"; delete mode
			// shows the delete mark when isChck is true.
			if(pictureBottom2.getVisibility()==View.GONE){
				holder.del.setVisibility(View.GONE);
				if(list.get(position).getsSele().equals("1")){
					holder.checked.setVisibility(View.VISIBLE);
				}else{
					holder.checked.setVisibility(View.GONE);
				}
			}else{
				holder.checked.setVisibility(View.GONE);
				if(list.get(position).isChck()){
					holder.del.setVisibility(View.VISIBLE);
				}else{
					holder.del.setVisibility(View.GONE);
				}
			}
			// A new listener is set on each bind, so a recycled view always acts on its current
			// position and holder.
			holder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// In normal mode a tap flips sSele between "0" and "1" and writes it at once
					// with dao.upDataCtn, keyed by file name. In delete mode it only flips the
					// in-memory isChck; nothing is saved until getDeleteP.
					if(pictureBottom2.getVisibility()==View.GONE){
						holder.del.setVisibility(View.GONE);
						if(list.get(position).getsSele().equals("1")){
							list.get(position).setsSele("0");
							dao.upDataCtn(list.get(position).getpPath(), "0");
							holder.checked.setVisibility(View.GONE);
						}else{
							list.get(position).setsSele("1");
							dao.upDataCtn(list.get(position).getpPath(), "1");
							holder.checked.setVisibility(View.VISIBLE);
						}
					}else{
						holder.checked.setVisibility(View.GONE);
						if(list.get(position).isChck()){
							list.get(position).setChck(false);
							holder.del.setVisibility(View.GONE);
						}else{
							list.get(position).setChck(true);
							holder.del.setVisibility(View.VISIBLE);
						}	
					}
				}
			});
			
			return convertView;
		}
		
	}

	// 覆写返回键
	@Override
	public void onBackPressed() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isFinish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Click handler for the screen's buttons, chosen by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picture_back:
			// 后退
			isFinish();
			break;
		case R.id.picture_in_lock:
			//进入锁屏
			if(HomeActivity.instance!=null){
				HomeActivity.instance.finish();
			}
			LoadBackground.start(mContext);
			LoadPicture.start(mContext);

			Intent intentlock = new Intent(mContext,
					LockScreenActivity.class);
			intentlock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentlock.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentlock);
			finish();
			overridePendingTransition(R.anim.activity_open2,
					R.anim.activity_close2);
			break;

		case R.id.picture_add:
			// 选择照片
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
			intentFromGallery.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); // 设置文件类型
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			break;
			
		case R.id.picture_del:
			// 进入删除模式
			
			if(mAdapter!=null){
				pictureBottom2.setVisibility(View.VISIBLE);
				pictureBottom1.setVisibility(View.GONE);
				title.setText(PictureActivity.this.getString(R.string.title));
				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.picture_cancel_bottom:
			getCancelDel();
			break;
		case R.id.picture_selector:
			// 全选
			for(int i=0;i<list.size();i++){
				list.get(i).setChck(true);
			}
			mAdapter.notifyDataSetChanged();
			break;
		
		case R.id.picture_del_bottom:
			//删除
			getDeleteP();
			break;

		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat") 
	private String getImgName(){
		// 14 digits, year down to second.
		SimpleDateFormat dateformat=new SimpleDateFormat("yyyyMMddHHmmss");
		Date now=new Date();
		return dateformat.format(now);
	}

	/**
	 * GestureActivity callbacks: showNext has nothing to show, and showPre leaves the way back
	 * does.
	 */
	@Override
	public void showNext() {

	}

	@Override
	public void showPre() {
		finish();
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}
	
	/**
	 * Back in delete mode only leaves delete mode; otherwise the activity finishes with the custom
	 * transition.
	 */
	private void isFinish(){
		if(pictureBottom2.getVisibility()==View.VISIBLE){
			getCancelDel();
		}else{
			finish();
			overridePendingTransition(R.anim.activity_open2,
					R.anim.activity_close2);
		}
	}
	
	/**
	 * Restores the normal title and bar and clears every isChck, so the next delete mode starts
	 * with nothing marked.
	 */
	private void getCancelDel(){
		// 取消删除
		this.title.setText(PictureActivity.this.getString(R.string.wall_icon));
		pictureBottom2.setVisibility(View.GONE);
		pictureBottom1.setVisibility(View.VISIBLE);
		for(int i=0;i<list.size();i++){
			list.get(i).setChck(false);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	private void getDeleteP(){
		// Modal dialog kept until onPostExecute dismisses it.
		mProgressDialog = ProgressDialog.show(PictureActivity.this, null, "正在删除本地资源，请稍候...");
		new AsyncTask<Void, Void, Void>() {
			// A copy made on the UI thread: the grid keeps reading list until onPostExecute swaps it in.
			private ArrayList<PictureP> rest = new ArrayList<PictureP>(list);
			@Override
			protected Void doInBackground(Void... arg0) {
				// Walks from the end so that rest.remove(i) only shifts items already visited; a
				// forward loop would skip the entry after each removal.
				for(int i= (rest.size()-1);i>=0;i--){
					// For each marked entry, the file is removed first and then its database row.
					final PictureP pp = rest.get(i);
					if(pp.isChck()){
						String picPath =rest.get(i).getpPath();
						File file = new File(Constant.PICTUREPATH+picPath);
						file.delete();
						//删除对应的数据库记录
						dao.delete(picPath);
						
						rest.remove(i);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				mProgressDialog.dismiss();
				// The existing adapter reads the field, so a notify shows the shorter list without
				// building a new adapter.
				list = rest;
				
				mAdapter.notifyDataSetChanged();
			}
		}.execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics agent; the two calls are kept paired.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
