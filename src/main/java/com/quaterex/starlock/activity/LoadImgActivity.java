/*
 * Shows a grid of wallpapers for one star, taken from the launching intent, and downloads the
 * full-size image when a tile is tapped. An AsyncTask posts the star id and screen width to a JSON
 * endpoint and fills the shared list that the adapter reads. Each tap queues a Runnable on the
 * shared thread pool. The Runnable writes the image under the wallpaper directory and reports
 * progress, completion or error to a Handler on the main thread. The Handler records the file in
 * WppDao and marks the item downloaded. The skip button and the back key route the user onward
 * based on the "intro" preference and the FLAG extra.
 */
package com.quaterex.starlock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.db.WppDao;
import com.quaterex.starlock.entity.LoadImg;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.utils.JsonUtils;
import com.quaterex.starlock.utils.LoadBackground;
import com.quaterex.starlock.utils.MD5Util;
import com.quaterex.starlock.utils.ThreadPoolManager;
import com.quaterex.starlock.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadImgActivity extends Activity {
	private Context mContext;
	private UILApplication app;

	private GridView loadGrid;
	private ProgressBar loadPb;
	private TextView loadTv;
	private ImageButton skipBtn;
	private LinearLayout idLl;

	private MyAdapter mAdapter;

	private ArrayList<LoadImg> list;

	private String flag = null;
	private String inName;
	private String inId;
	private String inSinaname;

	private String intro;

	/**
	 * Set once by getSeccess and never reset. The skip button reads it to decide whether a
	 * background download service is still needed.
	 */
	private boolean starSaved = false;

	/**
	 * Holds the running screen and is assigned in onCreate. Nothing in this class clears it.
	 */
	public static Activity instance;

	/**
	 * These static fields are filled by the first instance and reused by later ones for the life
	 * of the process.
	 */
	private static ThreadPoolManager mThreadPoolManager = null;
	private static WppDao mDao;
	private static int widthPix = 0;
	private static float scale = 0.0f;
	private static int imgH = 0;
	/**
	 * A 320:569 width-to-height ratio that gives the thumbnail height.
	 */
	private final static int SWPIX = 320;
	private final static int SHPIX = 569;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loadimg);

		intro = UILApplication.cfg.getStringShareData("intro");

		instance = this;

		// initView must run first, because loadContent writes to loadTv and the task later uses
		// the grid and progress bar that initView looks up.
		initView();
		loadContent();

		skipBtn.setOnClickListener(new Skip());
	}

	private class Skip implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Closes the chooser screen if it is still alive, so leaving here does not return to
			// it.
			if (ChooseIdolActivity.instance != null) {
				ChooseIdolActivity.instance.finish();
				ChooseIdolActivity.instance = null;
			}

			if (intro.equals("2")) {
				// A background service is started only when nothing was downloaded on this screen,
				// since getSeccess sets starSaved. The check runs before that call.
				if (!starSaved) {
					getSeccess();
					Intent intent = new Intent(
							"com.quaterex.starlock.service.DownWallpaperService");
					intent.putExtra("LIST", list);
					intent.putExtra("MXNAME", inName);
					intent.putExtra("MXID", inId);
					intent.putExtra("MXSINANAME", inSinaname);
					startService(intent);
				}
				// The "3" value makes later skip presses and onResume take the non-intro branch.
				UILApplication.cfg.storeShareDataWithCommit("intro", "3");
				UILApplication.cfg.commit();
				startActivity(new Intent(mContext, NickNameActivity.class));
				finish();
			} else {
				getFinish();
			}
		}
	}

	private void initView() {
		mContext = getApplicationContext();
		app = (UILApplication) mContext;
		loadGrid = (GridView) findViewById(R.id.loadimg_grid);
		loadPb = (ProgressBar) findViewById(R.id.loadimg_pb);
		loadTv = (TextView) findViewById(R.id.loadimg_title);
		skipBtn = (ImageButton) findViewById(R.id.skip_btn);

		loadGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		if (mThreadPoolManager == null) {
			mThreadPoolManager = ThreadPoolManager.getInstance();
		}
		if (mDao == null) {
			mDao = new WppDao(mContext);
		}

		idLl = (LinearLayout) findViewById(R.id.loadimg_id_ll);

		// The metrics are measured once, since widthPix and scale are static.
		if (widthPix == 0 || scale == 0.0f) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			widthPix = metric.widthPixels; // 屏幕宽度（像素）
			scale = metric.density; // 屏幕密度（像素比例：0.75 / 1.0 / 1.5）
		}

		if (imgH == 0) {
			// This subtracts 62dp in pixels, scales the result to the 320:569 ratio and halves it.
			// For example, 720px at density 2.0 gives (720 - 124) * 569 / 320 = 1059, then 1059 /
			// 2 = 529.
			imgH = ((widthPix - (int) (62 * scale + 0.5f)) * SHPIX / SWPIX) / 2;
		}
	}

	private void loadContent() {
		Intent data = getIntent();
		inName = data.getStringExtra("NAME");
		inId = data.getStringExtra("ID");
		inSinaname = data.getStringExtra("SINANAME");

		// If the extra is absent, flag stays null and getFinish only finishes.
		try {
			flag = data.getStringExtra("FLAG");
		} catch (Exception e) {
		}
		loadTv.setText("点击下载" + inName + "的壁纸");

		// inId becomes id[0] in doInBackground.
		new MyTask().execute(inId);
	}

	private class MyTask extends AsyncTask<String, Void, ArrayList<LoadImg>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadPb.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<LoadImg> doInBackground(String... id) {
			// The request body carries the uuid, the star id and the screen width as a string.
			// Only JSONException is caught here, so any failure it covers leaves parseImg null.
			JSONObject json = new JSONObject();
			ArrayList<LoadImg> parseImg = null;
			try {
				json.put("uuid", UILApplication.uuid);
				json.put("mxid", id[0]);
				json.put("widthPix", widthPix + "");
				String result = MobInfoManagement.submitJSONData(json,
						"http://www.lockscreen.example/hkp/json/mximg.json");
				parseImg = JsonUtils.getParseImg(result, mDao);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return parseImg;
		}

		@Override
		protected void onPostExecute(ArrayList<LoadImg> result) {
			super.onPostExecute(result);
			loadPb.setVisibility(View.GONE);

			// A null result means the JSON could not be built or the parser returned null. The
			// grid is then left without an adapter.
			if (result == null) {
				ToastUtils.getToast(mContext, "网络错误~");
			} else {
				list = result;
				mAdapter = new MyAdapter();
				loadGrid.setAdapter(mAdapter);
			}
		}
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// list is null until the task delivers a result, so the count is 0 before that.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.loadimg_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imgIv = (ImageView) convertView
						.findViewById(R.id.loaditem_imgWall);
				viewHolder.pbMasking = (ProgressBar) convertView
						.findViewById(R.id.loaditem_pb);
				viewHolder.imgDown = (ImageView) convertView
						.findViewById(R.id.loaditem_down_iv);
				viewHolder.imgBtn = (Button) convertView
						.findViewById(R.id.loaditem_down_btn);

				// Falls back to 420px if imgH was never computed.
				if (imgH == 0) {
					imgH = 420;
				}
				ViewGroup.LayoutParams para = viewHolder.imgIv
						.getLayoutParams();
				para.width = ViewGroup.LayoutParams.MATCH_PARENT;
				para.height = imgH;
				viewHolder.imgIv.setLayoutParams(para);

				para = viewHolder.pbMasking.getLayoutParams();
				para.width = ViewGroup.LayoutParams.MATCH_PARENT;
				para.height = imgH;
				viewHolder.pbMasking.setLayoutParams(para);

				viewHolder.imgBtn.setHeight(imgH);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The thumbnail is requested on every bind because rows are recycled and the holder
			// may belong to another position.
			app.asyncLoadImage(list.get(position).getL_img(), viewHolder.imgIv);

			// The progress bar works as a mask: 100 covers an image not yet downloaded and 0 shows
			// it clear. The button and icon are hidden once the item is downloaded.
			if (list.get(position).isDown()) {
				viewHolder.imgBtn.setVisibility(View.GONE);
				viewHolder.imgDown.setVisibility(View.GONE);
				viewHolder.pbMasking.setProgress(0);
			} else {
				viewHolder.imgBtn.setVisibility(View.VISIBLE);
				viewHolder.imgDown.setVisibility(View.VISIBLE);
				viewHolder.pbMasking.setProgress(100);
			}

			// The listener is replaced on each bind, so it captures the current position and
			// holder.
			final ViewHolder holder = viewHolder;
			viewHolder.imgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					holder.imgBtn.setVisibility(View.GONE);
					holder.imgDown.setVisibility(View.GONE);

					String downUrl = list.get(position).getH_img();
					String imgName = MD5Util.enlode(downUrl);
					ObjClass obc = new ObjClass(downUrl, holder.pbMasking,
							imgName, position, 0);
					// The Handler is made here on the UI thread, so handleMessage runs on the main
					// thread.
					MyHandler myHandler = new MyHandler();
					MyBaseTask mBaseTask = new MyBaseTask(obc, myHandler);

					mThreadPoolManager.addTask(mBaseTask);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private ImageView imgIv;
			private ProgressBar pbMasking;
			private ImageView imgDown;
			private Button imgBtn;
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null) {
				return;
			}

			// What codes: 0 is progress, 1 is finished and 2 is an error.
			switch (msg.what) {
			case 0:
				ObjClass obc = (ObjClass) msg.obj;
				// The mask shrinks as the download advances. For example, 40 percent sets the
				// progress to 60.
				obc.pb.setProgress(100 - obc.precent);
				break;

			case 1:
				ObjClass finishedObc = (ObjClass) msg.obj;
				// The first finished download saves this star's data through getSeccess.
				getSeccess();
				finishedObc.pb.setProgress(0);
				// The image name is inserted only when the DAO does not already hold it.
				if (!mDao.getQuery(finishedObc.imgName)) {
					mDao.insert(finishedObc.imgName, "1",
							list.get(finishedObc.position).getId(), inName, inId,
							inSinaname);
				}
				// Marking the item down makes later binds hide the button and clear the mask.
				list.get(finishedObc.position).setDown(true);
				break;

			case 2:
				ToastUtils.getToast(mContext, "下载错误");
				break;
			}
		}
	}

	/**
	 * Carries one download's state. The same instance goes with every progress message and with
	 * the final one.
	 */
	class ObjClass {
		private String imgUrl;
		private ProgressBar pb;
		private String imgName;
		private int position;
		private int precent;

		public ObjClass(String imgUrl, ProgressBar pb, String imgName,
				int position, int precent) {
			this.imgUrl = imgUrl;
			this.pb = pb;
			this.imgName = imgName;
			this.position = position;
			this.precent = precent;
		}

		public void setPrecent(int precent) {
			this.precent = precent;
		}
	}

	private class MyBaseTask implements Runnable {
		private MyHandler myHandler;
		private ObjClass obc;

		private MyBaseTask(ObjClass obc, MyHandler myHandler) {
			this.myHandler = myHandler;
			this.obc = obc;
		}

		@Override
		public void run() {
			final ObjClass obc = this.obc;
			try {
				File rootFile = new File(Constant.WALLPAPERPATH);
				if (!rootFile.exists()) {
					rootFile.mkdirs();
				}
				String path = Constant.WALLPAPERPATH + obc.imgName;
				final File tempFile = new File(path);
				// Any earlier file with this name is replaced by a new empty file before writing.
				if (tempFile.exists()) {
					tempFile.delete();
				}
				tempFile.createNewFile();

				DownImgNet dn = new DownImgNet();
				// post returns null when the connection fails. Wrapping null makes the first read
				// throw, and the catch turns that into code 2.
				InputStream is = dn.post(obc.imgUrl);
				// The length comes from the response's Content-Length, or is 0 when no connection
				// was opened.
				int fileLength = dn.getFileLength();

				// without mounted storage nothing is written: the stream is closed and a failure reported
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					if (is != null) {
						is.close();
					}
					Message message = myHandler.obtainMessage(2, "");
					myHandler.sendMessage(message);
					return;
				}

				BufferedInputStream bis = new BufferedInputStream(is, 8 * 1024);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(tempFile));
				// A 2 MB read buffer.
				byte[] buffer = new byte[2048 * 1024];
				int len;
				int total = 0;
				int download_precent = 0;
				while ((len = bis.read(buffer)) != -1) {
					total += len;
					bos.write(buffer, 0, len);
					int precent = (int) (((double) total / (double) fileLength) * 100);
					// A message is sent only when the percent has risen by 4 or more since the
					// last one. For example, reads reaching 3, 5, 8 and 9 send messages at 5 and
					// 9.
					if (precent - download_precent >= 4) {
						download_precent = precent;
						obc.setPrecent(precent);
						Message message = myHandler.obtainMessage(0, obc);
						myHandler.sendMessage(message);
					}
				}

				bis.close();
				bos.close();

				// Completion is reported only after both streams are closed.
				Message message = myHandler.obtainMessage(1, obc);
				myHandler.sendMessage(message);
			} catch (Exception e) {
				// Any exception in the steps above reports an error with no ObjClass attached.
				Message message = myHandler.obtainMessage(2, "");
				myHandler.sendMessage(message);
			}
		}
	}

	/**
	 * post must be called before getFileLength, which reads the connection that post opened.
	 */
	private class DownImgNet {
		private URLConnection connection;
		private InputStream inputStream;

		public DownImgNet() {
		}

		public InputStream post(String imgUrl) {
			InputStream stream = null;
			try {
				URL url = new URL(imgUrl);
				connection = url.openConnection();
				connection.connect();
				inputStream = connection.getInputStream();
				stream = inputStream;
			} catch (Exception e) {
			}
			return stream;
		}

		public int getFileLength() {
			return connection != null ? connection.getContentLength() : 0;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does nothing here, so the back key leaves only through getFinish in onKeyDown.
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getFinish() {
		// A "flag" value returns result code 2 with an intent for WallpaperActivity. A "lock"
		// value starts LoadBackground and returns RESULT_OK with a LockScreenActivity intent. Any
		// other value, or null, just finishes.
		if (!TextUtils.isEmpty(flag) && flag.equals("flag")) {
			Intent inten = new Intent(mContext, WallpaperActivity.class);
			setResult(2, inten);
		}

		if (!TextUtils.isEmpty(flag) && flag.equals("lock")) {
			LoadBackground.start(mContext);
			Intent inten = new Intent(mContext, LockScreenActivity.class);
			inten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			inten.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setResult(RESULT_OK, inten);
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// During the intro a fixed drawable is the background. Otherwise the background is
		// transparent when the chooser screen is still open, and a solid colour when it is not.
		if (intro.equals("2")) {
			idLl.setBackgroundResource(R.drawable.init_bgbg);
		} else {
			if (ChooseIdolActivity.instance == null) {
				idLl.setBackgroundResource(R.color.body_text_2);
			} else {
				idLl.setBackgroundResource(R.drawable.transparent);
			}
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Starts the icon service by its action string, passing the star id and name.
	 */
	private void startDownIcon(String id, String name) {
		Intent intent = new Intent(
				"com.quaterex.starlock.service.DownIconService");
		intent.putExtra("ID", id);
		intent.putExtra("NAME", name);
		startService(intent);
	}

	private void getSeccess() {
		// starSaved limits this to once per activity instance. Stored star data is replaced only
		// when the name differs, but the icon download starts either way.
		if (!starSaved) {
			String xName = UILApplication.cfg.getStringShareData("xname");
			if (TextUtils.isEmpty(xName) || !xName.equals(inName)) {
				// store star login name
				UILApplication.cfg.storeShareDataWithCommit("xname", inName);
				UILApplication.cfg.storeShareDataWithCommit("xid", inId);
				UILApplication.cfg.storeShareDataWithCommit("sinaname",
						inSinaname);
				UILApplication.cfg.commit();
				// This runs only when the stored name was empty or was another star.
				mDao.upAllDataCtnFalse();
			}
			// down star icon
			startDownIcon(inId, inName);
			starSaved = true;
			// "skp" is written every time the first call goes through.
			UILApplication.cfg.storeShareDataWithCommit("skp", "skp");
			UILApplication.cfg.commit();
		}
	}
}
