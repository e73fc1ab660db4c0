/*
 * Turns server JSON strings into entity lists. Every parser returns null for empty input or on any
 * parse error, such as a missing key or a wrong type. Otherwise it returns a list in array order,
 * so callers must treat null as failure and an empty list as a valid empty result. getParseImg
 * also marks images already stored in the wallpaper table. getTalk also sets
 * TalkActivity.TALKCOUNT, and getFeedback adds a fixed welcome entry at the front.
 */
package com.quaterex.starlock.utils;

import android.text.TextUtils;

import com.quaterex.starlock.activity.TalkActivity;
import com.quaterex.starlock.db.WppDao;
import com.quaterex.starlock.entity.Feedback;
import com.quaterex.starlock.entity.HotList;
import com.quaterex.starlock.entity.LoadImg;
import com.quaterex.starlock.entity.Person;
import com.quaterex.starlock.entity.Talk;
import com.quaterex.starlock.entity.Wallpaper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * p 1 reads "person1" with ismore, p 2 reads "person2" with up, and any other p returns null;
	 * fields the chosen array lacks are filled with empty strings.
	 */
	public static ArrayList<Person> getParsePerson(String jsonString, int p) {
		ArrayList<Person> list = new ArrayList<Person>();
		try {
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject jso1 = new JSONObject(jsonString);
				JSONObject jsoPerson = jso1.getJSONObject("person");
				if (p == 1) {
					JSONArray jso2 = jsoPerson.getJSONArray("person1");
					for (int i = 0; i < jso2.length(); i++) {
						JSONObject jb = jso2.getJSONObject(i);
						String name = jb.getString("name");
						Person mPerson = new Person(jb.getString("id"),name, jb.getString("ismore"),"", jb.getString("szm"),
								jb.getString("sinaname"),"","");
						list.add(mPerson);
					}
				} else if (p == 2) {
					JSONArray jso2 = jsoPerson.getJSONArray("person2");
					for (int i = 0; i < jso2.length(); i++) {
						JSONObject jb = jso2.getJSONObject(i);
						String name = jb.getString("name");
						Person mPerson = new Person(jb.getString("id"),name, "", jb.getString("up"),
								jb.getString("szm"), jb.getString("sinaname"),"","");
						list.add(mPerson);
					}
				} else {
					list = null;
				}
			} else {
				list = null;
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
	/**
	 * Reads "person1" like getParsePerson with p 1, but also fills icon and jianjie for the
	 * recommendation rows.
	 */
	public static ArrayList<Person> getParsePersonTuijian(String jsonString) {
		ArrayList<Person> list = new ArrayList<Person>();
		try {
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject jso1 = new JSONObject(jsonString);
				JSONObject jsoPerson = jso1.getJSONObject("person");
				JSONArray jso2 = jsoPerson.getJSONArray("person1");
					for (int i = 0; i < jso2.length(); i++) {
						JSONObject jb = jso2.getJSONObject(i);
						String name = jb.getString("name");
						Person mPerson = new Person(jb.getString("id"),name, jb.getString("ismore"),"", jb.getString("szm"),
								jb.getString("sinaname"),jb.getString("icon"),jb.getString("jianjie"));
						list.add(mPerson);
					}
			} else {
				list = null;
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * Queries the wallpaper table once, before parsing; each image counts as downloaded when the
	 * value MD5Util.enlode gives for its h_img equals a stored imgname.
	 */
	public static ArrayList<LoadImg> getParseImg(String jsonString, WppDao mDao) {
		ArrayList<LoadImg> list = new ArrayList<LoadImg>();
		try {
			if (!TextUtils.isEmpty(jsonString)) {
				ArrayList<Wallpaper> listDb = mDao.query(false);
				JSONObject jso = new JSONObject(jsonString);
				JSONArray jso2 = jso.getJSONArray("img");
				for (int i = 0; i < jso2.length(); i++) {
					JSONObject jb = jso2.getJSONObject(i);
					String h_img = jb.getString("h_img");
					LoadImg mLoadImg = new LoadImg(jb.getString("id"),
							jb.getString("l_img"), h_img , isDown(listDb, MD5Util.enlode(h_img)));
					list.add(mLoadImg);
				}
			} else {
				list = null;
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
	
	/**
	 * Linear scan with exact string equality; a null table list means nothing counts as
	 * downloaded.
	 */
	private static boolean isDown(ArrayList<Wallpaper> listDb, String imgName){
		if(listDb!=null){
			for (int j = 0; j < listDb.size(); j++) {
				if (listDb.get(j).getImgname().equals(imgName)) {
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}

	/**
	 * Builds one HotList per element of the "mx" array.
	 */
	public static ArrayList<HotList> getHotList(String jsonString) {
		ArrayList<HotList> list = new ArrayList<HotList>();
		try {
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject json = new JSONObject(jsonString);
				JSONArray ja = json.getJSONArray("mx");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jb = ja.getJSONObject(i);
					HotList mHList = new HotList(jb.getString("ding"), jb.getString("id"),
							jb.getString("icon"), jb.getString("level"), 
							jb.getString("datecai"), jb.getString("name"), 
							jb.getString("dateding"), jb.getString("cai"));
					list.add(mHList);
				}
			}else{
				list = null;
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
	
	/**
	 * Returns a map with one entry whose key is the top-level comment list and whose value holds
	 * the reply lists, aligned by index: the value's element i holds the replies to the key's
	 * element i.
	 */
	public static HashMap<ArrayList<Talk>,ArrayList<ArrayList<Talk>>> getTalk(String jsonString) {
		HashMap<ArrayList<Talk>,ArrayList<ArrayList<Talk>>> map = new HashMap<ArrayList<Talk>,ArrayList<ArrayList<Talk>>>();
		ArrayList<Talk> mainList = new ArrayList<Talk>();
		ArrayList<ArrayList<Talk>> subList = new ArrayList<ArrayList<Talk>>();
		try {
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject json = new JSONObject(jsonString);
				JSONObject plCtn = json.getJSONObject("pinglun");
				// Set before the comments are parsed, so it changes even when a later error makes
				// the method return null.
				TalkActivity.TALKCOUNT = plCtn.getInt("pinglun_count");
				JSONArray ja = plCtn.getJSONArray("pinglun1");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jb = ja.getJSONObject(i);
					Talk talk = new Talk(jb.getInt("id"), jb.getString("username"), 
							jb.getInt("sex"), jb.getInt("count"), jb.getString("context"), 
							jb.getInt("zan"), jb.getString("date"));
					mainList.add(talk);
					// Read as a string first; an empty value means no replies and adds an empty
					// list, which keeps every comment paired with a reply list.
					String str = jb.getString("list2");
					ArrayList<Talk> list = new ArrayList<Talk>();
					if(!TextUtils.isEmpty(str)){
						JSONArray ja2 = jb.getJSONArray("list2");
						for (int j = 0; j < ja2.length(); j++) {
							JSONObject jb2 = ja2.getJSONObject(j);
							// Replies carry no count or zan of their own, so both are set to 0.
							Talk talk2 = new Talk(jb2.getInt("id"), jb2.getString("username"), 
									jb2.getInt("sex"), 0, jb2.getString("context"), 
									0, jb2.getString("date"));
							list.add(talk2);
						}
					}
					subList.add(list);
				}
				map.put(mainList, subList);
			}else{
				map = null;
			}
		} catch (Exception e) {
			map = null;
		}
		return map;
	}
	
	public static ArrayList<Feedback> getFeedback(String jsonString) {
		ArrayList<Feedback> list = new ArrayList<Feedback>();
		try {
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject json = new JSONObject(jsonString);
				JSONArray jso = json.getJSONArray("fankui");
				// A fixed welcome entry always comes first, so a successful result has fankui
				// length plus one elements.
				Feedback mFeedback = new Feedback("感谢加入Superidol（超级偶像家族），如果您对我们的产品有任何疑问，欢迎在这里反馈，必要问题，我们也会在这里答复。","");
				list.add(mFeedback);
				for (int i = 0; i < jso.length(); i++) {
					JSONObject jb = jso.getJSONObject(i);
					// Answer (DA) is passed first and question (WEN) second, matching the welcome
					// entry's order.
					Feedback mFeedback1 = new Feedback(jb.getString(Feedback.DA), jb.getString(Feedback.WEN));
					list.add(mFeedback1);
				}
			}else{
				list = null;
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
}
