/*
 * Shows the locally stored wallpapers of the current category in a grid. From it the user marks
 * wallpapers as used, deletes a selection, adds one from the gallery through a crop step, or opens
 * the download, category or lock screens. getImagesMxname reads rows from WppDao on a worker
 * thread and posts them to mHandler, which stores them in list and attaches a new WallpaperAdapter
 * that reads list directly. Whether wallpaperRlBottom2 is visible decides the mode: normal mode
 * toggles the stored checked flag, and delete mode toggles the in-memory chck flag that getDelete
 * acts on. Activities started for a result report back through onActivityResult, and most outcomes
 * end in another load.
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.db.PictureDao;
import com.quaterex.starlock.db.WppDao;
import com.quaterex.starlock.entity.MX;
import com.quaterex.starlock.entity.Wallpaper;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.utils.FileUtils;
import com.quaterex.starlock.utils.LoadBackground;
import com.quaterex.starlock.utils.LoadPicture;
import com.quaterex.starlock.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

public class WallpaperActivity extends GestureActivity {
	/**
	 * Request codes for the two-step add flow: a gallery pick comes back under 0 and starts the
	 * crop, whose result comes back under 1.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 1;
	private GridView gridview;
	private WallpaperAdapter mAdapter;
	private Context mContext;
	/**
	 * Static, so the DAO is created once by the first instance's initView and then shared by later
	 * instances and by the loader thread.
	 */
	private static WppDao mDao;
	private ProgressDialog mProgressDialog,mProgressDialog2;
	private LinearLayout wallpaperRlBottom1,wallpaperRlBottom2;
	private ArrayList<Wallpaper> list;
	private RelativeLayout wallpaperDownRl;
	private static final int SCAN_OK = 3;
	private TextView title;
	private static final int WAPP_CODE=2;
	private static final int CLASSIFY_CODE=3;
	private Button wappinclass;
	private String xName,xId,xSinaname;
	/**
	 * Reference sizes of 720x1280 and 480x800. Screens at least 720 px wide use the first ratio
	 * for grid cells and a 9:16 crop, and narrower screens use the second.
	 */
	private static final int HWPIX = 720;
	private static final int LWPIX = 480;
	private static final int HHPIX = 1280;
	private static final int LHPIX = 800;
	/**
	 * Static and measured once per process. Zero means not measured yet, which is what the checks
	 * in initView and getView test for.
	 */
	private static int widthPix=0;//屏幕宽度像素
	private static float scale=0;//像素精度
	private static int imgH=0;//图片高度
	private static PictureDao dao = null;
	/**
	 * Handles only SCAN_OK, sent by the loader thread with the list it built, which becomes list
	 * here on the main thread. It shares the value 3 with CLASSIFY_CODE, but one is a message code
	 * and the other a request code.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_OK:
				mProgressDialog.dismiss();
				list = (ArrayList<Wallpaper>) msg.obj;
				if(list != null){
					wappinclass.setText(xName);
					mAdapter=new WallpaperAdapter();
					gridview.setAdapter(mAdapter);
				}
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wallpaper);
		mContext=getApplicationContext();
		initView();
		getImagesMxname(xName);
	}
	private void initView() {
		gridview=(GridView) findViewById(R.id.wallpaper_gridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		wallpaperDownRl=(RelativeLayout) findViewById(R.id.wallpaper_down_rl);
		wallpaperRlBottom2=(LinearLayout) findViewById(R.id.wallpaper_ll_bottom_2);
		wallpaperRlBottom1=(LinearLayout) findViewById(R.id.wallpaper_ll_bottom_1);
		title=(TextView) findViewById(R.id.wallpaper_title);
		wappinclass=(Button) findViewById(R.id.wallpaper_in_classify_ib);
		if(mDao==null){
			mDao=new WppDao(mContext);
		}
		if(dao == null){
			dao = new PictureDao(mContext);
		}
		// Measured only while either value is still zero, so later instances reuse the first
		// reading.
		if(widthPix==0||scale==0){
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			widthPix = metric.widthPixels;
			scale = metric.density;
		}
		// Cell height is a third of the width left after a 20 dp margin, scaled by the reference
		// ratio. For example, at 1080 px and density 3 the margin is 60, giving 1020*1280/720 =
		// 1813 and then 604. At 480 px and density 1.5 the margin is 30, giving 450*800/480 = 750
		// and then 250.
		if(imgH==0){
			if(widthPix>=HWPIX){
				imgH=((widthPix-(int)(20 * scale + 0.5f))*HHPIX)/HWPIX/3;
			}else{
				imgH=((widthPix-(int)(20 * scale + 0.5f))*LHPIX)/LWPIX/3;
			}
		}
		// The chosen category lives in the shared config. An empty name hides the download area
		// and the category button.
		xName=UILApplication.cfg.getStringShareData("xname");
		xId=UILApplication.cfg.getStringShareData("xid");
		xSinaname=UILApplication.cfg.getStringShareData("sinaname");
		if(TextUtils.isEmpty(xName)){
			wallpaperDownRl.setVisibility(View.GONE);
			wappinclass.setVisibility(View.GONE);
		}else{
			wappinclass.setText(xName);
		}
		// In normal mode the bottom bar hides while the grid scrolls and comes back when it is
		// idle. In delete mode the listener leaves the bars alone.
		gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(wallpaperRlBottom2.getVisibility() == View.GONE){
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
						wallpaperRlBottom1.setVisibility(View.VISIBLE);
					}else{
						wallpaperRlBottom1.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	/**
	 * Dispatches button clicks by view id.
	 */
	public void onWallpaperClick(View v){
		switch (v.getId()) {
		case R.id.wallpaper_back:
			isFinish();
			break;
		case R.id.wallpaper_down:
			// The download screen gets the current category's id, name and sinaname. Its result
			// returns under WAPP_CODE, which reloads the grid.
			Intent intent = new Intent(mContext,LoadImgActivity.class);
			intent.putExtra("ID", xId);
			intent.putExtra("NAME", xName);
			intent.putExtra("SINANAME", xSinaname);
			intent.putExtra("FLAG", "flag");
			startActivityForResult(intent, WAPP_CODE);
			break;
		case R.id.wallpaper_in_lock:
			// Closes the home screen if it is open, starts both loaders, then opens the lock
			// screen as a new task above a cleared stack and finishes this one.
			if(HomeActivity.instance!=null){
				HomeActivity.instance.finish();
			}
			LoadBackground.start(mContext);
			LoadPicture.start(mContext);
			Intent intentlock=new Intent(mContext,LockScreenActivity.class);
			intentlock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			intentlock.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentlock);
			finish();
			overridePendingTransition(R.anim.activity_open2,R.anim.activity_close2);
			break;
		case R.id.wallpaper_add:
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK,null); 
			intentFromGallery.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			break;
		case R.id.wallpaper_del:
			// mAdapter stays null until a load delivers a non-null list.
			if(mAdapter==null){
				ToastUtils.getToast(mContext, "无壁纸,快去下载吧");
				break;
			}
			// Entering delete mode: the visible wallpaperRlBottom2 is the flag read by the
			// adapter, the scroll listener and isFinish. The notify redraws the cells with delete
			// markers instead of checked markers.
			title.setText(getString(R.string.title));
			wallpaperRlBottom1.setVisibility(View.GONE);
			wallpaperRlBottom2.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.wallpaper_cancel_bottom:
			getCancel();
			break;
		case R.id.wallpaper_in_classify_ib:
			Intent intent2 = new Intent(mContext,ClassifyActivity.class);
			intent2.putExtra("FLAG", true);
			startActivityForResult(intent2, CLASSIFY_CODE);
			break;
		case R.id.wallpaper_all_sele:
			for(int i=0;i<list.size();i++){
				list.get(i).setChck(true);
			}
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.wallpaper_del_bottom:
			getDelete();
			break;
		default:
			break;
		}
	}
	/**
	 * The dialog opens on the UI thread. For each marked item the task deletes the image file and
	 * its WppDao row, and drops it from the copy.
	 */
	private void getDelete() {
		mProgressDialog2 = ProgressDialog.show(this, null, "正在删除本地资源，请稍候...");
		new AsyncTask<Void, Void, Void>(){
			// A copy made on the UI thread: the grid keeps reading list until onPostExecute swaps it in.
			private ArrayList<Wallpaper> rest = new ArrayList<Wallpaper>(list);
			@Override
			protected Void doInBackground(Void... params) {
				// Walks backwards so that rest.remove(i) only shifts items already visited; a
				// forward loop would skip the element after each removal.
				for(int i= rest.size() - 1;i>=0;i--){
					Wallpaper wp = rest.get(i);
					if(wp.isChck()){
						File file=new File(Constant.WALLPAPERPATH+wp.getImgname());
						file.delete();
						mDao.delete(wp.getImgname());
						rest.remove(i);
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				mProgressDialog2.dismiss();
				list = rest;
				mAdapter.notifyDataSetChanged();
			}
		}.execute();
		
	}
	/**
	 * Left empty so the default back handling does nothing. Back is handled in onKeyDown through
	 * isFinish instead.
	 */
	@Override
	public void onBackPressed() {
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			isFinish();
        }
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * In delete mode, back leaves the mode through getCancel. Otherwise it closes the screen with
	 * the slide transition.
	 */
	private void isFinish() {
		if(wallpaperRlBottom2.getVisibility() == View.GONE){
			finish();
			overridePendingTransition(R.anim.activity_open2,R.anim.activity_close2);
		}else{
			getCancel();
		}
	}
	/**
	 * Returns to normal mode. Every chck mark is cleared, so a later delete starts with no
	 * selection.
	 */
	private void getCancel() {
		title.setText(getString(R.string.wall_title));
		if(list != null)
		for(int i = 0;i<list.size();i++){
			list.get(i).setChck(false);
		}
		wallpaperRlBottom1.setVisibility(View.VISIBLE);
		wallpaperRlBottom2.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Any cancelled result is ignored. A pick starts the crop, a crop result is saved, a download
	 * triggers a reload, and a category change rereads the three config values before reloading.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_CANCELED){
			
		}else{
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			case WAPP_CODE:
				getImagesMxname(xName);
				break;
			case CLASSIFY_CODE:
				xName=UILApplication.cfg.getStringShareData("xname");
				xId=UILApplication.cfg.getStringShareData("xid");
				xSinaname=UILApplication.cfg.getStringShareData("sinaname");
				wappinclass.setText(xName);
				getImagesMxname(xName);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Narrow screens crop at 3:5 and output 120x200. Screens at least 720 px wide crop at 9:16 and
	 * output 180x320. return-data asks the crop activity to send the bitmap back in the extras
	 * under "data", where getImageToView reads it.
	 */
	public void startPhotoZoom(Uri uri) {
		int ex=3;
		int ey=5;
		int rx=120;
		int ry=200;
		if(widthPix>=HWPIX){
			ex=9;
			ey=16;
			rx=(9)*20;
			ry=(16)*20;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", ex);
		intent.putExtra("aspectY", ey);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", rx);
		intent.putExtra("outputY", ry);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	/**
	 * Saves the cropped bitmap under a timestamp name in WALLPAPERPATH and inserts a WppDao row
	 * tagged with the current category. It sets the "skp" config value, then reloads whether or
	 * not storage was mounted.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			try {
				if(hasSdcard()){
					String imgName = getImgName();
					FileUtils.saveImage(Constant.WALLPAPERPATH+imgName, photo);
					mDao.insert(imgName, "1", "-1", xName, xId, xSinaname);
					UILApplication.cfg.storeShareDataWithCommit("skp", "skp");
					UILApplication.cfg.commit();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			getImagesMxname(xName);
		}
	}
	private boolean hasSdcard(){
		if(Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}
	@SuppressLint("SimpleDateFormat")
	private String getImgName(){
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
	    Date date=new Date();  
		return format.format(date);
	}
	/**
	 * Opens the loading dialog here on the main thread. The SCAN_OK handler dismisses it.
	 */
	private void getImagesMxname(final String mxname) {
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
		// Cleared on the main thread, and the grid told so, before the handler replaces the reference.
		if (list != null && list.size() > 0) {
			list.clear();
			mAdapter.notifyDataSetChanged();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// When the current name has no rows, this falls back to every wallpaper and picks
				// a new current category from it. The list is this thread's own until SCAN_OK
				// hands it to the main thread.
				ArrayList<Wallpaper> list = mDao.queryMxname(mxname);
				if(list==null){
					list = mDao.query(false);
					if(list!=null){
						HashSet<String> set=new HashSet<String>();
						for(int i=0;i<list.size();i++){
							String ne=list.get(i).getMxname();
							String id=list.get(i).getMxid();
							String sn=list.get(i).getMxsinaname();
							// Rows with no category id are moved into the current category, both
							// in the database and in the local variables that build the key.
							if(TextUtils.isEmpty(id)){
								mDao.upnameidsina(list.get(i).getImgname(), xName, xId, xSinaname);
								ne=xName;
								id=xId;
								sn=xSinaname;
							}
							// An empty sinaname is replaced by the name, so the third key part is
							// never empty when the name is set.
							String snm = "";
							if(TextUtils.isEmpty(sn)){
								snm=ne;
							}else{
								snm=sn;
							}
							// The ":@" separator lets the set keep one entry per distinct
							// name/id/sinaname triple; the split below relies on none of the parts
							// containing it, and keeps empty parts.
							set.add(ne+":@"+id+":@"+snm);
						}
						ArrayList<MX> listNmae=new ArrayList<MX>();
						for(Iterator<String> it = set.iterator(); it.hasNext();){  
							String[] nInfo=it.next().split(":@", -1);
					        listNmae.add(new MX(nInfo[0], nInfo[1], nInfo[2], ""));  
					    }
						// The new current category is the first entry the HashSet yields, and that
						// order is unspecified. If query returned an empty list, get(0) throws and
						// the catch keeps that empty list.
						try {
							String name=listNmae.get(0).getMxName();
							// Marks the new category as current in both DAOs and in the config,
							// then updates this activity's fields from the worker thread before
							// querying its rows.
							mDao.upAllDataCtnFalse();
							mDao.upXnameData(name);
							UILApplication.cfg.storeShareDataWithCommit("xname", name);
							UILApplication.cfg.storeShareDataWithCommit("xid", listNmae.get(0).getMxId());
							UILApplication.cfg.storeShareDataWithCommit("sinaname", listNmae.get(0).getMxSinaname());
							UILApplication.cfg.commit();
							dao.upAllDataCtnFalse();
							dao.upDataNameCtn(name);
							xName=name;
							xId = listNmae.get(0).getMxId();
							xSinaname = listNmae.get(0).getMxSinaname();
							list = mDao.queryMxname(xName);
						} catch (Exception e) {
							
						}
					}
				}
				// Reversed, so the grid shows rows in the opposite order to the query.
				if(list!=null){
					Collections.reverse(list);
				}
				// The list is built off the main thread; the handler takes it and the views back on
				// the main thread.
				mHandler.sendMessage(mHandler.obtainMessage(SCAN_OK, list));
			}
			
		}).start();
	}
	/**
	 * Every method reads the outer list field directly, so replacing list and calling notify is
	 * enough to refresh the grid.
	 */
	private class WallpaperAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private UILApplication app;
		private WallpaperAdapter() {
			this.inflater = LayoutInflater.from(mContext);
			// mContext is the application context, cast here so displayImage can be called on it.
			app=(UILApplication) mContext;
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.wallpaper_item, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.wallpaper_item_imgWall);
				viewHolder.checked = (ImageView) convertView.findViewById(R.id.wallpaper_item_checked_iv);
				viewHolder.btn = (ImageButton) convertView.findViewById(R.id.wallpaper_item_btn);
				viewHolder.del = (ImageView) convertView.findViewById(R.id.wallpaper_item_del_iv);
				viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.wallpaper_item_rl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Falls back to 400 px when the height was never computed.
			if(imgH==0){
				imgH=400;
			}
			ViewGroup.LayoutParams param=viewHolder.image.getLayoutParams();
			param.width=ViewGroup.LayoutParams.MATCH_PARENT;
			param.height=imgH;
			viewHolder.image.setLayoutParams(param);
			ViewGroup.LayoutParams prm1=viewHolder.rl.getLayoutParams();
			prm1.width=ViewGroup.LayoutParams.MATCH_PARENT;
			prm1.height=imgH;
			viewHolder.rl.setLayoutParams(prm1);
			// The last cell's button is 50 dp taller. For example, at density 1.5 and imgH 250 it
			// becomes 250 + 75 = 325 px.
			if(position==list.size()-1){
				ViewGroup.LayoutParams parambtn=viewHolder.btn.getLayoutParams();
				parambtn.width=ViewGroup.LayoutParams.MATCH_PARENT;
				parambtn.height=imgH+(int)(50 * scale + 0.5f);
				viewHolder.btn.setLayoutParams(parambtn);
			}else{
				ViewGroup.LayoutParams parambtn=viewHolder.btn.getLayoutParams();
				parambtn.width=ViewGroup.LayoutParams.MATCH_PARENT;
				parambtn.height=imgH;
				viewHolder.btn.setLayoutParams(parambtn);
			}
			app.displayImage("file://"+Constant.WALLPAPERPATH
					+list.get(position).getImgname(),viewHolder.image);
			// Normal mode shows the checked marker from the stored value "1". Delete mode shows
			// the delete marker from chck.
			if(wallpaperRlBottom2.getVisibility() == View.GONE){
				viewHolder.del.setVisibility(View.GONE);
				if (list.get(position).getChecked().equals("1")) {
					viewHolder.checked.setVisibility(View.VISIBLE);
				}else{
					viewHolder.checked.setVisibility(View.GONE);
				}
			}else{
				viewHolder.checked.setVisibility(View.GONE);
				if (list.get(position).isChck()) {
					viewHolder.del.setVisibility(View.VISIBLE);
				}else{
					viewHolder.del.setVisibility(View.GONE);
				}
			}
			final ViewHolder holder=viewHolder;
			// Toggles the item and the holder's markers directly, without notify. In normal mode
			// it also writes "0" or "1" through upDataCtn, while delete mode changes only memory.
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(wallpaperRlBottom2.getVisibility() == View.GONE){
						holder.del.setVisibility(View.GONE);
						if (list.get(position).getChecked().equals("1")) {
							list.get(position).setChecked("0");
							mDao.upDataCtn(list.get(position).getImgname(), "0");
							holder.checked.setVisibility(View.GONE);
						}else{
							list.get(position).setChecked("1");
							mDao.upDataCtn(list.get(position).getImgname(), "1");
							holder.checked.setVisibility(View.VISIBLE);
						}
					}else{
						holder.checked.setVisibility(View.GONE);
						if (list.get(position).isChck()) {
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
		/**
		 * Caches the child views of one recycled cell so getView skips the lookups.
		 */
		private class ViewHolder {
			private ImageView image,checked,del;
			private ImageButton btn;
			private RelativeLayout rl;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Gesture callbacks: next does nothing, and previous closes the screen with the same
	 * transition as back.
	 */
	@Override
	public void showNext() {
		
	}
	@Override
	public void showPre() {
		finish();
		overridePendingTransition(R.anim.activity_open2,R.anim.activity_close2);
	}
}
