package com.quaterex.starlock.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quaterex.starlock.AppState;
import com.quaterex.starlock.Backend;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.entity.Txt;
import com.quaterex.starlock.utils.CheckVersion;
import com.quaterex.starlock.utils.DialogHint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own calls against the backend stand-in, through the real Apache HttpClient. */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {

	@Before
	public void setUp() throws Exception {
		AppState.fresh();
	}

	@Test
	public void registrationIsPostedAsTheJsonFieldAndAnswered() throws Exception {
		JSONObject json = new JSONObject().put("uuid", "u-1").put("uuid_old", "");
		assertEquals("1", MobInfoManagement.submitJSONData(json, "http://api.lockapp.example/hkp/newuserreg.jsp"));
		assertEquals("u-1", new JSONObject(Backend.received("/hkp/newuserreg.jsp").get(0)).getString("uuid"));
	}

	@Test
	public void anUnreachableBackendGivesNull() {
		Backend.stop();
		try {
			assertNull(MobInfoManagement.submitJSONData(new JSONObject(), "http://www.starlock.example/hkp/json/starupdate.json"));
		} finally {
			Backend.fresh();
		}
	}

	@Test
	public void aNewerVersionPostsTheUpgradeMessage() {
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
		CheckVersion.getCheckVersion(RuntimeEnvironment.getApplication(), handler);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(CheckVersion.MESSAGE_UPGRADE, got.get(0).what);
		assertTrue(((String) got.get(0).obj).endsWith(".apk"));
	}

	@Test
	public void theServedHintHasTheNicknamePutIn() throws Exception {
		UILApplication.cfg.storeShareDataWithCommit("xid", "1");
		UILApplication.cfg.storeShareDataWithCommit("nickname", "Mia");
		DialogHint.start(RuntimeEnvironment.getApplication());
		AppState.awaitLoaders();
		Txt txt = DialogHint.getTxtCtn(RuntimeEnvironment.getApplication());
		assertEquals("Good morning, Mia!", txt.getTxt());
		assertEquals("111", txt.getId());
	}

	@Test
	public void postedFeedbackIsListedForThatDevice() throws Exception {
		JSONObject json = new JSONObject().put("uuid", "u-2").put("context", "More wallpapers please");
		assertEquals("1", MobInfoManagement.submitJSONData(json, "http://www.lockapp.example:8088/yhfk_log.jsp"));
		String list = MobInfoManagement.submitJSONData(new JSONObject().put("uuid", "u-2"),
				"http://www.lockapp.example/hkp/json/yhfk.json");
		assertEquals("More wallpapers please", new JSONObject(list).getJSONArray("fankui").getJSONObject(0).getString("wen"));
	}
}
