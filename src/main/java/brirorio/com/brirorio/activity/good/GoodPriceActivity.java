/*
 * Asks the user for a goods price and returns the typed text to the caller. start opens the screen
 * with no extras. setupViews adds a save button to the header that checks the text and, if it is
 * valid, returns it with RESULT_OK. Empty input does nothing.
 */
package brirorio.com.brirorio.activity.good;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.util2.ToastUtil;

/**
 * 修改商品价格界面
 */


public class GoodPriceActivity extends BaseActivity {

    EditText priceInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_price);
        findViews();
        setupViews();
    }

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, GoodPriceActivity.class), requestCode);
    }


    private void findViews() {
        priceInput = (EditText) findViewById(R.id.et_price);
    }

    private void setupViews() {
        initHeader();
        setRightText("保存");
        // The number and decimal flags limit the keyboard to digits and a point. A string with
        // several points still gets through this, which is why the check below exists.
        priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the field is empty, tapping save does nothing and shows no message.
                if (!TextUtils.isEmpty(priceInput.getText())) {
                    String price = priceInput.getText().toString();

                    Log.e("wei",""+(price.lastIndexOf(".")-price.indexOf(".")));

                    // more than one decimal point, or a point with no digit, is rejected
                    if ((price.lastIndexOf(".")-price.indexOf(".")) > 0 || ".".equals(price)){
                        ToastUtil.showCustomToastText(GoodPriceActivity.this,"请输入正确的价格");
                    }else {
                        Log.e("wei","price"+price);

                        Intent intent = new Intent();
                        // The price is returned as the raw string. It is not parsed into a number
                        // here.
                        intent.putExtra("info", price);
                        setResult(Activity.RESULT_OK, intent);
                        // The keyboard is hidden before finish so it does not stay open over the
                        // previous screen.
                        toggleKeyboard(false);
                        finish();
                    }
                }
            }
        });
        setTitleText("商品价格");
    }
}
