/*
 * Stand-in for the umeng social share SDK's share service: no real sharing. setShareMedia keeps
 * the latest content for each platform; openShare records what it had when the share panel
 * would have opened.
 */
package com.umeng.socialize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;

import com.umeng.socialize.media.ShareContent;

public class ShareController {

	private final Map<Class<?>, ShareContent> media = new LinkedHashMap<Class<?>, ShareContent>();
	private List<ShareContent> opened;

	public void setShareMedia(ShareContent content) {
		media.put(content.getClass(), content);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		opened = new ArrayList<ShareContent>(media.values());
	}

	/** The latest content set for one platform, or null. */
	public <T extends ShareContent> T getShareMedia(Class<T> type) {
		return type.cast(media.get(type));
	}

	/** The contents the last openShare had, one per platform; null if openShare was never called. */
	public List<ShareContent> getOpenedShare() {
		return opened;
	}
}
