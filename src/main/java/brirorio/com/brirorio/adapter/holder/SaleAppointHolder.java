/*
 * Binds an appointment row for goods the user bought (type 8) or sold (type 9). bind fills the
 * views and stores the appointment and its id in fields. The shared actionListener and
 * updateStatus read those fields later, so a row must be bound before any button tap. A seller
 * action opens a confirmation dialog, and its confirm callback sends the new status through
 * GoodsDataManager. On success the status is written into the stored appointment and the row is
 * rebound, so the buttons follow the new ga_status.
 */
package brirorio.com.brirorio.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.good.P2pActivity;
import brirorio.com.brirorio.community.GroupActivity;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.sdk.ChatHelper;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.model.response.BaseResponse;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.DateUtil;
import brirorio.com.brirorio.util2.ToastUtil;
import brirorio.com.brirorio.util.system.MapUtil;
import brirorio.com.brirorio.util.view.DialogHelper;
import brirorio.com.brirorio.util.view.ImageLoader;

import java.util.List;

public class SaleAppointHolder extends BaseHolder {

    LinearLayout goodsLayout;
    ImageView userAvatar;
    TextView userName;
    TextView goodsTimeText;
    TextView appointTimeText;
    TextView addressText;
    LinearLayout contactLayout;
    TextView contactLabel;
    Button refuseButton;
    Button agreeButton;
    Button sellButton;
    Button lookAddressButton;
    /**
     * The last bound appointment, read at click time by actionListener and updateStatus.
     */
    GroupActivity appointment;
    /**
     * Copy of ga_id, sent as the id in status updates.
     */
    String appointId;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list_item_sale_appoint;
    }

    @Override
    protected void initViews() {
        goodsLayout = (LinearLayout) rootView.findViewById(R.id.ll_goods);
        userAvatar = (ImageView) rootView.findViewById(R.id.user_img);
        userName = (TextView) rootView.findViewById(R.id.user_name);
        goodsTimeText = (TextView) rootView.findViewById(R.id.goods_time);
        contactLabel = (TextView) rootView.findViewById(R.id.tv_contact);
        appointTimeText = (TextView) rootView.findViewById(R.id.ga_time);
        addressText = (TextView) rootView.findViewById(R.id.ga_address);
        agreeButton = (Button) rootView.findViewById(R.id.btn_agree);
        refuseButton = (Button) rootView.findViewById(R.id.btn_refuse);
        sellButton = (Button) rootView.findViewById(R.id.btn_sell);
        lookAddressButton = (Button) rootView.findViewById(R.id.btn_look_address);
        contactLayout = (LinearLayout) rootView.findViewById(R.id.ll_contact);
    }

    @Override
    public void bind(Object item) {
        DynamicItem dynamicItem = (DynamicItem) item;
        // A null item binds nothing and sets no listeners.
        if (dynamicItem != null) {
            final GroupActivity info = (GroupActivity) dynamicItem.info;
            // Stored so the shared listener acts on the row's current appointment.
            appointment = info;
            final int dynamicType = dynamicItem.dynamicType;

            appointId = appointment.ga_id;
            // Times arrive as second counts in strings, e.g. "1500000000" * 1000 gives
            // 1500000000000 ms. A non-numeric value makes Long.valueOf throw.
            appointTimeText.setText("预约时间 ：" + DateUtil.formatDateTime(Long.valueOf(appointment.ga_start_time) * 1000L));
            addressText.setText("交割地点 ：" + appointment.ga_address);
            goodsTimeText.setText(DateUtil.formatRelative(Long.valueOf(appointment.add_time) * 1000L));
            // Buyer view: seller details, and only the agree button, relabelled to navigate to the
            // meeting address.
            if (dynamicType == 8) { //我买入的
                contactLabel.setText("联系卖家");
                userName.setText(appointment.seller_info.user_nicename);
                ImageLoader.getInstance().loadPlaceholderFade(context, appointment.seller_info.avatar, userAvatar);
                agreeButton.setVisibility(View.VISIBLE);
                agreeButton.setText("导航");
                refuseButton.setVisibility(View.GONE);
                sellButton.setVisibility(View.GONE);
                lookAddressButton.setVisibility(View.GONE);
                // A dedicated listener, not actionListener, so a buyer's tap can never trigger a
                // status update.
                agreeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MapUtil.openMapNavigation((Activity) context, info.ga_address, info.ga_lat, info.ga_lng);
                    }
                });

            } else if (dynamicType == 9) { //我卖出的
                contactLabel.setText("联系买家");
                agreeButton.setText("同意");
                userName.setText(appointment.buyer_info.user_nicename);
                ImageLoader.getInstance().loadPlaceholderFade(context, appointment.buyer_info.avatar, userAvatar);
                // ga_status decides the seller's buttons. With 10, agree and refuse are shown;
                // with 20, sell and look-address are shown; 30 drops the row from the adapter; 40
                // relabels refuse, takes its action away and hides agree. Any other value hides
                // the goods layout and returns before the contact listener is set.
                this.goodsLayout.setVisibility(View.VISIBLE);
                // parseInt throws on a non-numeric status instead of reaching default.
                switch (Integer.parseInt(appointment.ga_status)) {
                    case 10:
                        agreeButton.setVisibility(View.VISIBLE);
                        refuseButton.setVisibility(View.VISIBLE);
                        refuseButton.setText("拒绝");
                        sellButton.setVisibility(View.GONE);
                        lookAddressButton.setVisibility(View.GONE);
                        // Both buttons share actionListener, which tells them apart by view id.
                        agreeButton.setOnClickListener(actionListener);
                        refuseButton.setOnClickListener(actionListener);
                        break;
                    case 20:
                        agreeButton.setVisibility(View.GONE);
                        refuseButton.setVisibility(View.GONE);
                        sellButton.setVisibility(View.VISIBLE);
                        lookAddressButton.setVisibility(View.VISIBLE);
                        sellButton.setOnClickListener(actionListener);
                        lookAddressButton.setOnClickListener(actionListener);
                        break;
                    case 30:
                        //完成交易
                        this.adapter.getItems().remove(position);
                        this.adapter.notifyDataSetChanged();
                        refuseButton.setText("已拒绝");
                        break;
                    case 40:
                        agreeButton.setVisibility(View.GONE);
                        refuseButton.setText("已拒绝");
                        // Clearing the listener makes the refused label inert.
                        refuseButton.setOnClickListener(null);
                        break;
                    default:
                        this.goodsLayout.setVisibility(View.GONE);
                        return;
                }
            }

            // Types other than 8 and 9 still get this listener, but a tap then does nothing.
            contactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dynamicType == 8) {
                        P2pActivity.startWithGoodsId(context, info.goods_id);
                    } else if (dynamicType == 9) {
                        // Chat history is looked up by the buyer's id. With any messages, the chat
                        // opens from the first returned message; otherwise it opens from the
                        // appointment itself.
                        List<EMMessage> messageList = ChatHelper.getInstance().loadMessages(info.buyer_id);
                        if (messageList != null && messageList.size() > 0) {
                            EMMessage message = messageList.get(0);
                            P2pActivity.startWithMessage(context, message);
                        } else {
                            P2pActivity.startWithSaleEntity(context, info);
                        }
                    }
                }

            });

        }
    }

    /**
     * One listener instance serves agree, refuse, sell and look-address. Agree sends "20", sell
     * sends "30" and refuse sends "40". These match the ga_status cases that bind handles.
     */
    View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_agree:
                    // Only onNegative sends the update; onPositive does nothing.
                    DialogHelper.DialogActionListener agreeListener = new DialogHelper.DialogActionListener() {
                        @Override
                        public void onPositive() {
                        }

                        @Override
                        public void onNegative() {
                            updateStatus(appointId,"20");
                        }
                    };
                    DialogHelper.createDialog(context, "是否同意预约", "为了保证您的信誉，务必准时到达交割点。如有特殊情况，请及时和买家联系", "确定", "取消", true, agreeListener).show();
                    break;
                case R.id.btn_refuse:
                    DialogHelper.DialogActionListener refuseListener = new DialogHelper.DialogActionListener() {
                        @Override
                        public void onPositive() {
                        }

                        @Override
                        public void onNegative() {
                            updateStatus(appointId,"40");
                        }
                    };
                    DialogHelper.createDialog(context, "确定拒绝", "确定拒绝这位买家么？", "确定", "取消", true, refuseListener).show();
                    break;
                case R.id.btn_sell:
                    DialogHelper.DialogActionListener sellListener = new DialogHelper.DialogActionListener() {
                        @Override
                        public void onPositive() {
                        }

                        @Override
                        public void onNegative() {
                            updateStatus(appointId,"30");
                        }
                    };
                    DialogHelper.createDialog(context, "确定交易", "确定已在交割点和买家完成此宝贝的交割，完成后可到我卖出的查看", "确定", "取消", true, sellListener).show();
                    break;
                case R.id.btn_look_address:
                    // Uses the stored appointment field, so it follows the last bound row.
                    MapUtil.openMapNavigation((Activity) context, appointment.ga_address, appointment.ga_lat, appointment.ga_lng);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the status for the id. A response with code 1 makes the change local. Another code
     * shows the server message in a toast. An unparsable response or a failure does nothing.
     */
    private void updateStatus(String id, final String status) {
        GoodsDataManager.getInstance().updateAppointmentStatus(new RequestCallback() {
            @Override
            public void onResponse(String key, int what, Object arg) {
                BaseResponse responseBase = GsonUtil.getInstance().fromJson((String) arg, BaseResponse.class);
                if (responseBase != null) {
                    if (responseBase.code == 1) {
                        // Written locally so the rebind below shows the new state without
                        // reloading.
                        appointment.ga_status = status;
                        DynamicItem item = new DynamicItem();
                        // Always type 9, since only the seller view wires actionListener to status
                        // changes.
                        item.dynamicType = 9;
                        item.info = appointment;
                        // Rebinding this holder reapplies the status switch; with "30" that
                        // removes the row from the adapter list.
                        bind(item);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showCustomToastText(context, responseBase.msg);
                    }
                }
            }

            @Override
            public void onFailure(String key, int what, Object arg) {
            }
        }, id, status);
    }
}
