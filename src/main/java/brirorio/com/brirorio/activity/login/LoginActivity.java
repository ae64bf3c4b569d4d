/*
 * Runs a login screen that uses a phone number and a verification code. onCreate binds the views,
 * reads the quit flag from the intent and sets up the header. One button asks the server to send a
 * code to the phone in et1, another sends the phone and code to log in, and the protocol text
 * opens the user agreement page. A login response with code 1 is stored in both AppManager and
 * CacheSettings, an EntryHeader event is posted, the chat SDK logs in and the screen finishes.
 * quitOnBack links the launch helper, the Back handler and the chat login.
 */
package brirorio.com.brirorio.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.greenrobot.eventbus.EventBus;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.activity.CustomWebViewActivty;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.net.ApiConfig;
import brirorio.com.brirorio.sdk.ChatHelper;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.data.UserDataManager;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.model.entry.EntryFooter;
import brirorio.com.brirorio.model.entry.EntryHeader;
import brirorio.com.brirorio.model.response.BaseResponse;
import brirorio.com.brirorio.model.response.UserInfo;
import brirorio.com.brirorio.util2.ClickThrottle;
import brirorio.com.brirorio.util2.ErrorHandler;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;
import brirorio.com.brirorio.util.cache.CacheSettings;

public class LoginActivity extends BaseActivity {

    /**
     * Set from the "extra_quit" intent extra. When true, leaving by Back posts an EntryFooter
     * event, and the value is also passed to ChatHelper.login after a successful login.
     */
    private boolean quitOnBack = false;

    /**
     * Holds the phone number. Its text is sent both when requesting a code and when logging in.
     */
    @Bind(R.id.et1)
    EditText et1;

    /**
     * Clicking this requests a verification code, as routed in onClick.
     */
    @Bind(R.id.btn_config)
    Button btnConfig;

    /**
     * Holds the verification code. It must be non-empty before login sends anything.
     */
    @Bind(R.id.et2)
    EditText et2;

    @Bind(R.id.btn_login)
    Button btnLogin;

    @Bind(R.id.iv_tick)
    ImageView ivTick;
    @Bind(R.id.protocol)
    TextView protocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, or the layout's views would not exist
        // to be looked up.
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Reads the flag before anything consults quitOnBack.
        readQuitExtra();
        initHeader();
    }

    @Override
    public void onBackPressed() {
        // This is only true when the activity was started through startWithQuit(context, true).
        // startNewTask puts no extra, so the flag stays false there.
        if(quitOnBack) {
            EventBus.getDefault().post(new EntryFooter());
        }
        super.onBackPressed();
    }

    private void readQuitExtra() {
        if(getIntent() != null) {
            // getBooleanExtra returns the default false when the extra is missing.
            quitOnBack = getIntent().getBooleanExtra("extra_quit", false);
        }
    }

    /**
     * With quit true, CLEAR_TOP removes activities above an existing LoginActivity in the task.
     * SINGLE_TOP lets an instance already on top receive the intent instead of a new one being
     * created. A reused instance does not rerun onCreate, so its quitOnBack stays as first read.
     */
    public static void startWithQuit(Context context, boolean quit) {
        Intent intent = new Intent(context, LoginActivity.class);
        if(quit) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_quit", quit);
        context.startActivity(intent);
    }

    public static void startNewTask(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start this screen. No extra is put, so quitOnBack
        // stays false.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @OnClick({R.id.btn_config, R.id.btn_login, R.id.protocol})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_config:
                requestVerifyCode();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.protocol:
                // The page address is the API base URL followed by the agreement path held by
                // GoodsDataManager, shown with a fixed title.
                CustomWebViewActivty.start(this, ApiConfig.getBaseUrl() + GoodsDataManager.getInstance().agreeUrl, "用户协议");
                break;
        }
    }

    //请求验证码
    private void requestVerifyCode() {
        // Only emptiness is checked: null or zero-length text is rejected, and any other text is
        // sent as the phone number.
        if(TextUtils.isEmpty(et1.getText())) {
            ToastUtil.showCustomToastText(this, "手机号不能为空");
            return ;
        }
        String phone = et1.getText().toString();
        UserDataManager.getInstance().sendLoginCode(new RequestCallback(){

            @Override
            public void onResponse(String tag, int code, Object o) {
                switch (code) {
                    // Only code 200 with a parsable body shows a toast: the success toast for code 1,
                    // the server's msg otherwise; other codes produce no message.
                    case 200:
                        // The payload is cast to String, so the callback must deliver the raw JSON
                        // text.
                        BaseResponse result = GsonUtil.getInstance().fromJson((String) o, BaseResponse.class);
                        if(result != null) {
                            ToastUtil.showCustomToastText(LoginActivity.this, result.code == 1 ? "验证码发送成功！" : result.msg);
                        }
                        break;
                }
            }

            @Override
            public void onFailure(String tag, int code, Object o) {
                // ErrorHandler receives the failure code and payload and decides what the user
                // sees.
                ErrorHandler.handleErrorCode(LoginActivity.this, code, o);
            }
        }, phone);
    }

    //登录请求
    private void login() {
        // When ClickThrottle reports a rapid repeat click, the whole login is skipped and no
        // message is shown.
        if(!ClickThrottle.isFastClick()) {
            if(TextUtils.isEmpty(et1.getText())) {
                ToastUtil.showCustomToastText(this, "手机号不能为空");
                return ;
            }
            if(TextUtils.isEmpty(et2.getText())) {
                ToastUtil.showCustomToastText(this, "验证码不能为空");
                return ;
            }
            // Both fields are read at the moment of sending. A failed validation above returns
            // before any request is made.
            UserDataManager.getInstance().login(new RequestCallback() {
                @Override
                public void onResponse(String tag, int code, Object o) {
                    // Whatever reaches onResponse is parsed as UserInfo regardless of its code; a null
                    // parse shows nothing.
                    UserInfo info = GsonUtil.getInstance().fromJson((String) o, UserInfo.class);
                    if(info != null) {
                        if(info.code == 1) {
                            // The raw response and its fields go to both AppManager and
                            // CacheSettings. Any change to what is stored must be made in both
                            // places.
                            CacheSettings.getInstance(LoginActivity.this).saveLoginResponse((String) o);
                            AppManager.getInstance().setUserInfo(info);
                            AppManager.getInstance().setLoginTime(info.login_time);
                            AppManager.getInstance().setUserToken(info.user_token);
                            CacheSettings.getInstance(LoginActivity.this).setUid(info.uid);
                            CacheSettings.getInstance(LoginActivity.this).setLoginTime(info.login_time);
                            CacheSettings.getInstance(LoginActivity.this).setUserToken(info.user_token);
                            CacheSettings.getInstance(LoginActivity.this).setNickname(info.user_nicename);
                            CacheSettings.getInstance(LoginActivity.this).setAvatar(info.avatar);
                            CacheSettings.getInstance(LoginActivity.this).setUserLogin(info.user_login);
                            // This is posted only after the user data is stored, so a subscriber
                            // reading AppManager sees the new login.
                            EventBus.getDefault().post(new EntryHeader());
                            // The quit flag from the launching intent is passed through to the
                            // chat login.
                            ChatHelper.getInstance().login(info.uid, quitOnBack);
                            // The screen only finishes on code 1. Any other code keeps it open and
                            // shows the server's msg.
                            LoginActivity.this.finish();
                        } else {
                            ToastUtil.showCustomToastText(LoginActivity.this, info.msg);
                        }
                    }

                }

                @Override
                public void onFailure(String tag, int code, Object o) {
                    if (ErrorHandler.handleErrorCode(LoginActivity.this, code, o)) return;
                }
            }, et1.getText().toString(), et2.getText().toString());
        }
    }

}
