/*
 * Lists each distinct idol found among stored wallpapers, with a thumbnail, and lets the user pick
 * one as the current idol. A worker thread reads wallpaper rows from WppDao and groups them by
 * name, id and sina name. It then looks up a picture for each group through PictureDao, fills
 * listNmae and posts a message; the handler hides the progress bar and attaches the adapter. Row
 * buttons only change the pending cu fields. The confirm button writes those fields to the shared
 * config and both DAOs when they differ from the stored x values, then finishes. The FLAG extra
 * decides whether a result is returned or a footer to ChooseIdolActivity is added.
 */
package com.quaterex.starlock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.db.PictureDao;
import com.quaterex.starlock.db.WppDao;
import com.quaterex.starlock.entity.MX;
import com.quaterex.starlock.entity.PictureP;
import com.quaterex.starlock.entity.Wallpaper;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 分类界面
 */
public class ClassifyActivity extends Activity implements OnClickListener {
	private Context mContext;
	/**
	 * cuName 当前名字 cuId 当前id xName 运行中名字 xId运行中id
	 */
	private String cuName, cuId, xName, xId;
	/**
	 * 返回值
	 */
	private final static int RESULT_OK = 291;
	/**
	 * 数据库
	 */
	private static WppDao mWppDao = null;
	private static PictureDao mpPictureDao = null;
	private ListView lv;
	private ProgressBar pb;
	private UILApplication app;
	/**
	 * 明星列表
	 */
	private ArrayList<MX> listNmae;
	/**
	 * cuSinaname 当前新浪名称 xSinaname 运行中新浪名称
	 */
	private String cuSinaname, xSinaname;
	/**
	 * 判断是从哪个界面过来的
	 */
	private boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setContentView(R.layout.activity_classify);
		init();
		getThread();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		lv = (ListView) findViewById(R.id.classify_lv);
		pb = (ProgressBar) findViewById(R.id.classify_pb);
		ImageButton ib = (ImageButton) findViewById(R.id.classify_ib);
		ib.setOnClickListener(this);
		// Both DAOs are static and built only when still null, so later instances of this screen
		// reuse them.
		if (mWppDao == null) {
			mWppDao = new WppDao(mContext);
		}
		if (mpPictureDao == null) {
			mpPictureDao = new PictureDao(mContext);
		}
		xName = UILApplication.cfg.getStringShareData("xname");
		xId = UILApplication.cfg.getStringShareData("xid");
		xSinaname = UILApplication.cfg.getStringShareData("sinaname");
		// The pending selection starts equal to the stored idol, so confirming without a change
		// writes nothing.
		cuName = xName;
		cuId = xId;
		cuSinaname = xSinaname;
		app = (UILApplication) mContext;
		try {
			// FLAG true marks a caller that wants a result; a missing extra leaves it false.
			flag = getIntent().getBooleanExtra("FLAG", false);
		} catch (Exception e) {
			
		}
		// Without FLAG, the list gets a non-selectable footer that opens ChooseIdolActivity and
		// closes this screen.
		if (!flag) {
			View bomView = LayoutInflater.from(ClassifyActivity.this).inflate(R.layout.classify_item_bom, null);
			LinearLayout classifyLl = (LinearLayout)bomView.findViewById(R.id.classify_bom_ll);
			lv.addFooterView(bomView,null,false);
			classifyLl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, ChooseIdolActivity.class));
					ClassifyActivity.this.finish();
				}
			});
		}
	}

	/**
	 * 对隐式按钮做监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置返回键不可用
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classify_ib:
			// Only a changed name triggers the DAO updates and the config writes below.
			if (!cuName.equals(xName)) {
				//all是否可以下载壁纸
				mWppDao.upAllDataCtnFalse();
				//收藏里面的内容是否可以下载壁纸
				mWppDao.upXnameData(cuName);
				//存储偶像的名字
				UILApplication.cfg.storeShareDataWithCommit("xname",cuName);
				//存储偶像的id
				UILApplication.cfg.storeShareDataWithCommit("xid",cuId);
				//存储新浪名字
				UILApplication.cfg.storeShareDataWithCommit("sinaname",cuSinaname);
				UILApplication.cfg.commit();
				
				mpPictureDao.upAllDataCtnFalse();
				mpPictureDao.upDataNameCtn(cuName);
			}
			getFinish();
			break;
		}
	}
	/**
	 * finish前判断
	 */
	private void getFinish() {
		// With FLAG set, the caller receives result 291 with an intent naming WallpaperActivity;
		// otherwise the screen just closes.
		if (flag) {
			Intent inten = new Intent(mContext, WallpaperActivity.class);
			setResult(RESULT_OK, inten);
		}
		finish();
	}
	/**
	 * 子线程获得所有明星名字
	 */
	private void getThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获得结果集
				ArrayList<Wallpaper> list = mWppDao.query(false);

				// 这里用Set是为了只做唯一显示
				if (list != null) {
					HashSet<String> setNmae = new HashSet<String>();

					for (int i = 0; i < list.size(); i++) {
						String ne = list.get(i).getMxname();
						String id = list.get(i).getMxid();
						String snm = list.get(i).getMxsinaname();
						// A row with no idol id is rewritten in the database with the stored
						// idol's name, id and sina name, and is grouped under that idol here.
						if (TextUtils.isEmpty(id)) {
							mWppDao.upnameidsina(list.get(i).getImgname(),xName,xId,xSinaname);
							ne = xName;
							id = xId;
							snm = xSinaname;
						}
						// The sina name comes from the row. It falls back to the row's name when
						// the row has none.
						if (TextUtils.isEmpty(snm)) {
							snm = ne;
						}
						// The three fields are joined with ":@" so the set drops duplicate
						// triples. For example, "A:@1:@a" splits back to ["A","1","a"], and ":@:@"
						// to three empty parts.
						setNmae.add(ne + ":@" + id+":@"+snm);
					}

					listNmae = new ArrayList<MX>();
					
					Iterator<String> it = setNmae.iterator();
					while (it.hasNext()) {
						// The -1 limit keeps trailing empty parts, so "A:@1:@" still yields three
						// elements, the last one empty.
						String[] nInfo = it.next().split(":@", -1);
						// The thumbnail is the path of the first picture stored under this name;
						// with a null picture list the image name is empty.
						ArrayList<PictureP> pipList = mpPictureDao.queryName(nInfo[0]);
						if (pipList == null) {
							listNmae.add(new MX(nInfo[0], nInfo[1],nInfo[2], ""));
						}else {
							listNmae.add(new MX(nInfo[0], nInfo[1],nInfo[2], pipList.get(0).getpPath()));
						}
					}
				}
				// Sent even when the query returned null, so the progress bar is always hidden
				// once the thread ends.
				mHandler.sendEmptyMessage(RESULT_OK);
			}
		}).start();
	}

	/**
	 * 子线程加载完成后隐藏进度条并设置适配器
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs on the main thread that created the handler; listNmae has been fully written by the
		// worker before this message is sent.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_OK:
				pb.setVisibility(View.GONE);
				adapter = new MyAdapter();
				lv.setAdapter(adapter);
				break;
			}
		};
	};
	private MyAdapter adapter;

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// listNmae stays null if the query returned null, which gives an empty list.
			return (listNmae != null) ? listNmae.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return listNmae.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.classify_item, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (RoundImageView) convertView
						.findViewById(R.id.classify_item_icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.classify_item_name);
				viewHolder.sele = (ImageButton) convertView
						.findViewById(R.id.classify_item_sele);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(listNmae.get(position).getMxName());
			// The URI is the file scheme plus Constant.PICTUREPATH plus the stored path; with an
			// empty path only the directory remains in the URI.
			app.displayImage("file://"+Constant.PICTUREPATH+listNmae.get(position).getpImgName(), viewHolder.icon);
			// Only the row whose name matches the pending selection shows the pressed marker.
			if (cuName.equals(listNmae.get(position).getMxName())) {
				viewHolder.sele.setBackgroundResource(R.drawable.classify_item_sele_p);
			}else {
				viewHolder.sele.setBackgroundResource(R.drawable.classify_item_sele_n);
			}
			viewHolder.sele.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Picking a different row only moves the pending selection and redraws the
					// list; nothing is stored until the confirm button is pressed.
					if (!cuName.equals(listNmae.get(position).getMxName())) {
						cuName = listNmae.get(position).getMxName();
						cuId = listNmae.get(position).getMxId();
						cuSinaname = listNmae.get(position).getMxSinaname();
						adapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			private RoundImageView icon;
			private TextView name;
			private ImageButton sele;
		}
	}
}
