/*
 * Shows a server-ranked list in a pull-to-refresh ListView and lets the user vote a row up (ding)
 * or down (cai), each vote spending one of at most five `blood` points. One point comes back every
 * COUNT seconds. switchTask posts an OK message each second while isRunning is set, and
 * switchHandler counts `count` down, adds a point at zero and stops the loop once `blood` reaches
 * five. Before leaving, setTime saves a backdated timestamp; getTime in onCreate rebuilds `blood`
 * and `count` from it and restarts the loop if points are missing. Votes start tasks that animate
 * the row, play a sound, update counts locally and post the vote; a second feed fills a header
 * panel, and sharing builds one content object per network from the stored name, picture and rank.
 */
package com.quaterex.starlock.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.db.PictureDao;
import com.quaterex.starlock.entity.HotList;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.utils.DateUtils;
import com.quaterex.starlock.utils.JsonUtils;
import com.quaterex.starlock.utils.ToastUtils;
import com.quaterex.starlock.view.RoundImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.DoubanShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HotListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Application context used for toasts, the DAO, sound loading and the adapter; MyAdapter casts
	 * it to UILApplication, so the application must be of that type.
	 */
	private Context mContext;
	/**
	 * Static, so it is created on first use and then shared by every instance of this activity in
	 * the process.
	 */
	private static PictureDao dao = null;
	private PullToRefreshListView mPullRefreshListView;
	private ListView hotlistLv;
	private SoundPool sp = null;
	/**
	 * Maps sound keys 1 (ding) and 2 (cai) to the sample ids returned by SoundPool.load;
	 * playSounds looks keys up here.
	 */
	private HashMap<Integer, Integer> spMap;
	private MyAdapter adapter = null;
	/**
	 * Rows of the last successful fetch, null until MyTask succeeds; the adapter, sharing, getFind
	 * and the animation tasks all index it by row position.
	 */
	private ArrayList<HotList> list;
	private ImageView hotlistIv1, hotlistIv2, hotlistIv3, hotlistIv4,
			hotlistIv5, hotlistNetwork;
	private TextView hotlistTime, jrdj, zdj;
	private ProgressBar hotlistPb;
	/**
	 * blood runs from 0 to 5; count is the seconds left until the next point and is reset to
	 * COUNT; jrdjV and zdjV hold the header click counts that DAnimTask raises locally.
	 */
	private int blood = 5, count = COUNT, jrdjV, zdjV;
	/**
	 * Gates switchTask: while false it neither sends a tick nor re-posts itself.
	 */
	private boolean isRunning = false;
	private static final int OK = 78917;
	/**
	 * Seconds needed to regain one point; getTime and setTime use the same unit to convert between
	 * elapsed time and points.
	 */
	private static final int COUNT = 10;
	private TranslateAnimation animationUp, animationDown;
	/**
	 * Static, loaded from assets once per process and applied to the number views of each inflated
	 * row and the header.
	 */
	private static Typeface typeFace;

	@SuppressLint("HandlerLeak")
	private Handler switchHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case OK:
				count--;
				hotlistTime.setText(DateUtils.getPart(count * 1000));
				if (count <= 0) {
					blood++;
					getBloodCount(blood);
					count = COUNT;
					if (blood >= 5) {
						getStopTime();
						hotlistTime.setText("");
					}
				}
				break;

			}
		}
	};
	/**
	 * Sends one tick, then schedules itself one second later, so ticks keep coming until
	 * getStopTime clears the flag and removes the pending run.
	 */
	private Runnable switchTask = new Runnable() {

		@Override
		public void run() {
			if (isRunning) {
				switchHandler.sendEmptyMessage(OK);
				switchHandler.postDelayed(switchTask, 1000);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setContentView(R.layout.activity_hotlist);

		if (typeFace == null) {
			typeFace = Typeface.createFromAsset(getAssets(), "fonts/DENMARK.TTF");
		}

		initView();
		getTime();
		new MyTask().execute();
		new QinmizhiTask().execute();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new MyTask().execute();

			}
		});

	}

	/**
	 * Cached for sharing and locating: xname and imgName are read once, tp is -1 until the rank is
	 * searched, and MyTask resets tp for each new list.
	 */
	private String xname = null;
	private String imgName = null;
	private int tp = -1;

	@SuppressLint("UseSparseArrays")
	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		hotlistLv = mPullRefreshListView.getRefreshableView();
		hotlistLv.setFooterDividersEnabled(false);
		hotlistLv.setHeaderDividersEnabled(false);
		hotlistLv.setDivider(null);

		Button returnTop = (Button) findViewById(R.id.hotlist_return_top);
		ImageButton share = (ImageButton) findViewById(R.id.hotlist_share);
		ImageButton back = (ImageButton) findViewById(R.id.hotlist_back);
		ImageButton location = (ImageButton) findViewById(R.id.hotlist_location);
		ImageButton hotlist2talk = (ImageButton) findViewById(R.id.hotlist2talk);
		share.setOnClickListener(this);
		back.setOnClickListener(this);
		returnTop.setOnClickListener(this);
		location.setOnClickListener(this);
		hotlist2talk.setOnClickListener(this);

		hotlistIv1 = (ImageView) findViewById(R.id.hotlist_iv1);
		hotlistIv2 = (ImageView) findViewById(R.id.hotlist_iv2);
		hotlistIv3 = (ImageView) findViewById(R.id.hotlist_iv3);
		hotlistIv4 = (ImageView) findViewById(R.id.hotlist_iv4);
		hotlistIv5 = (ImageView) findViewById(R.id.hotlist_iv5);
		hotlistTime = (TextView) findViewById(R.id.hotlist_time);
		hotlistNetwork = (ImageView) findViewById(R.id.hotlist_network);
		hotlistPb = (ProgressBar) findViewById(R.id.hotlist_pb);

		if (dao == null) {
			dao = new PictureDao(mContext);
		}
		if (sp == null) {
			// A pool of at most one stream, so only one vote sound plays at a time.
			sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		}
		if (spMap == null) {
			spMap = new HashMap<Integer, Integer>();
			// load works asynchronously; only the returned sample id is kept, and playing it
			// before loading ends may be silent.
			spMap.put(1, sp.load(mContext, R.raw.memeda, 1));
			spMap.put(2, sp.load(mContext, R.raw.wuya, 1));
		}

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float scale = metric.density;
		// Converts 45 dp to pixels with rounding; at density 2.0 this gives 90 px.
		int distance = (int) (45 * scale + 0.5f);

		// Moves from distance below to distance above its start over 1100 ms and stays at the end
		// position because of fillAfter; animationDown does the reverse.
		animationUp = new TranslateAnimation(0, 0, distance, -distance);
		animationUp.setDuration(1100);
		animationUp.setFillAfter(true);
		animationDown = new TranslateAnimation(0, 0, -distance, distance);
		animationDown.setDuration(1100);
		animationDown.setFillAfter(true);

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
	};

	/**
	 * Saves the timer state with setTime, stops the loop, then returns to LockScreenActivity with
	 * CLEAR_TOP, which removes activities above an existing instance of it in its task.
	 */
	private void getFinish() {
		setTime();
		getStopTime();
		Intent intent = new Intent(mContext, LockScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}

	/**
	 * Parses a decimal count and adds one: "41" becomes "42". Non-numeric input throws
	 * NumberFormatException, which the animation tasks catch.
	 */
	private String getDataAdd(String data) {
		int da = Integer.parseInt(data);
		da++;
		return da + "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotlist_return_top:// 返回顶部按钮
			returnTop();
			break;
		case R.id.hotlist_back:// 返回按钮
			getFinish();
			break;
		case R.id.hotlist2talk:
			// Same save, stop and leave steps as getFinish, but the target is TalkActivity with
			// the forward transition.
			setTime();
			getStopTime();
			Intent intent = new Intent(mContext, TalkActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		case R.id.hotlist_location:// 定位按钮
			getFind();
			break;
		case R.id.hotlist_share:// 分享按钮
			getShare();
			break;

		default:
			break;
		}

	}

	/**
	 * First dims all five icons, then lights from the current level down to the first; 3 lights
	 * icons 1 to 3, and 0 or any value outside 1 to 5 leaves all dimmed.
	 */
	private void getBloodCount(int bloodLevel) {
		hotlistIv5.setImageResource(R.drawable.hotlist_s_btm_bx);
		hotlistIv4.setImageResource(R.drawable.hotlist_s_btm_bx);
		hotlistIv3.setImageResource(R.drawable.hotlist_s_btm_bx);
		hotlistIv2.setImageResource(R.drawable.hotlist_s_btm_bx);
		hotlistIv1.setImageResource(R.drawable.hotlist_s_btm_bx);
		// fall through: lights up every icon up to the current level
		switch (bloodLevel) {
		case 5:
			hotlistIv5.setImageResource(R.drawable.hotlist_s_btm_rx);
		case 4:
			hotlistIv4.setImageResource(R.drawable.hotlist_s_btm_rx);
		case 3:
			hotlistIv3.setImageResource(R.drawable.hotlist_s_btm_rx);
		case 2:
			hotlistIv2.setImageResource(R.drawable.hotlist_s_btm_rx);
		case 1:
			hotlistIv1.setImageResource(R.drawable.hotlist_s_btm_rx);
			break;

		default:
			break;
		}

	}

	/**
	 * Runs switchTask directly instead of posting it, so the first tick is queued at once and
	 * count drops one step right after starting.
	 */
	private void getStartTime() {
		isRunning = true;
		switchTask.run();
	}

	private void getStopTime() {
		// The run already queued is removed, so a restart within the second leaves one chain; with
		// isRunning false, switchTask neither sends a tick nor re-posts itself.
		isRunning = false;
		switchHandler.removeCallbacks(switchTask);
	}

	/**
	 * An empty key means no saved state and shows full points. Otherwise elapsed seconds become
	 * points: a stamp 23 s old gives timeSub 23, blood 2 and count 10 - 3 = 7, and the loop
	 * starts. 50 or more seconds gives 5 with no loop. If the stamp is not in the past, blood
	 * keeps its initial 5.
	 */
	private void getTime() {
		String time = UILApplication.cfg.getStringShareData("bloodtime");
		if (TextUtils.isEmpty(time)) {
			getBloodCount(blood);
		} else {
			long timeLong = Long.parseLong(time);
			long timeSub = (System.currentTimeMillis() - timeLong) / 1000;
			if (timeSub > 0) {
				blood = (int) (timeSub / COUNT) >= 5 ? 5 : (int) (timeSub / COUNT);
				if (blood < 5) {
					count = COUNT - (int) (timeSub % COUNT);
					getStartTime();
				}
			}
			getBloodCount(blood);
		}

	}

	private void setTime() {
		long system = System.currentTimeMillis();
		// Stores a backdated stamp so getTime can rebuild the state: full points times COUNT
		// seconds plus seconds already spent on the next one. Example: blood 2, count 7 gives
		// now - (20 + 3) * 1000, i.e. 23 s earlier.
		long stamp = system - (blood * COUNT + COUNT - count) * 1000;
		UILApplication.cfg.storeShareDataWithCommit("bloodtime", stamp + "");
		UILApplication.cfg.commit();
	}

	/**
	 * @功能描述 : 初始化分享的内容
	 * 
	 * @param share_title
	 *            分享的标题
	 * @param share_content
	 *            分享的内容
	 * @param img
	 *            分享的图片
	 * @param share_url
	 *            分享的url，第三方点击分享的内容到你所指定的url里
	 */
	private void initShareContent(String share_title, String share_content, UMImage img, String share_url) {
		// Each network's content object gets the same title, text, image and target URL and is
		// registered on mController; Sina is set up apart in getShare.
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(share_title);
		weixinContent.setShareContent(share_content);
		weixinContent.setTargetUrl(share_url);
		weixinContent.setShareImage(img);
		mController.setShareMedia(weixinContent);

		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(share_content);
		circleMedia.setTitle(share_title);
		circleMedia.setShareImage(img);
		circleMedia.setTargetUrl(share_url);
		mController.setShareMedia(circleMedia);

		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(share_content);
		qzone.setTargetUrl(share_url);
		qzone.setTitle(share_title);
		qzone.setShareImage(img);
		mController.setShareMedia(qzone);

		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(share_content);
		qqShareContent.setTitle(share_title);
		qqShareContent.setShareImage(img);
		qqShareContent.setTargetUrl(share_url);
		mController.setShareMedia(qqShareContent);

		// 设置腾讯微博分享的内容
		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setTitle(share_title);
		tencent.setShareContent(share_content);
		// 设置tencent分享内容的图片
		tencent.setShareImage(img);
		tencent.setTargetUrl(share_url);
		mController.setShareMedia(tencent);

		// 设置豆瓣分享内容
		DoubanShareContent doubanContent = new DoubanShareContent();
		doubanContent.setShareContent(share_content);
		doubanContent.setTitle(share_title);
		doubanContent.setShareImage(img);
		doubanContent.setTargetUrl(share_url);
		mController.setShareMedia(doubanContent);

		RenrenShareContent renrenContent = new RenrenShareContent();
		renrenContent.setShareContent(share_content);
		renrenContent.setTitle(share_title);
		renrenContent.setShareImage(img);
		renrenContent.setTargetUrl(share_url);
		mController.setShareMedia(renrenContent);

	}

	/**
	 * @功能描述 :弹出分享面板
	 */
	private void openShareBoard() {
		mController.openShare(this, false);
	}

	/**
	 * Stored Sina name; when non-empty it adds a mention to the Sina text, and a failure in
	 * getShare's lookup sets it back to null.
	 */
	private String xsinaname = null;

	/**
	 * Builds the personal text with the star's name and rank when the stored name, its picture row
	 * and the list all resolve, applies it to every network but Sina, then sets the Sina content
	 * and opens the share panel.
	 */
	private void getShare() {

		String share_title = "巨星PK封神榜";
		String share_content = null;
		String share_url = "http://www.app-host.example/hkp/top100.jsp";

		UMImage share_img = null;
		try {
			// Name, image and rank (per loaded list) are cached in fields. Any failure here,
			// such as no stored name, no picture row or no list yet, drops to the generic text and
			// the bundled image.
			if (xname == null) {
				xname = UILApplication.cfg.getStringShareData("xname");
			}
			if (xsinaname == null) {
				xsinaname = UILApplication.cfg.getStringShareData("sinaname");
			}
			if (imgName == null) {
				imgName = dao.queryName(xname).get(0).getpPath();
			}
			if (tp == -1) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getName().equals(xname)) {
						tp = i+1;
					}
				}
			}
			share_content = "最激烈的偶像战场！我正在#巨星实时热力榜#为" + xname + "投票战斗，现在排名第" + tp + "！亿万粉丝实时投票，偶像排名瞬间上下，粉丝活跃度的第一指标！  " + share_url + " ";
			// The picture file is taken from Constant.PICTUREPATH joined with the name stored in
			// the picture row.
			share_img = new UMImage(mContext, new File(Constant.PICTUREPATH + imgName));
		} catch (Exception e) {
			// The Sina text below falls back to this one too.
			xsinaname = null;
			share_content = "百余巨星正在封神榜厮杀PK，想知道你的偶像位列第几吗？快来加入战局，为你爱的明星打响荣誉之战！ " + share_url + " ";
			share_img = new UMImage(mContext, R.drawable.hipin);
		}

		initShareContent(share_title, share_content, share_img, share_url);
		// Only Sina gets the variant that puts an @ mention of xsinaname before the star's name.
		if (!TextUtils.isEmpty(xsinaname)) {
			share_content = "最激烈的偶像战场！我正在#巨星实时热力榜#为@"+xsinaname +" "+ xname + "投票战斗，现在排名第" + tp + "！亿万粉丝实时投票，偶像排名瞬间上下，粉丝活跃度的第一指标！  " + share_url + " ";
		}
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(share_content);
		sinaContent.setTitle(share_title);
		sinaContent.setShareImage(share_img);
		sinaContent.setTargetUrl(share_url);
		mController.setShareMedia(sinaContent);

		openShareBoard();

	}

	/**
	 * Flips stackFromBottom to true and back to false. Each setter then sees a changed value and
	 * asks for a new layout, which ends anchored at the top.
	 */
	private void returnTop() {
		if (!hotlistLv.isStackFromBottom()) {
			hotlistLv.setStackFromBottom(true);
		}
		hotlistLv.setStackFromBottom(false);

	}

	/**
	 * Fetches the ranked list off the main thread and applies it on the main thread. A failed
	 * fetch keeps the previous list and shows the network error image.
	 */
	private class MyTask extends AsyncTask<Void, Void, ArrayList<HotList>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only warns when offline; doInBackground still runs and its null result is handled in
			// onPostExecute.
			if (!MobInfoManagement.IsHaveInternet(mContext)) {
				ToastUtils.getToast(mContext, "网络错误~");
			}
		}

		@Override
		protected ArrayList<HotList> doInBackground(Void... params) {
			String res = MobInfoManagement.submitJSONData(null, "http://www.app-host.example/hkp/json/top100.json");
			return JsonUtils.getHotList(res);
		}

		@Override
		protected void onPostExecute(ArrayList<HotList> result) {
			super.onPostExecute(result);
			// Called on both paths so the pull-to-refresh header always returns to rest.
			mPullRefreshListView.onRefreshComplete();
			if (result == null) {
				ToastUtils.getToast(mContext, "网络错误~");
				hotlistNetwork.setVisibility(View.VISIBLE);
				hotlistPb.setVisibility(View.GONE);
				return;
			}
			list = result;
			// The own star's rank is found again in the new list.
			tp = -1;
			// The adapter is created on the first successful fetch; later fetches only notify it,
			// since it reads the replaced list field directly.
			if (adapter == null) {
				adapter = new MyAdapter();
				hotlistLv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			hotlistNetwork.setVisibility(View.GONE);
			hotlistPb.setVisibility(View.GONE);

		}

	}

	/**
	 * Scales playback by the music stream's current volume over its maximum; 6 of 15 gives 0.4 on
	 * both channels. number is the loop count, so 0 plays once, at normal rate and priority 1.
	 */
	private void playSounds(int sound, int number) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
		sp.play(spMap.get(sound), volumnRatio, volumnRatio, 1, number, 1);
	}

	/**
	 * Needs a loaded list and then scrolls to the row index equal to the cached 1-based rank.
	 */
	private void getFind() {
		if (list == null || list.size() == 0) {
			ToastUtils.getToast(mContext, "网络错误~");
			return;
		}
		if (xname == null) {
			xname = UILApplication.cfg.getStringShareData("xname");
		}
		if (tp == -1) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getName().equals(xname)) {
					tp = i + 1;
				}
			}
		}
		// tp is a 1-based rank that is computed once per loaded list and reused. The loop keeps the
		// last matching name, and tp stays -1 when nothing matches.
		hotlistLv.setSelection(tp);
	}

	/**
	 * Binds rows straight from the outer list. Recycled rows keep their ViewHolder in the view
	 * tag, so views are looked up only when a row is inflated.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(mContext);
		private UILApplication app = (UILApplication) mContext;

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
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hotlist_item, null);
				holder = new ViewHolder();
				holder.icon = (RoundImageView) convertView.findViewById(R.id.hotlist_item_icon);
				holder.name = (TextView) convertView.findViewById(R.id.hotlist_item_name);
				holder.cai = (TextView) convertView.findViewById(R.id.hotlist_item_cai);
				holder.ding = (TextView) convertView.findViewById(R.id.hotlist_item_ding);
				holder.datecai = (TextView) convertView.findViewById(R.id.hotlist_item_datecai);
				holder.dateding = (TextView) convertView.findViewById(R.id.hotlist_item_dateding);
				holder.tv = (TextView) convertView.findViewById(R.id.hotlist_item_pmc);
				holder.llUp = (LinearLayout) convertView.findViewById(R.id.hotlist_item_ll_up);
				holder.llDown = (LinearLayout) convertView.findViewById(R.id.hotlist_item_ll_down);
				holder.dingBtn = (ImageButton) convertView.findViewById(R.id.hotlist_item_ding_ib);
				holder.caiBtn = (ImageButton) convertView.findViewById(R.id.hotlist_item_cai_ib);
				
				// Fonts are set only at inflation time; recycled rows keep them.
				holder.datecai.setTypeface(typeFace);
				holder.dateding.setTypeface(typeFace);
				holder.tv.setTypeface(typeFace);
				holder.ding.setTypeface(typeFace);
				holder.cai.setTypeface(typeFace);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The icon loads asynchronously through the application into the reused view.
			app.asyncLoadImage(list.get(position).getIcon(), holder.icon);

			holder.tv.setText(position + 1 + "");
			holder.name.setText(list.get(position).getName());
			holder.ding.setText(list.get(position).getDing());
			holder.cai.setText(list.get(position).getCai());
			holder.datecai.setText(list.get(position).getDatecai());
			holder.dateding.setText(list.get(position).getDateding());

			// Listeners are replaced on each bind so they capture the current position and holder.
			// A vote needs network and at least one point. The countdown starts only when points
			// were full; below five it is already running while this activity is open. The point
			// is then spent, icons redrawn, the local animation run and the vote posted.
			holder.dingBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (!MobInfoManagement.IsHaveInternet(mContext)) {
						ToastUtils.getToast(mContext, "网络错误~");
					} else if (blood > 0) {
						holder.llUp.setVisibility(View.VISIBLE);
						holder.llUp.startAnimation(animationUp);
						if (blood == 5) {
							getStartTime();
						}
						blood--;
						getBloodCount(blood);
						new DAnimTask(position, holder.ding, holder.dateding, holder.dingBtn).execute();
						// TTask posts the row id to the ding endpoint and ignores the reply.
						new TTask().execute(list.get(position).getId(), "http://www.app-host.example/hkp/ding.jsp");
					} else {
						ToastUtils.getToast(mContext, "体力恢复中...稍等");
					}
				}
			});

			// Mirrors the ding handler with the down animation and CAnimTask; unlike ding, it
			// leaves the header click counts unchanged.
			holder.caiBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (!MobInfoManagement.IsHaveInternet(mContext)) {
						ToastUtils.getToast(mContext, "网络错误~");
					} else if (blood > 0) {
						holder.llDown.setVisibility(View.VISIBLE);
						holder.llDown.startAnimation(animationDown);
						if (blood == 5) {
							getStartTime();
						}
						blood--;
						getBloodCount(blood);
						new CAnimTask(position, holder.cai, holder.datecai, holder.caiBtn).execute();
						new TTask().execute(list.get(position).getId(), "http://www.app-host.example/hkp/cai.jsp");
					} else {
						ToastUtils.getToast(mContext, "体力恢复中...稍等");
					}
				}
			});
			return convertView;

		}

		private class ViewHolder {
			private TextView tv;
			private RoundImageView icon;
			private TextView name, ding, cai, datecai, dateding;
			private LinearLayout llUp, llDown;
			private ImageButton dingBtn, caiBtn;
		}
	}

	/**
	 * Loads the header data for the stored user. jrdj and zdj are looked up only here, so they
	 * stay null until this succeeds. Offline it returns null and the panel stays as the layout
	 * defines it.
	 */
	private class QinmizhiTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			if (!MobInfoManagement.IsHaveInternet(mContext)) {
				return null;
			}
			return MobInfoManagement.submitJSONData(UILApplication.json,
					"http://www.app-host.example/hkp/json/qinmizhi.json");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null)
				return;
			RelativeLayout qingmiviewRl = (RelativeLayout) findViewById(R.id.hotlist_qingmiview);
			TextView nickTv = (TextView) findViewById(R.id.hotlist_nickname);
			jrdj = (TextView) findViewById(R.id.hotlist_jrdj);
			zdj = (TextView) findViewById(R.id.hotlist_zdj);
			TextView xnameTv = (TextView) findViewById(R.id.hotlist_xname);
			TextView val = (TextView) findViewById(R.id.hotlist_val);
			val.setTypeface(typeFace);
			try {
				JSONObject jsob = new JSONObject(result);
				// The qmz value is itself JSON text, so it is read as a string and parsed again.
				JSONObject jso = new JSONObject(jsob.getString("qmz"));
				nickTv.setText(getStr(jso.getString("username")));
				xnameTv.setText(jso.getString("mx") + "\n" + "亲密值");
				val.setText(jso.getInt("qinmizhi") + "");
				jrdjV = jso.getInt("datepiaoshu");
				zdjV = jso.getInt("piaoshu");
				jrdj.setText("今日点击数:\t" + jrdjV);
				zdj.setText("总点击数:\t" + zdjV);
				qingmiviewRl.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
				qingmiviewRl.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends {"mxid": row id, "uuid": UILApplication.uuid} to the URL given as the second
	 * parameter. Any exception yields null, and the reply is not used.
	 */
	private class TTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			try {
				JSONObject jso = new JSONObject();
				jso.put("mxid", params[0]);
				jso.put("uuid", UILApplication.uuid);
				s = MobInfoManagement.submitJSONData(jso, params[1]);
			} catch (Exception e) {
			}
			return s;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * onPreExecute swaps the icon, enlarges the daily count and plays sound 2; the background step
	 * only waits 800 ms; onPostExecute restores the look and adds one to both cai counts.
	 */
	private class CAnimTask extends AsyncTask<Void, Void, Void> {
		private int pos;
		private TextView tv1, tv2;
		private ImageButton ib;

		public CAnimTask(int pos, TextView tv1, TextView tv2, ImageButton ib) {
			super();
			this.pos = pos;
			this.tv1 = tv1;
			this.tv2 = tv2;
			this.ib = ib;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ib.setImageResource(R.drawable.cai_icon2);
			tv2.setTextSize(19);
			tv2.setTextColor(Color.BLACK);
			playSounds(2, 0);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				ib.setImageResource(R.drawable.cai_icon);
				tv2.setTextSize(14);
				tv2.setTextColor(0xFFE57549);
				// The list entry is updated too, so a later rebind of the row shows the new
				// counts.
				String cai = getDataAdd(list.get(pos).getCai());
				tv1.setText(cai);
				list.get(pos).setCai(cai);
				String datecai = getDataAdd(list.get(pos).getDatecai());
				tv2.setText(datecai);
				list.get(pos).setDatecai(datecai);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Same flow as CAnimTask with the ding icon, color and sound 1. It also raises the header
	 * counts, whose views exist only after QinmizhiTask has run.
	 */
	private class DAnimTask extends AsyncTask<Void, Void, Void> {
		private int pos;
		private TextView tv1, tv2;
		private ImageButton ib;

		public DAnimTask(int pos, TextView tv1, TextView tv2, ImageButton ib) {
			super();
			this.pos = pos;
			this.tv1 = tv1;
			this.tv2 = tv2;
			this.ib = ib;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ib.setImageResource(R.drawable.ding_icon2);
			tv2.setTextSize(19);
			tv2.setTextColor(0xFFE7440B);
			playSounds(1, 0);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				ib.setImageResource(R.drawable.ding_icon);
				tv2.setTextSize(14);
				tv2.setTextColor(0xFFE57549);
				String ding = getDataAdd(list.get(pos).getDing());
				tv1.setText(ding);
				list.get(pos).setDing(ding);
				String dateding = getDataAdd(list.get(pos).getDateding());
				tv2.setText(dateding);
				list.get(pos).setDateding(dateding);
				// Counted locally without reloading the header feed; any exception in this block,
				// such as from a null view, is swallowed.
				jrdjV++;
				zdjV++;
				jrdj.setText("今日点击:\t" + jrdjV);
				zdj.setText("总点击:\t" + zdjV);
			} catch (Exception e) {

			}

		}

	}

	/**
	 * Keeps the first three characters and adds two dots: "abcdef" becomes "abc..", and "abc"
	 * stays as is.
	 */
	private String getStr(String ctn) {
		if (ctn.length() > 3) {
			ctn = ctn.substring(0, 3) + "..";
		}
		return ctn;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics agent records this activity's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pool belongs to this instance, so releasing it here makes the ids in spMap invalid
		// for any later playback.
		sp.release();
	}

}
