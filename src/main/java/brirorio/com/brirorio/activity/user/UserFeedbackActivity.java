/*
 * Collects free-text feedback and submits it. A code-1 reply shows a success toast and closes the
 * screen, and any other code shows the server's message.
 */
package brirorio.com.brirorio.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.data.UserDataManager;
import brirorio.com.brirorio.model.response.BaseResponse;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;

public class UserFeedbackActivity extends BaseActivity {
    EditText feedbackEdit;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_feedback);

        initViews();
    }


    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, UserFeedbackActivity.class);
        ctx.startActivity(intent);
    }

    private void initViews () {
        initHeader();

        setTitleText("反馈");

        feedbackEdit = findViewById(R.id.app_complaint);
        submitButton = findViewById(R.id.btn_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is sent exactly as typed. Empty input still makes a request, and each
                // tap sends a new one.
                submitFeedback(feedbackEdit.getText().toString());
            }
        });
    }

    private void submitFeedback(String content) {
        UserDataManager.getInstance().submitComplaint(new RequestCallback() {
            @Override
            public void onResponse(String tag, int code, Object data) {
                BaseResponse baseResponse = GsonUtil.getInstance().fromJson((String) data, BaseResponse.class);
                // A reply that fails to parse shows nothing, and the screen stays open.
                if (baseResponse != null) {
                    if (baseResponse.code == 1) {
                        ToastUtil.showCustomToastText(UserFeedbackActivity.this, "反馈成功");
                        finish();
                    } else {
                        ToastUtil.showCustomToastText(UserFeedbackActivity.this, baseResponse.msg);
                    }
                }
            }

            @Override
            public void onFailure(String error, int code, Object data) {

            }
        }, content);
    }
}
