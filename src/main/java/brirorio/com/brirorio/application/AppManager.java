package brirorio.com.brirorio.application;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import brirorio.com.brirorio.env.AppEnvironment;
import brirorio.com.brirorio.env.EnvType;
import brirorio.com.brirorio.util.Logger;
import brirorio.com.brirorio.goods.GoodsCategory;
import brirorio.com.brirorio.goods.GoodsSubCategory;
import brirorio.com.brirorio.region.CityModel;
import brirorio.com.brirorio.model.response.UserInfo;
import brirorio.com.brirorio.sdk.AlibabaHelper;
import brirorio.com.brirorio.sdk.ChatHelper;
import brirorio.com.brirorio.sdk.ShareHelper;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util.cache.CacheSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder for session and user values; each getter falls back to CacheSettings
 * when its field is empty.
 */
public class AppManager {
    private static AppManager instance;
    private Context context;
    private String userId;
    private String loginTime;
    private List<GoodsCategory> categories;
    private List<GoodsSubCategory> necklaces;
    /**
     * Starts empty, never null; callers get the live list, not a copy.
     */
    private List<CityModel> allCities = new ArrayList<>();
    private String nickname;
    private String avatar;

    private String userToken;

    public List<CityModel> getAllCities() {
        return allCities;
    }

    public void setCategories(List<GoodsCategory> categories) {
        this.categories = categories;
    }

    public void setNecklaces(List<GoodsSubCategory> necklaces) {
        this.necklaces = necklaces;
    }

    private UserInfo userInfo;

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public UserInfo getUserInfo() {
        // Reloads from cached JSON while the field is null, so a cache that yields null is parsed
        // again on every call.
        if (userInfo == null)
            userInfo = GsonUtil.getInstance().fromJson(CacheSettings.getInstance(context).getUserInfoJson(), UserInfo.class);
        return userInfo;
    }

    public String getLoginTime() {
        // An in-memory value, once set, wins over the cached one.
        if (TextUtils.isEmpty(loginTime)) {
            loginTime = CacheSettings.getInstance(context).getLoginTime();
        }
        return loginTime;
    }

    public void setUserInfo(UserInfo info) {
        this.userInfo = info;
    }

    public Context getContext() {
        return context;
    }

    public String getUserId() {
        // The string "0" counts as no user, so it is replaced by the cached id.
        if (TextUtils.isEmpty(userId) || "0".equals(userId)){
            userId = CacheSettings.getInstance(context).getUserId();
        }
        return userId;
    }

    /**
     * The nickname and the avatar below are read afresh each time: after a logout and another
     * login, or a new avatar, the stored values are the current user's.
     */
    public String getNickname() {
        nickname = CacheSettings.getInstance(context).getNickname();
        // The login name, used only when no nickname is stored.
        if (TextUtils.isEmpty(nickname)) {
            nickname = CacheSettings.getInstance(context).getUserLogin();
        }
        return nickname;
    }

    public String getAvatar() {
        avatar = CacheSettings.getInstance(context).getAvatar();
        return avatar;
    }

    /**
     * Unlike the other values, the chat peer's id has no cache fallback and is null until set.
     */
    public String getChatPeerId() {
        return chatPeerId;
    }

    public void setChatPeerId(String chatPeerId) {
        this.chatPeerId = chatPeerId;
    }

    //uid of the user whose chat screen is open
    private String chatPeerId;

    public String getUserToken() {
        if (TextUtils.isEmpty(userToken))
            userToken = CacheSettings.getInstance(context).getUserToken();
        return userToken;
    }

    /**
     * Setters change memory only; the cached copies stay as they were.
     */
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Created lazily on first call.
     */
    public static AppManager getInstance() {
        if (instance == null)
            instance = new AppManager();
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Stored first because later SDK setup and every cache-backed getter depend on it.
        this.context = context;
        // The app's data folder; DatabaseCache measures and clears its databases.
        AppConstants.dataDir = context.getApplicationInfo().dataDir;
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        com.amap.api.location.AMapLocationClient.setApiKey("YOUR_AMAP_API_KEY");
        // TEST and PRE_REL both take the first branch; only REL gets the second setup.
        if (AppEnvironment.current != EnvType.REL)
            Logger.configure(true, true, 4);
        else {
            Logger.configure(false, false, 5);
        }
        AlibabaHelper.init(context);
        ChatHelper.getInstance().init(context);
        ShareHelper.getInstance().init(context);
    }

    public void trimCache() {
    }
}
