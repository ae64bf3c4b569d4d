/*
 * Settings screen. It has a message-alert switch stored in CacheSettings, shows the database cache
 * size and can clear it, opens the feedback screen, and logs out. The feedback row, the clear row
 * and the exit button share clickListener, which dispatches by view id. Logout needs a confirming
 * tap in a dialog. A code-1 server reply then clears all caches, opens the login screen and
 * finishes this one.
 */
package brirorio.com.brirorio.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.activity.login.LoginActivity;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.data.UserDataManager;
import brirorio.com.brirorio.model.response.BaseResponse;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;
import brirorio.com.brirorio.util.cleanup.CacheCleaner;
import brirorio.com.brirorio.util.cache.CacheSettings;
import brirorio.com.brirorio.util.cache.DatabaseCache;
import brirorio.com.brirorio.util.view.DialogHelper;
import brirorio.com.brirorio.util.view.SlideSwitchView;

public class UserSettingActivity extends BaseActivity {
    TextView feedbackText;
    TextView cacheSizeText;
    Button exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_setting);

        initViews();

        // Must follow initViews, since it writes into cacheSizeText.
        initSettings();
    }

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, UserSettingActivity.class);
        ctx.startActivity(intent);
    }


    private void initViews() {
        feedbackText = findViewById(R.id.tv_feedback);
        // clickListener is a field initializer, so it is already assigned when the constructor
        // finishes and is non-null here.
        feedbackText.setOnClickListener(clickListener);

        exitButton = findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(clickListener);

        findViewById(R.id.rl_clear).setOnClickListener(clickListener);

        cacheSizeText = findViewById(R.id.clear_cache_tv);
    }

    private void initSettings() {
        initHeader();

        setTitleText("设置");

        SlideSwitchView mSlideSwitchView = findViewById(R.id.switchview_bind);

        // The switch starts from the stored flag, and each slide writes the new state back at once
        // with no separate save step.
        if (CacheSettings.getInstance(this).isMessageAlertOn()) {
            mSlideSwitchView.setState(true);
        } else {
            mSlideSwitchView.setState(false);
        }

        mSlideSwitchView.setSlideListener(new SlideSwitchView.SlideListener() {
            @Override
            public void onSwitchOn() {
                CacheSettings.getInstance(UserSettingActivity.this).setMessageAlertOn(true);
            }

            @Override
            public void onSwitchOff() {
                CacheSettings.getInstance(UserSettingActivity.this).setMessageAlertOn(false);
            }
        });


        // Any exception while reading the size shows "0.00M" instead.
        try {
            cacheSizeText.setText(DatabaseCache.getDatabaseCacheSize(this));
        } catch (Exception e) {
            cacheSizeText.setText("0.00M");
        }
    }

    private void logout () {
        UserDataManager.getInstance().logout(new RequestCallback() {
            @Override
            public void onResponse(String tag, int code, Object data) {
                BaseResponse response = GsonUtil.getInstance().fromJson((String) data, BaseResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        // Caches are cleared before the login screen starts, and this screen
                        // finishes last.
                        CacheCleaner.clearAllCaches(UserSettingActivity.this);

                        LoginActivity.startWithQuit(UserSettingActivity.this, true);

                        finish();
                    } else {
                        ToastUtil.showCustomToastText(UserSettingActivity.this, response.msg);

                    }
                }
            }

            // A network failure does nothing, so the user stays on this screen and still logged
            // in.
            @Override
            public void onFailure(String error, int code, Object data) {
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_clear:
                    // Clearing runs on a new background thread. The label and toast below are
                    // updated right away, without waiting for that thread to finish.
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    DatabaseCache.clearDatabaseCacheForApp();
                                }
                            }
                    ).start();
                    cacheSizeText.setText("0.00M");

                    ToastUtil.showCustomToastText(UserSettingActivity.this, "已清除缓存");
                    break;
                case R.id.btn_exit:
                    // logout runs only from onNegative; onPositive does nothing.
                    DialogHelper.DialogActionListener dialogActionListener = new DialogHelper.DialogActionListener() {
                        @Override
                        public void onPositive() {

                        }

                        @Override
                        public void onNegative() {
                            logout();
                        }
                    };

                    DialogHelper.createDialog(UserSettingActivity.this, "提示", "是否退出登录", "确定", "取消", true, dialogActionListener).show();
                    break;
                case R.id.tv_feedback:
                    // Opens feedback on top of this screen without finishing it.
                    UserFeedbackActivity.start(UserSettingActivity.this);
                    break;
                default:
                    break;
            }
        }
    };
}
