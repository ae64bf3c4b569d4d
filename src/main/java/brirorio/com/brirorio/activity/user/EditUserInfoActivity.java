/*
 * Lets the user edit nickname, description and sex. onCreate builds the header and form, then
 * requests the profile, and the reply fills the fields and sets userInfoLoaded, which gates
 * saving. Sex is held only as the label shown in sexText. Loading maps codes 0/1/2 to labels, the
 * dialog writes labels, and saving maps the label back to a code. A successful save posts an
 * EntryDivider event on the default EventBus and closes the screen.
 */
package brirorio.com.brirorio.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.data.UserDataManager;
import brirorio.com.brirorio.model.entry.EntryDivider;
import brirorio.com.brirorio.model.response.BaseResponse;
import brirorio.com.brirorio.model.response.UserInfo;
import brirorio.com.brirorio.ui.dialog.ListDialog;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;

public class EditUserInfoActivity extends BaseActivity {
    LinearLayout sexLayout;
    TextView sexText;
    EditText nameEdit;
    EditText descEdit;
    Button saveButton;
    /**
     * Set only when a profile reply with code 1 arrives; until then saveUserInfo refuses to send
     * anything.
     */
    boolean userInfoLoaded;

    /**
     * Starts the screen with no extras, because the form's data comes from the network and not
     * from the intent.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, EditUserInfoActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_user_info);

        initHeader();

        setTitleText("编辑资料");

        initViews();

        // Runs last because its callback writes into the views that initViews looks up.
        loadUserInfo();
    }



    private void initViews() {
        nameEdit = findViewById(R.id.et1);
        descEdit = findViewById(R.id.et3);
        sexLayout = findViewById(R.id.lin_sex);
        saveButton = findViewById(R.id.btn_save);
        sexText = findViewById(R.id.tv_sex);

        // One listener serves both the sex row and the save button and picks the action by the
        // clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.lin_sex:
                        showSexDialog();
                        break;
                    case R.id.btn_save:
                        saveUserInfo();
                        break;
                    default:
                        break;
                }
            }
        };

        sexLayout.setOnClickListener(onClickListener);
        saveButton.setOnClickListener(onClickListener);
    }

    /**
     * Fills the form from the server. Only a response with code 1 is applied. Other codes show the
     * server's message, and a null parse result is ignored with no feedback. Only a filled form
     * can be saved.
     */
    private void loadUserInfo () {
        UserDataManager.getInstance()
                .getUserDetail(new RequestCallback() {
                    @Override
                    public void onResponse(String tag, int code, Object data) {
                        UserInfo info = GsonUtil.getInstance().fromJson((String) data, UserInfo.class);
                        if (info != null) {
                            if (info.code == 1) {
                                // The flag is set before the sex code is parsed. If parsing
                                // throws, the flag stays true and the name and description stay
                                // filled.
                                userInfoLoaded = true;
                                nameEdit.setText(info.user_nicename);
                                descEdit.setText(info.user_desc);
                                // Integer.parseInt throws NumberFormatException on a null or
                                // non-numeric sex. A number outside 0 to 2 leaves sexText as the
                                // layout set it.
                                switch (Integer.parseInt(info.sex)) {
                                    case 0:
                                        sexText.setText("保密");
                                        break;
                                    case 1:
                                        sexText.setText("男");
                                        break;
                                    case 2:
                                        sexText.setText("女");
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                ToastUtil.showCustomToastText(EditUserInfoActivity.this, info.msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error, int code, Object data) {
                        ToastUtil.showCustomToastText(EditUserInfoActivity.this, "网络不通");
                    }
                });
    }

    private void saveUserInfo () {
        // A form whose profile never loaded is blank, and saving it would wipe the profile.
        if (!userInfoLoaded) {
            ToastUtil.showCustomToastText(this, "资料未加载，无法保存");
            return;
        }
        // Turns the shown label back into the code the server uses: "男" gives "1", "女" gives "2"
        // and "保密" gives "0". Any other text, such as the layout's initial label after an unknown
        // code was loaded, sends an empty string.
        String sex = "";
        String sexLabel = sexText.getText().toString();
        if (sexLabel.equals("男")) {
            sex = "1";
        } else if (sexLabel.equals("女")) {
            sex = "2";
        } else if (sexLabel.equals("保密")) {
            sex = "0";
        }


        // After the callback come the nickname, the sex code and the description, taken from the
        // fields at the moment of the click.
        UserDataManager.getInstance().editUser(new RequestCallback() {
            @Override
            public void onResponse(String tag, int code, Object data) {
                BaseResponse response = GsonUtil.getInstance().fromJson((String) data, BaseResponse.class);
                // A reply that fails to parse gives no message, and the screen stays open.
                if (response != null) {
                    if (response.code == 1) {
                        ToastUtil.showCustomToastText(EditUserInfoActivity.this, "保存成功");

                        // Notifies any EntryDivider subscribers on the default bus before the
                        // screen closes.
                        EventBus.getDefault().post(new EntryDivider());

                        finish();
                    } else {
                        ToastUtil.showCustomToastText(EditUserInfoActivity.this, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String error, int code, Object data) {
                ToastUtil.showCustomToastText(EditUserInfoActivity.this, "修改异常！");
            }
        }, nameEdit.getText().toString(), sex, descEdit.getText().toString());

    }

    /**
     * Picking an item only changes sexText and sends nothing until save. The three labels must
     * match the strings saveUserInfo compares, or the code sent becomes empty.
     */
    private void showSexDialog() {
        ListDialog listDialog = new ListDialog(this);
        listDialog.setCancelable(true);
        listDialog.setCanceledOnTouchOutside(true);
        listDialog.addItem("保密", new ListDialog.ItemSelectListener() {

            @Override
            public void onSelected() {
                sexText.setText("保密");
            }
        });
        listDialog.addItem("男", new ListDialog.ItemSelectListener() {

            @Override
            public void onSelected() {
                sexText.setText("男");
            }
        });
        listDialog.addItem("女", new ListDialog.ItemSelectListener() {

            @Override
            public void onSelected() {
                sexText.setText("女");
            }
        });
        listDialog.show();
    }

}
