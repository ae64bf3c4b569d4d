package brirorio.com.brirorio.util.cleanup;

import android.content.Context;

import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.model.response.UserInfo;
import brirorio.com.brirorio.util.cache.CacheSettings;

public class CacheCleaner {

	/**
	 * Clears user id, user token, login time and user info in memory, then blanks the stored
	 * values. Area code, city, province and both flags are kept. Values become empty strings
	 * rather than being removed, so getCacheValue00 then returns "" instead of "0".
	 */
	public static void clearAllCaches(Context context) {
		AppManager.getInstance().setUserId("");
		AppManager.getInstance().setUserToken("");
		AppManager.getInstance().setLoginTime("");
		AppManager.getInstance().setUserInfo((UserInfo) null);
		
		CacheSettings.getInstance(context).setCacheValue00("");
		CacheSettings.getInstance(context).setCacheValue02("");
		CacheSettings.getInstance(context).setCacheValue03("");	
		CacheSettings.getInstance(context).setCacheValue11("");
		
		CacheSettings.getInstance(context).setCacheValue60("");
		CacheSettings.getInstance(context).setCacheValue61("");
		CacheSettings.getInstance(context).setCacheValue62("");
		
		CacheSettings.getInstance(context).setCacheValue51("");
		
		CacheSettings.getInstance(context).setCacheValue22("");
		CacheSettings.getInstance(context).setCacheValue20("");
		CacheSettings.getInstance(context).setCacheValue21("");
	}
}
