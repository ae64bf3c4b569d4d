/*
 * Keeps the app's per-user and location settings in one process-wide instance backed by a
 * PrefsStore that uses the default preferences name. Each value lives under its own fixed key.
 * Setters write and commit at once, and getters read back with a default when the key is absent.
 * The later methods are thin aliases over the CACHE-keyed accessors, so both names reach the same
 * stored value.
 */
package brirorio.com.brirorio.util.cache;

import android.content.Context;

public class CacheSettings {
	/**
	 * Holds the single instance; it stays null until the first getInstance call.
	 */
	private static CacheSettings instance = null;
	private Context mContext = null;
	
	/**
	 * Field initializers run before this body, so prefs is null here and a store is always built,
	 * on the application context rather than the caller's.
	 */
	private CacheSettings(Context context) {
		if (prefs == null) {
	    	prefs = new PrefsStore(context.getApplicationContext(),null);
		}
	}
	
	/**
	 * The instance is built on the first call from that call's context; later calls return the
	 * same instance and ignore their argument.
	 */
	public static CacheSettings getInstance(Context context) {
		if (instance==null) {
			instance = new CacheSettings(context);
		}
		return instance;
	}
	
	private PrefsStore prefs = null; 
	
	/**
	 * Preference keys. Each accessor pair below reads and writes exactly one of them; for example,
	 * setCachedLoginTime and getLoginTime both use CACHE02.
	 */
	private final String CACHE00 = "CACHE00";
	private final String CACHE01 = "CACHE01";
	private final String CACHE02 = "CACHE02";
	private final String CACHE03 = "CACHE03";
	private final String CACHE11 = "CACHE11";
	private final String CACHE20 = "CACHE20";
	private final String CACHE21 = "CACHE21";
	private final String CACHE22 = "CACHE22";
	
	private final String CACHE51 = "CACHE51";
	private final String CACHE52 = "CACHE52";
	private final String CACHE53 = "CACHE53";
	private final String CACHE54 = "CACHE54";
	
	private final String CACHE60 = "CACHE60";
	private final String CACHE61 = "CACHE61";
	private final String CACHE62 = "CACHE62";
	private final String CACHE63 = "CACHE63";
	
	public void setFirstRun(boolean firstRun)
	{
		prefs.setBoolean(CACHE01,firstRun);
	}
	/**
	 * Defaults to true when the flag has never been written, so a fresh install reports a first
	 * run until setFirstRun(false) is called.
	 */
	public boolean isFirstRun()
	{
		return prefs.getBoolean(CACHE01, true);
	}
	
	
	public void setCachedLoginTime(String value)
	{
		prefs.setString(CACHE02,value);
	}
	
	
	public void setCachedUserId(String value)
	{
		prefs.setString(CACHE00,value);
	}
	
	/**
	 * Returns "0" only while the key has never been written; a stored empty string is returned as
	 * is.
	 */
	public String getCachedUserId()
	{
		return prefs.getString(CACHE00,"0");
	}
	
	
	
	public void setCachedUserToken(String value)
	{
		prefs.setString(CACHE03,value);
	}
	
	
	

	

	public void setCachedUserInfoJson(String value)
	{
		prefs.setString(CACHE11,value);
	}
	

	public void setCacheValue20(String value)
	{
		prefs.setString(CACHE20,value);
	}
	public void setCacheValue21(String value)
	{
		prefs.setString(CACHE21,value);
	}
	public String getCacheValue21()
	{
		return prefs.getString(CACHE21,"");	
	}
	public void setCacheValue22(String value)
	{
		prefs.setString(CACHE22,value);
	}
	public String getCacheValue22()
	{
		return prefs.getString(CACHE22,"");	
	}
	
	
	public String getCacheValue51()
	{
		return prefs.getString(CACHE51,"");	
	}
	public void setCacheValue51(String value)
	{
		prefs.setString(CACHE51,value);
	}
	
	
	/**
	 * Area code, city and province fall back to fixed defaults until a value is stored.
	 */
	public String getAreaCode() {
		return prefs.getString(CACHE52, "330001");
	}
	public void setAreaCode(String areaCode) {
		prefs.setString(CACHE52, areaCode);
	}
	
	
	public String getCity()
	{
		return prefs.getString(CACHE53,"杭州");	
	}
	public void setCity(String value)
	{
		prefs.setString(CACHE53,value);
	}
	
	
	public String getProvince()
	{
		return prefs.getString(CACHE54,"浙江");	
	}
	public void setProvince(String value)
	{
		prefs.setString(CACHE54,value);
	}
	
	
	public void setCachedNickname(String value)
	{
		prefs.setString(CACHE60,value);
	}
	public String getCachedNickname()
	{
		return prefs.getString(CACHE60,"");	
	}
	
	
	public void setCachedAvatar(String value)
	{
		prefs.setString(CACHE61,value);
	}
	
	public String getCachedAvatar()
	{
		return prefs.getString(CACHE61,"");	
	}
	
	public void setCachedUserLogin(String value)
	{
		prefs.setString(CACHE62,value);
	}
	public String getCachedUserLogin()
	{
		return prefs.getString(CACHE62,"");	
	}
	
	
	
	public void setMessageAlertOn(boolean on)
	{
		prefs.setBoolean(CACHE63,on);
	}
	
	
	
    /**
     * Alerts count as on until setMessageAlertOn(false) is stored.
     */
    public boolean isMessageAlertOn()
    {
	   return prefs.getBoolean(CACHE63, true);
    }
	

	/**
	 * The session, as LoginActivity stores it: uid, login time and user token (both sign
	 * requests), the whole login reply, nickname, avatar and login name. All of them are blanked
	 * by CacheCleaner on logout.
	 */
	public void setUid(String uid) {
		setCachedUserId(uid);
	}

	public String getUserId() {
		return getCachedUserId();
	}

	public void setLoginTime(String loginTime) {
		setCachedLoginTime(loginTime);
	}

	/**
	 * Reads CACHE02 directly, the key that setCachedLoginTime writes; there is no
	 * getCachedLoginTime.
	 */
	public String getLoginTime() {
		return prefs.getString(CACHE02, "");
	}

	public void setUserToken(String token) {
		setCachedUserToken(token);
	}

	/**
	 * Reads CACHE03, the key that setCachedUserToken writes, and returns empty when nothing is
	 * stored.
	 */
	public String getUserToken() {
		return prefs.getString(CACHE03, "");
	}

	public void saveLoginResponse(String json) {
		setCachedUserInfoJson(json);
	}

	public String getUserInfoJson() {
		return prefs.getString(CACHE11, "");
	}

	/**
	 * The nickname; chat messages carry it as the sender's name.
	 */
	public void setNickname(String nickname) {
		setCachedNickname(nickname);
	}

	public String getNickname() {
		return getCachedNickname();
	}

	/**
	 * The avatar URL; chat messages carry it as the sender's photo.
	 */
	public void setAvatar(String avatar) {
		setCachedAvatar(avatar);
	}

	public String getAvatar() {
		return getCachedAvatar();
	}

	/**
	 * The login name, the sender's name when there is no nickname.
	 */
	public void setUserLogin(String userLogin) {
		setCachedUserLogin(userLogin);
	}

	public String getUserLogin() {
		return getCachedUserLogin();
	}
}
