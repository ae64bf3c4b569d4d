/*
 * The "my" tab. It shows the logged-in user's name and avatar, or a login prompt, and routes every
 * row tap to a screen once the user is logged in. An avatar is picked by camera or gallery,
 * uploaded through AlibabaHelper's media service, and its URL is sent with UserDataManager.
 * EventBus events drive every refresh: EntryHeader and EntryFooter redraw from AppManager, while
 * EntryDivider refetches the user detail, stores it in AppManager and CacheSettings, then redraws.
 * The subscription starts in loadData and ends in onDestroyView.
 */
package brirorio.com.brirorio.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.StringUtils;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.PickImageActivity;
import brirorio.com.brirorio.activity.login.LoginActivity;
import brirorio.com.brirorio.activity.my.GoodsPraiseSituatioActivity;
import brirorio.com.brirorio.activity.my.GoodsSaleSituationActivity;
import brirorio.com.brirorio.activity.my.UserNoticeActiviy;
import brirorio.com.brirorio.activity.user.EditUserInfoActivity;
import brirorio.com.brirorio.activity.user.UserSettingActivity;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.data.UserDataManager;
import brirorio.com.brirorio.fragment.BaseFragment;
import brirorio.com.brirorio.model.entry.EntryDivider;
import brirorio.com.brirorio.model.entry.EntryFooter;
import brirorio.com.brirorio.model.entry.EntryHeader;
import brirorio.com.brirorio.model.response.UserInfo;
import brirorio.com.brirorio.sdk.AlibabaHelper;
import brirorio.com.brirorio.ui.dialog.ListDialog;
import brirorio.com.brirorio.util.cache.CacheSettings;
import brirorio.com.brirorio.util.cache.DcimDirectory;
import brirorio.com.brirorio.util.view.ImageLoader;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @ClassName MyselfFragment
 * @Description 我的
 */
public class MyselfFragment extends BaseFragment {
    //头像选择的请求码
    private static final int REQUEST_AVATAR = 3001;
    /**
     * Kept from onCreateView so that loadData can look up the rows later.
     */
    private View rootView;
    private ImageView avatarView;
    private TextView nameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_myself, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }

    @Override
    protected void loadData() {
        avatarView = (ImageView) rootView.findViewById(R.id.iv_my_avatar);
        nameView = (TextView) rootView.findViewById(R.id.tv_my_name);
        // Every tappable row shares the one listener, which switches on the view id. A new row
        // needs both its id here and a case in onClick.
        int[] rows = {R.id.iv_my_avatar, R.id.rl_my_user, R.id.tv_my_buy, R.id.tv_my_sales, R.id.tv_my_publish,
                R.id.tv_my_appoint, R.id.tv_my_praise, R.id.tv_my_notice, R.id.tv_my_setting};
        for (int id : rows) {
            rootView.findViewById(id).setOnClickListener(onClickListener);
        }
        // Drawn once from AppManager before subscribing; later changes arrive only through the
        // events below.
        showUser();
        /**注册订阅者**/
        EventBus.getDefault().register(this);
    }

    /**
     * 显示当前用户,未登录时提示登录
     */
    private void showUser() {
        // Being logged in is decided by the uid alone. The stored UserInfo is read only then, and
        // a null UserInfo also falls back to the prompt.
        UserInfo info = isLogin() ? AppManager.getInstance().getUserInfo() : null;
        if (info == null) {
            nameView.setText("登录/注册");
            avatarView.setImageResource(R.drawable.ic_head);
        } else {
            // An empty nickname falls back to the login name.
            nameView.setText(TextUtils.isEmpty(info.user_nicename) ? info.user_login : info.user_nicename);
            ImageLoader.getInstance().loadCircleImage(getActivity(), info.avatar, avatarView, R.drawable.ic_head);
        }
    }

    private boolean isLogin() {
        String uid = AppManager.getInstance().getUserId();
        // Both an empty uid and "0" count as logged out.
        return !TextUtils.isEmpty(uid) && !"0".equals(uid);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 每一项都要先登录
            if (!isLogin()) {
                // The tapped row is not remembered. After logging in, the user taps again to reach
                // it.
                LoginActivity.startWithQuit(getActivity(), false);
                return;
            }
            switch (v.getId()) {
                case R.id.iv_my_avatar:
                    showAvatarDialog();
                    break;
                case R.id.rl_my_user:
                    EditUserInfoActivity.start(getActivity());
                    break;
                case R.id.tv_my_buy:
                    // These four rows differ only in the int argument, 0 to 3, and all pass an
                    // empty string.
                    GoodsSaleSituationActivity.start(getActivity(), 0, "");
                    break;
                case R.id.tv_my_sales:
                    GoodsSaleSituationActivity.start(getActivity(), 1, "");
                    break;
                case R.id.tv_my_publish:
                    GoodsSaleSituationActivity.start(getActivity(), 2, "");
                    break;
                case R.id.tv_my_appoint:
                    GoodsSaleSituationActivity.start(getActivity(), 3, "");
                    break;
                case R.id.tv_my_praise:
                    GoodsPraiseSituatioActivity.startWithUid(getActivity(), "", 10);
                    break;
                case R.id.tv_my_notice:
                    UserNoticeActiviy.start(getActivity());
                    break;
                case R.id.tv_my_setting:
                    UserSettingActivity.start(getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 拍照或从相册选择头像
     */
    private void showAvatarDialog() {
        // The choice dialog closes on back or on an outside tap, and runs no listener then.
        ListDialog listDialog = new ListDialog(getActivity());
        listDialog.setCancelable(true);
        listDialog.setCanceledOnTouchOutside(true);
        listDialog.addItem(getString(R.string.edit_face_capture_str), new ListDialog.ItemSelectListener() {
            @Override
            public void onSelected() {
                // The capture target is a new file in the DCIM directory, named by the current
                // time, e.g. avatar_<millis>.jpg, so each capture gets its own name.
                String filePath = new File(DcimDirectory.getDcimDirectory(), "avatar_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
                // Both choices use REQUEST_AVATAR, so onActivityResult treats camera and gallery
                // results alike. They differ in the third argument (2 here, 1 for the gallery) and
                // in whether a target path is given.
                PickImageActivity.start(getActivity(), REQUEST_AVATAR, 2, filePath, false, 1, false, false, 0, 0);
            }
        });
        listDialog.addItem(getString(R.string.edit_face_gallery_str), new ListDialog.ItemSelectListener() {
            @Override
            public void onSelected() {
                PickImageActivity.start(getActivity(), REQUEST_AVATAR, 1, "", false, 1, false, false, 0, 0);
            }
        });
        listDialog.show();
    }

    /**
     * MainActivity hands every activity result to this tab.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and results without an Intent are ignored.
        if (requestCode == REQUEST_AVATAR && resultCode == Activity.RESULT_OK && data != null) {
            // The picked or captured image path. The upload is skipped when it is empty or when
            // the media service has not been created yet.
            String filePath = data.getStringExtra("file_path");
            if (!TextUtils.isEmpty(filePath) && AlibabaHelper.mediaService != null) {
                // 与发布宝贝相同的上传方式
                UploadOptions options = new UploadOptions.Builder()
                        .tag(String.valueOf(SystemClock.elapsedRealtime()))
                        .dir("/PENGUY/tempUpload").aliases("file_" + StringUtils.getUUID()).build();
                // The outcome arrives in uploadListener. The options give each upload a unique
                // alias from a UUID and a tag from the uptime clock.
                AlibabaHelper.mediaService.upload(new File(filePath), "gbyby", options, uploadListener);
            }
        }
    }

    /**
     * Only failure and completion act. Progress and cancellation are ignored, so a cancelled
     * upload leaves the avatar unchanged without a message.
     */
    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploading(UploadTask task) {
        }

        @Override
        public void onUploadFailed(UploadTask task, FailReason reason) {
            ToastUtil.showCustomToast(getActivity(), R.string.ex_upload_img_failure);
        }

        @Override
        public void onUploadComplete(UploadTask task) {
            // A completed upload without a URL does nothing and shows nothing.
            if (task.getResult().url != null) {
                saveAvatar(task.getResult().url);
            }
        }

        @Override
        public void onUploadCancelled(UploadTask task) {
        }
    };

    /**
     * This is the second step after the upload: the URL goes to the server. Success does not
     * redraw directly. It posts EntryDivider, which this fragment hears and answers by refetching
     * the whole user detail.
     */
    private void saveAvatar(final String url) {
        UserDataManager.getInstance().editAvatar(new RequestCallback() {
            @Override
            public void onResponse(String tag, int code, Object data) {
                // The reply is a JSON string parsed into UserInfo only for its code and msg, and
                // code 1 means success. A reply that parses to null shows nothing.
                UserInfo response = GsonUtil.getInstance().fromJson((String) data, UserInfo.class);
                if (response != null && response.code == 1) {
                    // 资料已修改:重新获取,保存并显示
                    EventBus.getDefault().post(new EntryDivider());
                } else if (response != null) {
                    ToastUtil.showCustomToastText(getActivity(), response.msg);
                }
            }

            @Override
            public void onFailure(String tag, int code, Object data) {
                // The same toast as a failed upload, so the user sees one message for either step.
                ToastUtil.showCustomToast(getActivity(), R.string.ex_upload_img_failure);
            }
        }, url);
    }

    /**
     * 登录成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EntryHeader header) {
        // Redraws from whatever AppManager now holds.
        showUser();
    }

    /**
     * 资料已修改,重新获取
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EntryDivider divider) {
        // A failed refetch is ignored and the old info stays on screen.
        UserDataManager.getInstance().getUserDetail(new RequestCallback() {
            @Override
            public void onResponse(String tag, int code, Object data) {
                UserInfo info = GsonUtil.getInstance().fromJson((String) data, UserInfo.class);
                if (info != null && info.code == 1) {
                    // AppManager is updated first, because showUser reads from it. CacheSettings
                    // then stores the raw JSON along with the nickname and avatar.
                    AppManager.getInstance().setUserInfo(info);
                    // 与登录时一样保存,重启后仍显示
                    CacheSettings.getInstance(getActivity()).saveLoginResponse((String) data);
                    CacheSettings.getInstance(getActivity()).setNickname(info.user_nicename);
                    CacheSettings.getInstance(getActivity()).setAvatar(info.avatar);
                    showUser();
                }
            }

            @Override
            public void onFailure(String tag, int code, Object data) {
            }
        });
    }

    /**
     * 退出登录后未重新登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EntryFooter footer) {
        // Redraws; with the uid cleared, showUser falls back to the login prompt.
        showUser();
    }

    @Override
    public void onDestroyView() {
        /**解除注册订阅者**/
        EventBus.getDefault().unregister(this);
        // Unsubscribing before super stops events from redrawing views whose hierarchy is being
        // torn down.
        super.onDestroyView();
    }
}
