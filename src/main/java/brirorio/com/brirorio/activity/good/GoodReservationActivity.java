/*
 * Lets a user book, or change, a time and handover point for a goods item and send it to the
 * server. One of the two static starters opens the screen. onCreate then reads the extras, binds
 * views, fills in a default date and time, and requests the list of official handover points. The
 * date, time and addressId fields are the shared state: the pickers and the address chooser update
 * them, and the confirmation dialog reads them to build the add or edit request. isModify, fixed
 * in initData, decides which object supplies the data and which request is sent.
 */
package brirorio.com.brirorio.activity.good;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.community.GroupActivity;
import brirorio.com.brirorio.model.goods.Address;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.model.response.AddressListResponse;
import brirorio.com.brirorio.model.response.BaseResponse;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.DateUtil;
import brirorio.com.brirorio.util2.ToastUtil;
import brirorio.com.brirorio.util.cache.CacheSettings;
import brirorio.com.brirorio.util.view.DialogHelper;
import brirorio.com.brirorio.util.view.ImageLoader;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity for reserving or modifying an appointment for a goods item.
 */
public class GoodReservationActivity extends BaseActivity {
    // UI Components
    private TextView orderButton;
    private TextView dateText;
    private TextView timeText;
    private ImageView dateIcon;
    private ImageView timeIcon;
    private RelativeLayout dateLayout;
    private RelativeLayout timeLayout;
    private RelativeLayout addressLayout;
    private TextView addressText;
    private TextView priceText;
    private ImageView goodsImage;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    
    // Data
    private Goods goods;
    /**
     * Set only in modify mode. Its type is assignable to Goods, which loadAddresses relies on.
     */
    private GroupActivity goodsOrder;
    private List<Address> addressList;
    private Address selectedAddress;
    /**
     * date and time hold the values on screen. The submit methods join them with one space before
     * parsing, so neither may be empty when a request is built.
     */
    private String date;
    private String time;
    /**
     * Id of the chosen handover point. It stays empty until the address list loads or the chooser
     * returns, and both submit methods refuse to send without it.
     */
    private String addressId;
    /**
     * Milliseconds from parseMillis; it is divided by 1000 when sent.
     */
    private long reservationTime;
    /**
     * Scratch builder, recreated in each picker callback.
     */
    private StringBuilder pickerBuffer;
    /**
     * Stays false unless the ismod extra holds true.
     */
    private boolean isModify = false;

    // Click listener for all UI interactions
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves every clickable row and the order button, dispatching on the
            // view id.
            switch (view.getId()) {
                case R.id.rl_date:
                    showDatePicker();
                    break;
                case R.id.rl_time:
                    showTimePicker();
                    break;
                case R.id.rl_address:
                    // Opens the chooser with the loaded list and the current label. 12 is the
                    // request code that onActivityResult checks, so both must change together.
                    // addressList is still null if the load has not answered yet.
                    GoodChooseAdressActivity.start(
                        GoodReservationActivity.this, 
                        addressList, 
                        addressText.getText().toString(), 
                        12
                    );
                    break;
                case R.id.tv_order:
                    // Submission runs in onNegative while onPositive does nothing. The same
                    // confirmation text is used in both modes, and isModify picks which request is
                    // sent.
                    DialogHelper.DialogActionListener listener = new DialogHelper.DialogActionListener() {
                        @Override
                        public void onPositive() {
                        }
                        
                        @Override
                        public void onNegative() {
                            if (isModify) {
                                submitModify();
                            } else {
                                submitReservation();
                            }
                        }
                    };
                    
                    String title = "确定预约";
                    String content = "预约后等待卖家确认，卖家确认后请按照预约时间到达指定交割地点";
                    String positiveLabel = "确定";
                    String negativeLabel = "取消";
                    
                    DialogHelper.createDialog(
                        GoodReservationActivity.this, 
                        title, 
                        content, 
                        positiveLabel, 
                        negativeLabel, 
                        true, 
                        listener
                    ).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Start GoodReservationActivity for a new reservation
     */
    public static void start(Context context, Goods goods) {
        // The Goods is put in as a Serializable extra with no ismod extra, which initData treats
        // as a new booking.
        Intent intent = new Intent(context, GoodReservationActivity.class);
        intent.putExtra("goods", goods);
        context.startActivity(intent);
    }

    /**
     * Start GoodReservationActivity for modifying an existing reservation
     */
    public static void startModify(Context context, GroupActivity goodsOrder) {
        Intent intent = new Intent(context, GoodReservationActivity.class);
        // The order goes under the same goods key as a new booking, so initData needs the ismod
        // flag to know which type to cast it to.
        intent.putExtra("goods", goodsOrder);
        intent.putExtra("ismod", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_reservation);
        
        initData();
        bindViews();
        populateViews();
        loadAddresses();
    }
    
    protected void initData() {
        try {
            // For a new booking there is no ismod extra, so the cast yields null, and unboxing it
            // into the boolean throws NullPointerException. The catch absorbs that and isModify
            // stays false.
            isModify = (Boolean) getIntent().getSerializableExtra("ismod");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (isModify) {
            // Both start methods use the "goods" key, holding a GroupActivity in modify mode and a
            // Goods otherwise, so the flag decides the cast.
            goodsOrder = (GroupActivity) getIntent().getSerializableExtra("goods");
        } else {
            goods = (Goods) getIntent().getSerializableExtra("goods");
        }
        
        // With neither object present there is nothing to book, so the screen is closed.
        if (goods == null && goodsOrder == null) {
            finish();
        }
    }
    
    public void bindViews() {
        orderButton = (TextView) findViewById(R.id.tv_order);
        dateText = (TextView) findViewById(R.id.tv_date);
        timeText = (TextView) findViewById(R.id.tv_time);
        dateIcon = (ImageView) findViewById(R.id.iv_date);
        timeIcon = (ImageView) findViewById(R.id.iv_time);
        dateLayout = (RelativeLayout) findViewById(R.id.rl_date);
        timeLayout = (RelativeLayout) findViewById(R.id.rl_time);
        addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
        addressText = (TextView) findViewById(R.id.tv_address);
        priceText = (TextView) findViewById(R.id.tv1);
        goodsImage = (ImageView) findViewById(R.id.iv1);
    }
    
    public void populateViews() {
        initHeader();
        
        // All four views share clickListener.
        orderButton.setOnClickListener(clickListener);
        dateLayout.setOnClickListener(clickListener);
        timeLayout.setOnClickListener(clickListener);
        addressLayout.setOnClickListener(clickListener);
        
        // Price is only shown for a new reservation
        if (goods != null && !TextUtils.isEmpty(goods.goods_price)) {
            priceText.setText("￥" + goods.goods_price);
        }
        
        if (isModify) {
            // Modify mode shows the first picture of the order, so goods_img_info must hold at
            // least one entry.
            ImageLoader.getInstance().loadCircleImage(this, goodsOrder.goods_img_info.get(0).goods_img, goodsImage, R.drawable.ic_sale);
            
            // ga_start_time is a string of seconds; multiplying by 1000 gives the milliseconds
            // formatDateTime takes. The substrings assume the date fills characters 0 to 9, with
            // one separator at index 10 and the time after it.
            String dateTimeStr = DateUtil.formatDateTime(Long.parseLong(goodsOrder.ga_start_time) * 1000);
            date = dateTimeStr.substring(0, 10);
            time = dateTimeStr.substring(11, dateTimeStr.length());
        } else {
            ImageLoader.getInstance().loadCircleImage(this, goods.goods_img, goodsImage, R.drawable.ic_sale);
            
            // New bookings start from the value of getThirtyMinutesLater, split in the same way.
            String dateTimeStr = DateUtil.getThirtyMinutesLater();
            date = dateTimeStr.substring(0, 10);
            time = dateTimeStr.substring(11, dateTimeStr.length());
        }
        
        dateText.setText(date);
        // The time is kept as shown, so a booking with the default time sends what the screen shows.
        time = DateUtil.roundToQuarterHour(time);
        timeText.setText(time);
    }

    /**
     * Show the date picker dialog
     */
    public void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // The dialog opens on today's date taken from the Calendar below.
        datePickerDialog = new DatePickerDialog(this, 0, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                pickerBuffer = new StringBuilder();
                // DatePicker months are zero-based, hence month + 1. Parts are not zero-padded, so
                // month 0 and day 7 give "-1-7" after the year.
                pickerBuffer.append(year).append("-").append(month + 1).append("-").append(day);
                String newDate = pickerBuffer.toString();
                
                // Reject a date/time earlier than now
                if (DateUtil.isWithinHalfHour(newDate, time)) {
                    ToastUtil.showCustomToastText(GoodReservationActivity.this, "预约时间不能早于现在哦！");
                } else {
                    // Only an accepted pick changes date and its label; a rejected one keeps the
                    // previous date.
                    date = newDate;
                    dateText.setText(date);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        
        // Allow dates from now up to ten days ahead
        long baseTime = (new Date().getTime() - 3600L);
        // setMinDate and setMaxDate take epoch milliseconds, so baseTime sits 3600 ms before the
        // current instant. 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms places the last selectable
        // day ten days after it, and the L suffix keeps the product in long arithmetic.
        datePickerDialog.getDatePicker().setMinDate(baseTime);
        datePickerDialog.getDatePicker().setMaxDate(baseTime + 10 * 24 * 60 * 60 * 1000L);
        datePickerDialog.show();
    }

    /**
     * Show the time picker dialog
     */
    public void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        // Passing false shows a 12-hour clock in the dialog, but onTimeSet still receives the hour
        // on the 0 to 23 scale.
        timePickerDialog = new TimePickerDialog(this, 0, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                pickerBuffer = new StringBuilder();
                // Hour and minute arrive unpadded on a 24-hour scale, e.g. 9 and 5 give "9:5"
                // before roundToQuarterHour.
                pickerBuffer.append(hour).append(":").append(minute);
                // The rounded value, not the raw pick, is what is checked and stored.
                String newTime = DateUtil.roundToQuarterHour(pickerBuffer.toString());
                
                // Reject a date/time earlier than now
                if (DateUtil.isWithinHalfHour(date, newTime)) {
                    ToastUtil.showCustomToastText(GoodReservationActivity.this, "预约时间不能早于现在之后半小时哦！");
                } else {
                    // A rejected time leaves the previous time and label in place.
                    time = newTime;
                    timeText.setText(time);
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        
        timePickerDialog.show();
    }

    /**
     * Load the official handover addresses from the server
     */
    private void loadAddresses() {
        if (isModify) {
            // After this assignment goods is non-null in both modes, so the lines below can read
            // it. populateViews has already run, so the price stays hidden in modify mode.
            goods = goodsOrder;
        }
        String areaCode;
        
        // A missing city_id falls back to the area code cached in CacheSettings.
        if (TextUtils.isEmpty(goods.city_id)) {
            areaCode = CacheSettings.getInstance(this).getAreaCode();
        } else {
            areaCode = goods.city_id;
        }
        
        Log.e("wei", "gc_id=" + goods.gc_id);
        Log.e("wei", "cityId=" + areaCode);
        
        GoodsDataManager.getInstance().getAppointAddresses(new RequestCallback() {
            @Override
            public void onResponse(String tag, int statusCode, Object data) {
                // Only an HTTP 200 is parsed; other codes reaching onResponse leave the address
                // unset with no message. Within the body, code 1 marks success, and any other code
                // shows the server's msg.
                if (statusCode == 200) {
                    String jsonResponse = (String) data;
                    Log.e("wei", "attachment=" + jsonResponse);
                    
                    AddressListResponse response = GsonUtil.getInstance()
                        .fromJson(jsonResponse, AddressListResponse.class);
                    
                    if (response != null && response.code == 1) {
                        addressList = response.data;
                        // Fills the label and addressId from the first point in the list.
                        showDefaultAddress();
                    } else if (response != null) {
                        ToastUtil.showCustomToastText(GoodReservationActivity.this, response.msg);
                    }
                }
            }
            
            @Override
            public void onFailure(String tag, int statusCode, Object data) {
                ToastUtil.showCustomToastText(GoodReservationActivity.this, "网络不通");
            }
        }, goods.gc_id, areaCode, 1, 100);
    }

    /**
     * Submit a new reservation to the server
     */
    private void submitReservation() {
        // With no address yet, the list is requested again and this tap sends nothing. The user
        // has to confirm again once the default address appears.
        if (TextUtils.isEmpty(addressId)) {
            loadAddresses();
            return;
        }
        
        if (TextUtils.isEmpty(date)) {
            ToastUtil.showCustomToastText(GoodReservationActivity.this, "请选择日期");
            return;
        }
        
        if (TextUtils.isEmpty(time)) {
            ToastUtil.showCustomToastText(GoodReservationActivity.this, "请选择时间");
            return;
        }
        
        // parseMillis expects the date and time joined by a single space. The result is in
        // milliseconds and is sent as seconds below.
        reservationTime = DateUtil.parseMillis(date + " " + time);
        
        // Sends the item id, the seller id, the time in seconds (for example 90,000 ms becomes 90)
        // and the address id.
        GoodsDataManager.getInstance().addAppointment(new RequestCallback() {
            @Override
            public void onResponse(String tag, int statusCode, Object data) {
                if (statusCode == 200) {
                    String jsonResponse = (String) data;
                    BaseResponse response = GsonUtil.getInstance()
                        .fromJson(jsonResponse, BaseResponse.class);
                    
                    if (response != null && response.code == 1) {
                        // On success the screen closes, and the toast still uses this activity as
                        // its context.
                        finish();
                        ToastUtil.showCustomToastText(GoodReservationActivity.this, "预约成功！");
                    } else if (response != null) {
                        ToastUtil.showCustomToastText(GoodReservationActivity.this, response.msg);
                    }
                }
            }
            
            @Override
            public void onFailure(String tag, int statusCode, Object data) {
                ToastUtil.showCustomToastText(GoodReservationActivity.this, "网络不通");
            }
        }, goods.goods_id, goods.seller_id, reservationTime / 1000, addressId);
    }
    
    /**
     * Submit modification to an existing reservation
     */
    private void submitModify() {
        // Same guards and time conversion as submitReservation; only the request and its source
        // object differ.
        if (TextUtils.isEmpty(addressId)) {
            loadAddresses();
            return;
        }
        
        if (TextUtils.isEmpty(date)) {
            ToastUtil.showCustomToastText(GoodReservationActivity.this, "请选择日期");
            return;
        }
        
        if (TextUtils.isEmpty(time)) {
            ToastUtil.showCustomToastText(GoodReservationActivity.this, "请选择时间");
            return;
        }
        
        reservationTime = DateUtil.parseMillis(date + " " + time);
        
        // All ids come from the order, with its ga_id passed first, followed by the time in
        // seconds and the address id.
        GoodsDataManager.getInstance().editAppointment(new RequestCallback() {
            @Override
            public void onResponse(String tag, int statusCode, Object data) {
                if (statusCode == 200) {
                    String jsonResponse = (String) data;
                    BaseResponse response = GsonUtil.getInstance()
                        .fromJson(jsonResponse, BaseResponse.class);
                    
                    if (response != null && response.code == 1) {
                        finish();
                        ToastUtil.showCustomToastText(GoodReservationActivity.this, "修改预约成功！");
                    } else if (response != null) {
                        ToastUtil.showCustomToastText(GoodReservationActivity.this, response.msg);
                    }
                }
            }
            
            @Override
            public void onFailure(String tag, int statusCode, Object data) {
                ToastUtil.showCustomToastText(GoodReservationActivity.this, "网络不通");
            }
        }, goodsOrder.ga_id, goodsOrder.goods_id, goodsOrder.seller_id, reservationTime / 1000, addressId);
    }

    /**
     * Show the default address (first in the list)
     */
    private void showDefaultAddress() {
        // A null or empty list leaves the label and addressId untouched.
        if (addressList != null && addressList.size() > 0) {
            // This label format must match the one rebuilt in onActivityResult: index 0 is shown
            // as point 1.
            addressText.setText("官方指定交割点1:" + addressList.get(0).address);
            addressId = addressList.get(0).ga_address_id;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Acts only on a successful reply to request code 12, the code used when the chooser was
        // opened.
        if (resultCode == RESULT_OK && requestCode == 12 && data != null) {
            String selectedAddressName = (String) data.getSerializableExtra("info");
            // The chooser answers with the row's label; the point with that label is the one sent.
            for (int i = 0; addressList != null && i < addressList.size(); i++) {
                // The loop does not stop at a match, so if two points share a label the last one
                // wins.
                if (("官方指定交割点" + (i + 1) + ":" + addressList.get(i).address).equals(selectedAddressName)) {
                    selectedAddress = addressList.get(i);
                    addressId = selectedAddress.ga_address_id;
                }
            }
            // The label changes only once some point has matched.
            if (selectedAddress != null) {
                addressText.setText(selectedAddressName);
            }
        }
    }
}
