/*
 * Robolectric tests for the hot list, where votes spend five points that refill over time, and for
 * the comment board with its likes, replies, posting and paging, both talking to the Backend test
 * server. post() seeds server data through the app's own MobInfoManagement.submitJSONData, and
 * Backend.received(path) returns the bodies that reached a path, which the tests parse to check
 * what was sent. When the hot list is left it stores its points and a "bloodtime" stamp in the
 * shared config; reopening it reads them back, and away() moves that stamp earlier to simulate
 * time spent away. The row, points, hotList and talkList helpers find views only after the
 * asynchronous loads have finished.
 */
package com.quaterex.starlock.activity;

import static com.quaterex.starlock.AppState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaterex.starlock.Backend;
import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.db.PictureDao;
import com.quaterex.starlock.entity.Talk;
import com.quaterex.starlock.networks.Constant;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.wxapi.WXEntryActivity;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.view.WXCallbackActivity;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The hot list and the comment board, opened as the lock screen's PK/Talk dialog opens them. */
@RunWith(RobolectricTestRunner.class)
public class HotListAndTalkTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = fresh();
	}

	@After
	public void tearDown() throws Exception {
		settle();
	}

	/**
	 * Idles for whatever is left until the target uptime, clamped at zero; if 300 ms have already
	 * passed, voted + 10500 idles 10200 ms, and a target already passed idles 0.
	 */
	private static void idleUntil(long uptime) {
		idle(Math.max(0, uptime - SystemClock.uptimeMillis()));
	}

	/**
	 * Sends the key straight to the activity's onKeyDown, so the screen's own back handling
	 * decides what starts next.
	 */
	private static void back(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Time away from the hot list: the stored stamp is read against the wall clock. */
	private static void away(long ms) {
		// Moves the stored stamp back; with a stamp of 100000, away(20000) stores 80000. The stamp
		// must already exist, since parseLong throws on a missing value, so this only works after
		// leaving the hot list once.
		long stamp = Long.parseLong(UILApplication.cfg.getStringShareData("bloodtime"));
		UILApplication.cfg.storeShareDataWithCommit("bloodtime", (stamp - ms) + "");
	}

	private <T extends Activity> T open(Class<T> screen) {
		// The explicit intent gives the screen a non-null getIntent().
		return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
	}

	private static String post(String path, Object... fields) throws Exception {
		JSONObject json = new JSONObject();
		// Fields alternate key and value; an odd count runs past the array, and a key that is not
		// a String fails the cast.
		for (int i = 0; i < fields.length; i += 2) {
			json.put((String) fields[i], fields[i + 1]);
		}
		return MobInfoManagement.submitJSONData(json, "http://www.app-host.example" + path);
	}

	/** The shown row whose view id holds the text. */
	private static View row(ViewGroup list, int id, String text) {
		// Only attached children are scanned, so a row scrolled out of view gives null; the first
		// match wins.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null && ((TextView) v).getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Counts the point icons showing the filled drawable, from 0 to 5.
	 */
	private static int points(Activity hot) {
		int n = 0;
		for (int id : new int[] { R.id.hotlist_iv1, R.id.hotlist_iv2, R.id.hotlist_iv3, R.id.hotlist_iv4, R.id.hotlist_iv5 }) {
			if (res(((ImageView) hot.findViewById(id)).getDrawable()) == R.drawable.hotlist_s_btm_rx) {
				n++;
			}
		}
		return n;
	}

	private ListView hotList(final HotListActivity hot) throws Exception {
		// The progress bar hides once the list has loaded, and the short idle lets the rows lay
		// out before they are searched.
		waitFor(() -> hot.findViewById(R.id.hotlist_pb).getVisibility() == View.GONE);
		idle(100);
		return (ListView) hot.findViewById(android.R.id.list);
	}

	@Test
	public void aVoteTakesAPointPlaysAndIsCountedAndAPullReloads() throws Exception {
		HotListActivity hot = open(HotListActivity.class);
		ListView list = hotList(hot);
		final View top = row(list, R.id.hotlist_item_name, "Chen Mo");
		assertEquals("1", text(top, R.id.hotlist_item_pmc));
		assertEquals("150", text(top, R.id.hotlist_item_ding));
		assertEquals("20", text(top, R.id.hotlist_item_cai));
		assertEquals("2", text(row(list, R.id.hotlist_item_name, "Lin Xia"), R.id.hotlist_item_pmc));
		// Waits for the star's icon to replace the default image before the points are counted.
		waitFor(() -> res(((ImageView) top.findViewById(R.id.hotlist_item_icon)).getDrawable()) != R.drawable.default_image);
		assertEquals(5, points(hot));

		// A vote spends one point and plays its sound, but the count changes only when the server
		// reply arrives: 150 stays until it reads 151.
		top.findViewById(R.id.hotlist_item_ding_ib).performClick();
		assertEquals(4, points(hot));
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(hot, "sp")).wasResourcePlayed(R.raw.memeda));
		assertEquals("150", text(top, R.id.hotlist_item_ding));
		waitFor(() -> text(top, R.id.hotlist_item_ding).equals("151"));
		assertEquals("1", text(top, R.id.hotlist_item_dateding));
		// The first recorded vote body names the star and this device's uuid.
		JSONObject vote = new JSONObject(Backend.received("/hkp/ding.jsp").get(0));
		assertEquals("3", vote.getString("mxid"));
		assertEquals(UILApplication.uuid, vote.getString("uuid"));

		top.findViewById(R.id.hotlist_item_cai_ib).performClick();
		assertEquals(3, points(hot));
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(hot, "sp")).wasResourcePlayed(R.raw.wuya));
		waitFor(() -> text(top, R.id.hotlist_item_cai).equals("21"));

		// another device votes; pulling the list down shows both votes
		post("/hkp/ding.jsp", "mxid", "3", "uuid", "other");
		// A downward pull from y 20 to 360 reloads the list, which then shows the other device's
		// vote too (152), while the down-vote stays at 21.
		drag(hot.findViewById(R.id.pull_refresh_listview), 100, 20, 100, 360);
		waitFor(() -> text(row(hotList(hot), R.id.hotlist_item_name, "Chen Mo"), R.id.hotlist_item_ding).equals("152"));
		assertEquals("21", text(row(list, R.id.hotlist_item_name, "Chen Mo"), R.id.hotlist_item_cai));
	}

	@Test
	public void pointsComeBackOneEveryTenSecondsAlsoWhileAway() throws Exception {
		HotListActivity hot = open(HotListActivity.class);
		View top = row(hotList(hot), R.id.hotlist_item_name, "Chen Mo");
		long voted = SystemClock.uptimeMillis();
		// Six clicks with five points: the sixth spends nothing and only shows the recovering
		// toast.
		for (int i = 0; i < 6; i++) {
			top.findViewById(R.id.hotlist_item_ding_ib).performClick();
		}
		assertEquals(0, points(hot));
		assertEquals("体力恢复中...稍等", ShadowToast.getTextOfLatestToast());
		// (the vote animation's frames may move the clock on a little)
		idleUntil(voted + 10500);
		// One point comes back after ten seconds, and the countdown label shows between one and
		// nine seconds left.
		assertEquals(1, points(hot));
		assertTrue(text(hot, R.id.hotlist_time).matches("00:0[1-9]"));
		idleUntil(voted + 13500);

		// leaving stores the state: back at once gives the same points, the countdown goes on
		back(hot);
		assertEquals(LockScreenActivity.class.getName(), started());
		assertTrue(hot.isFinishing());
		// Reopening at once restores the one stored point, and the countdown keeps running, so ten
		// more seconds give the second point.
		hot = open(HotListActivity.class);
		assertEquals(1, points(hot));
		assertTrue(text(hot, R.id.hotlist_time).matches("00:0[1-9]"));
		idle(10000);
		assertEquals(2, points(hot));
		// 20 s away give two more; long enough away fills all five and leaves the countdown off
		back(hot);
		// Two points plus 20 s away gives 4; a further 60 s away stops at the cap of 5, and then
		// the countdown label stays empty.
		away(20000);
		hot = open(HotListActivity.class);
		assertEquals(4, points(hot));
		back(hot);
		away(60000);
		hot = open(HotListActivity.class);
		assertEquals(5, points(hot));
		idle(3000);
		assertEquals("", text(hot, R.id.hotlist_time));
		// Exactly five vote requests arrive, which confirms the sixth click sent nothing.
		waitFor(() -> Backend.received("/hkp/ding.jsp").size() == 5);
	}

	@Test
	public void thePanelShowsTheDevicesIntimacyFindShareAndTalk() throws Exception {
		// Seeds this device's profile, its chosen star 1, one vote for star 1 and one for star 2,
		// the star's names, and a stored picture for star 1.
		post("/hkp/userinfo.jsp", "uuid", UILApplication.uuid, "name", "Xiaoming", "sex", 1);
		post("/hkp/json/mxicon.json", "uuid", UILApplication.uuid, "mxid", "1");
		post("/hkp/ding.jsp", "uuid", UILApplication.uuid, "mxid", "1");
		post("/hkp/ding.jsp", "uuid", UILApplication.uuid, "mxid", "2");
		UILApplication.cfg.storeShareDataWithCommit("xname", "Lin Xia");
		UILApplication.cfg.storeShareDataWithCommit("sinaname", "LinXia_official");
		new File(Constant.PICTUREPATH).mkdirs();
		new File(Constant.PICTUREPATH + "linxia.png").createNewFile();
		new PictureDao(app).insert("linxia.png", "1", "Lin Xia");

		final HotListActivity hot = open(HotListActivity.class);
		ListView list = hotList(hot);
		waitFor(() -> hot.findViewById(R.id.hotlist_qingmiview).getVisibility() == View.VISIBLE);
		// The profile name "Xiaoming" shows as its first three letters plus "..", giving "Xia..".
		assertEquals("Xia..", text(hot, R.id.hotlist_nickname));
		assertEquals("Lin Xia\n亲密值", text(hot, R.id.hotlist_xname));
		// Intimacy counts only the one vote for star 1, while today's and total clicks count both
		// votes, 2 each.
		assertEquals("1", text(hot, R.id.hotlist_val));
		assertEquals("今日点击数:\t2", text(hot, R.id.hotlist_jrdj));
		assertEquals("总点击数:\t2", text(hot, R.id.hotlist_zdj));

		// The find button scrolls the chosen star's row to the top.
		hot.findViewById(R.id.hotlist_location).performClick();
		idle(100);
		assertEquals("Lin Xia", text(list.getChildAt(0), R.id.hotlist_item_name));

		hot.findViewById(R.id.hotlist_share).performClick();
		assertNotNull(hot.mController.getOpenedShare());
		WeiXinShareContent weixin = hot.mController.getShareMedia(WeiXinShareContent.class);
		assertEquals("巨星PK封神榜", weixin.getTitle());
		// Both share contents are filled from the current rank (2 here), the star's names and the
		// stored picture file.
		assertTrue(weixin.getShareContent(), weixin.getShareContent().contains("为Lin Xia投票战斗，现在排名第2！"));
		assertEquals(new File(Constant.PICTUREPATH + "linxia.png"), weixin.getShareImage().getSource());
		assertTrue(hot.mController.getShareMedia(SinaShareContent.class).getShareContent().contains("@LinXia_official Lin Xia"));

		// other fans vote Lin Xia to the top: after a pull, share and find take the new rank
		for (int i = 0; i < 30; i++) {
			post("/hkp/ding.jsp", "uuid", "other", "mxid", "1");
		}
		list.setSelection(0);
		idle(100);
		drag(hot.findViewById(R.id.pull_refresh_listview), 100, 20, 100, 360);
		waitFor(() -> text(row(hotList(hot), R.id.hotlist_item_name, "Lin Xia"), R.id.hotlist_item_pmc).equals("1"));
		hot.findViewById(R.id.hotlist_share).performClick();
		assertTrue(hot.mController.getShareMedia(WeiXinShareContent.class).getShareContent().contains("现在排名第1！"));
		hot.findViewById(R.id.hotlist_location).performClick();
		idle(100);
		assertEquals("Lin Xia", text(list.getChildAt(0), R.id.hotlist_item_name));

		// Going to the board starts the comment board and finishes the hot list.
		hot.findViewById(R.id.hotlist2talk).performClick();
		assertEquals(TalkActivity.class.getName(), started());
		assertTrue(hot.isFinishing());
	}

	@Test
	public void withoutTheBackendBothScreensShowTheNetworkError() throws Exception {
		// With the server stopped, each screen hides its progress bar, shows its network error
		// view and shows its own toast text.
		Backend.stop();
		final HotListActivity hot = open(HotListActivity.class);
		waitFor(() -> hot.findViewById(R.id.hotlist_network).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, hot.findViewById(R.id.hotlist_pb).getVisibility());
		assertEquals(View.GONE, hot.findViewById(R.id.hotlist_qingmiview).getVisibility());
		assertEquals("网络错误~", ShadowToast.getTextOfLatestToast());
		// share without list or picture falls back to the general text and the bundled picture
		hot.findViewById(R.id.hotlist_share).performClick();
		WeiXinShareContent weixin = hot.mController.getShareMedia(WeiXinShareContent.class);
		assertTrue(weixin.getShareContent().startsWith("百余巨星正在封神榜厮杀PK"));
		assertEquals(R.drawable.hipin, weixin.getShareImage().getSource());

		allowToast();
		final TalkActivity talk = open(TalkActivity.class);
		waitFor(() -> talk.findViewById(R.id.talk_network).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, talk.findViewById(R.id.talk_pb).getVisibility());
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
	}

	private ExpandableListView talkList(final TalkActivity talk, final int groups) throws Exception {
		final ExpandableListView list = (ExpandableListView) talk.findViewById(R.id.talk_lv);
		// Waits until the adapter exists with exactly the expected number of groups, then idles so
		// the rows lay out.
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == groups);
		idle(100);
		return list;
	}

	@Test
	public void theBoardShowsCommentsTakesLikesRepliesAndPosts() throws Exception {
		UILApplication.cfg.storeShareDataWithCommit("nickname", "Mia");
		final TalkActivity talk = open(TalkActivity.class);
		ExpandableListView list = talkList(talk, 3);
		// Comments are listed newest first; "Mei:Me!" appearing at view position 2 shows that
		// group 1 starts expanded.
		assertEquals("新壁纸很好看", text(list.getChildAt(0), R.id.talk_group_item_ctn));
		View tao = row(list, R.id.talk_group_item_name, "Tao");
		assertEquals("5", text(tao, R.id.talk_group_item_top));
		assertEquals("Mei:Me!", text(list.getChildAt(2), R.id.talk_child_item_name_ctn));
		assertTrue(list.isGroupExpanded(1));

		// A like raises the count on screen within 20 ms, before the server is told, and the
		// request carries the comment's id, 3.
		tao.findViewById(R.id.talk_group_item_zan).performClick();
		idle(20);
		assertEquals("6", text(row(list, R.id.talk_group_item_name, "Tao"), R.id.talk_group_item_top));
		waitFor(() -> Backend.received("/hkp/zan.jsp").size() == 1);
		assertEquals(3, new JSONObject(Backend.received("/hkp/zan.jsp").get(0)).getInt("id"));

		// Reply opens the input bar with the author in the hint; sending adds the reply locally as
		// the third child, then the bar hides once the post has gone out with fid 3.
		row(list, R.id.talk_group_item_name, "Tao").findViewById(R.id.talk_group_item_pl).performClick();
		EditText input = (EditText) talk.findViewById(R.id.talk_et_sendctn);
		assertEquals(View.VISIBLE, talk.findViewById(R.id.talk_up_layout).getVisibility());
		assertEquals("回复:Tao", input.getHint().toString());
		input.setText("Hi Tao");
		talk.findViewById(R.id.talk_send).performClick();
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(1));
		assertEquals("Mia:Hi Tao", text(list.getExpandableListAdapter().getChildView(1, 2, true, null, list),
				R.id.talk_child_item_name_ctn));
		waitFor(() -> talk.findViewById(R.id.talk_up_layout).getVisibility() == View.GONE);
		JSONObject reply = new JSONObject(Backend.received("/hkp/pinglun.jsp").get(0));
		assertEquals(3, reply.getInt("fid"));
		assertEquals(UILApplication.uuid, reply.getString("uuid"));

		// Quick reply resets the hint, and a top-level post is sent with fid 0.
		talk.findViewById(R.id.talk_kuaisuhuifu).performClick();
		assertEquals(talk.getString(R.string.talk_hint), input.getHint().toString());
		input.setText("Hello all");
		talk.findViewById(R.id.talk_send).performClick();
		waitFor(() -> Backend.received("/hkp/pinglun.jsp").size() == 2);
		assertEquals(0, new JSONObject(Backend.received("/hkp/pinglun.jsp").get(1)).getInt("fid"));
		waitFor(() -> talk.findViewById(R.id.talk_up_layout).getVisibility() == View.GONE);

		// After the pull the new post leads a fourth group, and Tao's comment, now group 2, keeps
		// 6 likes and 3 replies from the server.
		drag(talk.findViewById(R.id.talk_refreshableview), 100, 20, 100, 400);
		list = talkList(talk, 4);
		assertEquals("Hello all", text(list.getChildAt(0), R.id.talk_group_item_ctn));
		Talk reloaded = (Talk) list.getExpandableListAdapter().getGroup(2);
		assertEquals("Tao", reloaded.getUsername());
		assertEquals(6, reloaded.getZan());
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(2));
	}

	@Test
	public void theBoardPagesAndItsButtonsLead() throws Exception {
		// Twelve seeded comments plus the three already on the server make 15, so the first page
		// shows 10 and the footer spinner stays visible.
		for (int i = 1; i <= 12; i++) {
			post("/hkp/pinglun.jsp", "uuid", "other", "context", "Comment " + i, "fid", 0);
		}
		final TalkActivity talk = open(TalkActivity.class);
		final ExpandableListView list = talkList(talk, 10);
		assertEquals("Comment 12", text(list.getChildAt(0), R.id.talk_group_item_ctn));
		assertEquals(View.VISIBLE, talk.findViewById(R.id.load_progerss_1).getVisibility());
		// scrolled to the end, the next page comes in
		for (int i = 0; i < 10 && Backend.received("/hkp/json/pinglun.json").size() < 2; i++) {
			drag(list, 100, 400, 100, 50);
			idle(1000);
		}
		talkList(talk, 15);
		assertEquals(View.GONE, talk.findViewById(R.id.load_progerss_1).getVisibility());
		// all shown: reaching the end again asks for nothing more
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, 100, 400, 100, 50);
			idle(1000);
		}
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		Thread.sleep(500);
		idle(100);
		List<String> asked = Backend.received("/hkp/json/pinglun.json");
		assertEquals(2, asked.size());
		assertEquals(2, new JSONObject(asked.get(1)).getInt("currentPage"));

		// Tapping the title scrolls back to the first row.
		talk.findViewById(R.id.talk_title).performClick();
		idle(100);
		assertEquals(0, list.getFirstVisiblePosition());

		// An empty send only shows a toast; the 12 recorded posts are the seeded ones.
		talk.findViewById(R.id.talk_send).performClick();
		assertEquals("请先输入留言", ShadowToast.getTextOfLatestToast());
		assertEquals(12, Backend.received("/hkp/pinglun.jsp").size());

		talk.findViewById(R.id.talk2hotlist).performClick();
		assertEquals(HotListActivity.class.getName(), started());
		// Back from the board starts the lock screen and finishes it.
		TalkActivity again = open(TalkActivity.class);
		back(again);
		assertEquals(LockScreenActivity.class.getName(), started());
		assertTrue(again.isFinishing());
	}

	@Test
	public void weChatCallsBackToTheDeclaredEntryActivity() throws Exception {
		// The manifest must declare the entry activity under its own class name, and that class
		// must extend the share library's callback activity.
		assertEquals(WXEntryActivity.class.getName(), app.getPackageManager()
				.getActivityInfo(new ComponentName(app, WXEntryActivity.class), 0).name);
		assertTrue(WXCallbackActivity.class.isAssignableFrom(WXEntryActivity.class));
	}

	@Test
	public void aVoteJustAfterTheRefillCountsDownOnceAndGoingToTheBoardKeepsThePoints() throws Exception {
		HotListActivity hot = open(HotListActivity.class);
		View top = row(hotList(hot), R.id.hotlist_item_name, "Chen Mo");
		// A vote made right after the refill starts a new ten-second countdown: 2.5 s later the
		// label reads 10 - 2.5 = 7.5 s, shown as "00:07".
		long voted = SystemClock.uptimeMillis();
		top.findViewById(R.id.hotlist_item_ding_ib).performClick();
		idleUntil(voted + 9500);
		assertEquals(5, points(hot));
		top.findViewById(R.id.hotlist_item_ding_ib).performClick();
		idle(2500);
		assertEquals("00:07", text(hot, R.id.hotlist_time));
		// leaving for the board stops the countdown and stores the points
		hot.findViewById(R.id.hotlist2talk).performClick();
		assertEquals(TalkActivity.class.getName(), started());
		// After leaving, the label stays frozen at "00:07", and reopening shows the four stored
		// points.
		idle(2000);
		assertEquals("00:07", text(hot, R.id.hotlist_time));
		assertEquals(4, points(open(HotListActivity.class)));
	}

	@Test
	public void theNextPageIsAskedForOnceWhileItLoads() throws Exception {
		// Seeds 15 comments, so the list holds the first page of 10 and is scrolled to its end.
		for (int i = 1; i <= 12; i++) {
			post("/hkp/pinglun.jsp", "uuid", "other", "context", "Comment " + i, "fid", 0);
		}
		final TalkActivity talk = open(TalkActivity.class);
		final ExpandableListView list = talkList(talk, 10);
		list.setSelection(list.getCount() - 1);
		idle(100);
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		// the list comes to rest at its end twice before the page arrives
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() >= 15);
		Thread.sleep(500);
		idle(100);
		assertEquals(15, list.getExpandableListAdapter().getGroupCount());
		assertEquals(2, Backend.received("/hkp/json/pinglun.json").size());
	}
}
