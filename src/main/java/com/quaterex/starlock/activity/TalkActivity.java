/*
 * Shows a pull-to-refresh, paged list of comment threads, with each top-level comment as a group
 * and its replies as children, and lets the user post a comment or a reply. MyAsyncTask requests
 * pages in the background and hands the JSON text to the handler. The handler parses it with
 * JsonUtils.getTalk and either replaces the lists and adapter (TALK) or appends to them (TALKPG).
 * The scroll listener and the handler share currentPage, isLoading, mainList and subList. Posting
 * runs getCommitTalk on a worker thread that sends COMMIT back to the handler, and a reply needs
 * getClick to run before send.
 */
package com.quaterex.starlock.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quaterex.starlock.R;
import com.quaterex.starlock.adapter.MyExpandableListAdapter;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.entity.Talk;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.utils.JsonUtils;
import com.quaterex.starlock.utils.MyAsyncTask;
import com.quaterex.starlock.utils.ToastUtils;
import com.quaterex.starlock.view.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkActivity extends GestureActivity implements View.OnClickListener {

	private ExpandableListView talkLv;
	private RelativeLayout bottomRl;
	private Context mContext;
	private EditText edCtn;
	private static final int REFRESH = 288;
	private static final int COMMIT = 2403;
	private RefreshableView mRefreshableView;
	/**
	 * Set elsewhere and compared with mainList.size() to decide whether more pages remain; while
	 * it is 0, any loaded list counts as complete and no next page is requested.
	 */
	public static int TALKCOUNT = 0;
	/**
	 * The last page merged into the list; next-page requests ask for currentPage + 1, and only a
	 * non-empty TALKPG answer advances it, so a failed page is asked for again on the next scroll
	 * to the bottom.
	 */
	private int currentPage = 1;
	private int pagesize = 10;
	// True from a next-page request until its answer arrives, so a page is asked for once.
	private boolean isLoading = false;
	private MyExpandableListAdapter elvAdapter;
	private View footerHotView;
	private ArrayList<Talk> mainList;
	/**
	 * Replies for group i of mainList are subList.get(i), so both lists must keep the same length
	 * and order, because onClick indexes subList by group position.
	 */
	private ArrayList<ArrayList<Talk>> subList;

	private ImageView talkNetwork;
	private ProgressBar talkPb;
	private RelativeLayout loadProgerss1;
	private RelativeLayout loadProgerss2;
	private ProgressDialog mProgressDialog;

	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// 下拉刷新
			if (msg.what == REFRESH) {
				// Resetting to page 1 also means a later scroll to the bottom asks for page 2
				// again.
				currentPage = 1;
				new MyAsyncTask(handler,
						"http://api.lockscreen.example/hkp/json/pinglun.json",
						currentPage, pagesize).execute();
			}

			// 加载到Adapter
			if (msg.what == MyAsyncTask.TALK) {
				// 结束下拉刷新
				if (mRefreshableView != null) {
					// Runs on every TALK answer, including the first load, so the pull header
					// closes whether or not parsing succeeds.
					mRefreshableView.finishRefreshing();
				}

				HashMap<ArrayList<Talk>, ArrayList<ArrayList<Talk>>> map = JsonUtils
						.getTalk((String) msg.obj);
				if (map == null) {
					// --- 获取数据失败
					talkNetwork.setVisibility(View.VISIBLE);
					talkPb.setVisibility(View.GONE);
					ToastUtils.getToast(mContext, "网络错误");
				} else {
					// Only the first entry of the map is read, and one is expected to exist: its
					// key holds the groups and its value holds the reply lists for each group.
					Iterator<Map.Entry<ArrayList<Talk>, ArrayList<ArrayList<Talk>>>> it = map
							.entrySet().iterator();
					Map.Entry<ArrayList<Talk>, ArrayList<ArrayList<Talk>>> entry = it
							.next();
					ArrayList<Talk> listmainInit = entry.getKey();
					ArrayList<ArrayList<Talk>> listsubInit = entry
							.getValue();
					// --- 获取数据失败
					if (listmainInit == null || listmainInit.size() == 0) {
						talkNetwork.setVisibility(View.VISIBLE);
						talkPb.setVisibility(View.GONE);
						ToastUtils.getToast(mContext, "网络错误");
					} else {
						// This branch replaces the lists and the adapter wholesale, unlike TALKPG
						// further down, which appends to them.
						mainList = listmainInit;
						subList = listsubInit;
						// --- 获取数据成功
						talkNetwork.setVisibility(View.GONE);
						talkPb.setVisibility(View.GONE);
						elvAdapter = new MyExpandableListAdapter(
								TalkActivity.this, mainList, subList);
						talkLv.setAdapter(elvAdapter);
						// 只展开 不折叠
						talkLv.setGroupIndicator(null);
						// Each group is expanded after the new adapter is set; with 10 groups this
						// calls expandGroup for 0 through 9.
						for (int i = 0; i < elvAdapter.getGroupCount(); i++) {
							talkLv.expandGroup(i);
						}
						// The first footer row stays visible while fewer groups than TALKCOUNT
						// have loaded.
						if (mainList.size() < TALKCOUNT) {
							loadProgerss1.setVisibility(View.VISIBLE);
							loadProgerss2.setVisibility(View.GONE);
						} else {
							loadProgerss1.setVisibility(View.GONE);
							loadProgerss2.setVisibility(View.GONE);
						}
					}
				}

			}

			// 加载到Adapter
			if (msg.what == MyAsyncTask.TALKPG) {
				// Cleared before parsing, so even a failed page lets the scroll listener ask
				// again.
				isLoading = false;
				HashMap<ArrayList<Talk>, ArrayList<ArrayList<Talk>>> map = JsonUtils
						.getTalk((String) msg.obj);
				if (map == null) {
					// --- 获取数据失败
					loadProgerss1.setVisibility(View.GONE);
					loadProgerss2.setVisibility(View.GONE);
					ToastUtils.getToast(mContext, "网络错误");
				} else {
					Iterator<Map.Entry<ArrayList<Talk>, ArrayList<ArrayList<Talk>>>> it = map
							.entrySet().iterator();
					Map.Entry<ArrayList<Talk>, ArrayList<ArrayList<Talk>>> entry = it
							.next();
					ArrayList<Talk> listmainInitPg = entry.getKey();
					ArrayList<ArrayList<Talk>> listsubInitPg = entry
							.getValue();
					if (listmainInitPg != null && listmainInitPg.size() > 0) {
						// Worked case with TALKCOUNT 25 and 10 per page: page 1 gives 10 and page
						// 2 brings 20, so footer row 1 shows; page 3 adds 5 to reach 25, so both
						// footer rows hide.
						currentPage++;
						mainList.addAll(listmainInitPg);
						subList.addAll(listsubInitPg);
						elvAdapter.notifyDataSetChanged();

						// 只展开 不折叠
						talkLv.setGroupIndicator(null);
						// Runs over every group, old and new, so appended groups open like the
						// rest.
						for (int i = 0; i < elvAdapter.getGroupCount(); i++) {
							talkLv.expandGroup(i);
						}

						if (mainList != null && mainList.size() < TALKCOUNT) {
							loadProgerss1.setVisibility(View.VISIBLE);
							loadProgerss2.setVisibility(View.GONE);
						} else {
							loadProgerss1.setVisibility(View.GONE);
							loadProgerss2.setVisibility(View.GONE);
						}
					} else {
						// --- 获取数据失败
						ToastUtils.getToast(mContext, "网络错误");
						loadProgerss1.setVisibility(View.GONE);
						loadProgerss2.setVisibility(View.GONE);
					}
				}

			}

			// The success toast appears whenever COMMIT arrives, since the worker sends it even
			// after a JSONException; the input is then cleared and the bar hidden.
			if (msg.what == COMMIT && mProgressDialog != null) {
				ToastUtils.getToast(mContext, "发布成功");
				mProgressDialog.dismiss();
				edCtn.setText("");
				getCloseKeyboard(edCtn);
			}
		};
	};
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_talk);
		mContext = getApplicationContext();

		// 初始化控件
		initView();

		// 获取昵称
		nickname = UILApplication.cfg.getStringShareData("nickname");

		// 监听点击事件
		talkLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			// Returning true consumes child taps, so tapping a reply does nothing.
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				return true;
			}
		});

		// 滚动到底部时加载下一页
		talkLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (!isLoading && view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// Footer row 2 shows while the next page loads, and currentPage is left
						// unchanged until the answer arrives.
						if (mainList != null && mainList.size() < TALKCOUNT) {
							isLoading = true;
							loadProgerss1.setVisibility(View.GONE);
							loadProgerss2.setVisibility(View.VISIBLE);
							new MyAsyncTask(
									handler,
									"http://api.lockscreen.example/hkp/json/pinglun.json",
									currentPage + 1, pagesize).execute();
						} else {
							loadProgerss1.setVisibility(View.GONE);
							loadProgerss2.setVisibility(View.GONE);
						}
					}
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// 刷新监听
		mRefreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			public void onRefresh() {
				// Sends REFRESH instead of starting the request directly, so the page reset and
				// the request both happen in the handler.
				Message msg = new Message();
				msg.what = REFRESH;
				handler.sendMessage(msg);
			}
		});

		// 根据页码 获取数据
		new MyAsyncTask(handler,
				"http://api.lockscreen.example/hkp/json/pinglun.json",
				currentPage, pagesize).execute();

	}

	@Override
	public void showNext() {
	}

	@Override
	public void showPre() {
		// A backward swipe leaves the screen the same way as the close button.
		getFinish();
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * getFinish has already ended the screen by the time super sees the key, and any back handling
	 * it does reaches the empty onBackPressed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getFinish() {
		// NEW_TASK with CLEAR_TOP clears activities above an existing LockScreenActivity before
		// this screen finishes.
		Intent intent = new Intent(mContext, LockScreenActivity.class);
		// 创建栈
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}

	/**
	 * 返回头部
	 */
	private void returnTop() {
		// Setting stackFromBottom to true and then back to false makes the list lay out again from
		// its first row, which brings it to the top.
		if (!talkLv.isStackFromBottom()) {
			talkLv.setStackFromBottom(true);
		}
		talkLv.setStackFromBottom(false);
	}

	/**
	 * 关闭软件盘
	 */
	private void getCloseKeyboard(EditText etContent) {
		if (etContent != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
		}
		// The input bar is hidden even when no EditText is passed.
		bottomRl.setVisibility(View.GONE);
	}

	/**
	 * 各种控件初始化
	 */
	private void initView() {
		// 关闭留言
		ImageButton talkClose = (ImageButton) findViewById(R.id.talk_close);
		talkClose.setOnClickListener(this);

		// 头部点击
		Button talkTitle = (Button) findViewById(R.id.talk_title);
		talkTitle.setOnClickListener(this);

		// 发送
		ImageButton talkSend = (ImageButton) findViewById(R.id.talk_send);
		talkSend.setOnClickListener(this);

		// 快速回复
		ImageButton talkkuaisuhuifu = (ImageButton) findViewById(R.id.talk_kuaisuhuifu);

		// 2热度榜
		ImageButton talk2hotlist = (ImageButton) findViewById(R.id.talk2hotlist);

		talkkuaisuhuifu.setOnClickListener(this);
		talk2hotlist.setOnClickListener(this);

		// 关闭键盘
		Button close = (Button) findViewById(R.id.talk_btn_close);
		close.setOnClickListener(this);

		// 最下的布局
		bottomRl = (RelativeLayout) findViewById(R.id.talk_up_layout);

		// 发送的内容
		edCtn = (EditText) findViewById(R.id.talk_et_sendctn);

		// 留言列表
		talkLv = (ExpandableListView) findViewById(R.id.talk_lv);

		// 加载进度条
		footerHotView = LayoutInflater.from(mContext).inflate(
				R.layout.load_footerprogerss, null);
		loadProgerss1 = (RelativeLayout) footerHotView
				.findViewById(R.id.load_progerss_1);
		loadProgerss2 = (RelativeLayout) footerHotView
				.findViewById(R.id.load_progerss_2);
		// The footer is added here, before the handler sets any adapter, and it holds both loading
		// rows.
		talkLv.addFooterView(footerHotView);

		// 下拉刷新控件
		mRefreshableView = (RefreshableView) findViewById(R.id.talk_refreshableview);

		// 网络错误
		talkNetwork = (ImageView) findViewById(R.id.talk_network);
		talkPb = (ProgressBar) findViewById(R.id.talk_pb);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 退出
		case R.id.talk_close:
			getFinish();
			break;
		// 回到头
		case R.id.talk_title:
			returnTop();
			break;
		case R.id.talk2hotlist:
			Intent intent = new Intent(mContext, HotListActivity.class);
			// 创建栈
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		case R.id.talk_kuaisuhuifu:

			bottomRl.setVisibility(View.VISIBLE);
			edCtn.setHint(getString(R.string.talk_hint));
			// Clearing replying makes the next send post a top-level comment with fid 0.
			replying = false;
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.talk_btn_close:

			getCloseKeyboard(edCtn);
			break;
		case R.id.talk_send:
			String ctn = edCtn.getText().toString().trim();
			if (TextUtils.isEmpty(ctn)) {
				ToastUtils.getToast(mContext, "请先输入留言");
			} else {
				// replying is true only after getClick has stored groupPosition. The reply is sent with
				// that group's id as fid.
				if (replying) {
					// Example: after getClick(2), the post is sent with the id of group 2 as fid,
					// and a local Talk is added to subList.get(2), so it shows without a refetch;
					// replying stays true, so later sends reply to the same group until quick
					// reply is pressed.
					getCommitTalk(ctn, mainList.get(groupPosition).getId());
					if (TextUtils.isEmpty(nickname)) {
						nickname = "匿名";
					}
					// Only the name and text are known locally; the other fields are filled with
					// zeros and an empty string.
					Talk talk = new Talk(0, nickname, 0, 0, ctn, 0, "");
					ArrayList<Talk> list = subList.get(groupPosition);
					list.add(talk);
					elvAdapter.notifyDataSetChanged();
					// 只展开 不折叠
					talkLv.setGroupIndicator(null);
					for (int i = 0; i < elvAdapter.getGroupCount(); i++) {
						talkLv.expandGroup(i);
					}
				} else {
					getCommitTalk(ctn, 0);
				}
			}
			break;
		default:
			break;
		}
	}

	private int groupPosition = 0;
	private boolean replying = false;

	/**
	 * The index must fall within mainList, because it reads the username from it and stores it for
	 * the next send.
	 */
	public void getClick(int groupPosition) {
		bottomRl.setVisibility(View.VISIBLE);
		edCtn.setHint("回复:" + mainList.get(groupPosition).getUsername());
		this.groupPosition = groupPosition;
		replying = true;
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void getCommitTalk(final String ctn, final int fid) {
		// With no connection only a toast appears; no dialog opens and no COMMIT follows.
		if (!MobInfoManagement.IsHaveInternet(mContext)) {
			ToastUtils.getToast(mContext, "网络错误~请您先检查网络后重试");
		} else {
			mProgressDialog = ProgressDialog
					.show(TalkActivity.this, null, "请稍候……");
			new Thread(new Runnable() {

				public void run() {
					try {
						JSONObject json = new JSONObject();
						json.put("uuid", UILApplication.uuid);
						// The text is URI-encoded before it goes into the JSON, and
						// UILApplication.uuid is sent as the "uuid" field.
						json.put("context", Uri.encode(ctn));
						json.put("fid", fid);
						MobInfoManagement
								.submitJSONData(json,
										"http://api.lockscreen.example/hkp/pinglun.jsp");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// COMMIT is sent after the submit returns or a JSONException is caught, so the
					// progress dialog is always closed, whatever the server answered.
					Message msg = new Message();
					msg.what = COMMIT;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
}
