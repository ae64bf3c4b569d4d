package brirorio.com.brirorio.util.cleanup;

import android.content.Context;

import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.model.response.UserInfo;
import brirorio.com.brirorio.util.cache.CacheSettings;

public class CacheCleaner {

	/**
	 * Clears user id, user token, login time and user info in memory, then blanks the stored
	 * values. Area code, city, province and both flags are kept. Values become empty strings
	 * rather than being removed, so getCachedUserId then returns "" instead of "0".
	 */
	public static void clearAllCaches(Context context) {
		AppManager.getInstance().setUserId("");
		AppManager.getInstance().setUserToken("");
		AppManager.getInstance().setLoginTime("");
		AppManager.getInstance().setUserInfo((UserInfo) null);
		
		CacheSettings.getInstance(context).setCachedUserId("");
		CacheSettings.getInstance(context).setCachedLoginTime("");
		CacheSettings.getInstance(context).setCachedUserToken("");	
		CacheSettings.getInstance(context).setCachedUserInfoJson("");
		
		CacheSettings.getInstance(context).setCachedNickname("");
		CacheSettings.getInstance(context).setCachedAvatar("");
		CacheSettings.getInstance(context).setCachedUserLogin("");
		
		CacheSettings.getInstance(context).setCacheValue51("");
		
		CacheSettings.getInstance(context).setCacheValue22("");
		CacheSettings.getInstance(context).setCacheValue20("");
		CacheSettings.getInstance(context).setCacheValue21("");
	}
}
