/*
 * Binds one row of a goods trade feed whose DynamicItem.info is a GroupActivity. dynamicType picks
 * the row's status text, icon and action buttons: 4 and 5 are completed trades with a chat button,
 * 7 is a booking whose actions depend on ga_status, and 6 is the user's own listing with shine,
 * booking and edit/delete controls. Server changes go through GoodsDataManager. On a response with
 * code 1 the row is removed from the adapter's item list, or for shining is redrawn in place; any
 * other code shows the server message as a toast. bind saves dynamicType, goodsId and gaId in
 * fields because the delete dialog reads them later, when the user confirms.
 */
package brirorio.com.brirorio.adapter.holder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.good.GoodDetailActivity;
import brirorio.com.brirorio.activity.good.GoodReservationActivity;
import brirorio.com.brirorio.activity.good.GoodsPublishActivity;
import brirorio.com.brirorio.activity.good.P2pActivity;
import brirorio.com.brirorio.activity.my.GoodsSaleAppointActivity;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.community.GroupActivity;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.model.response.BaseResponse;
import brirorio.com.brirorio.share.ShareInfo;
import brirorio.com.brirorio.ui.dialog.ListDialog;
import brirorio.com.brirorio.util2.DialogBuilder;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;
import brirorio.com.brirorio.util.view.DialogHelper;
import brirorio.com.brirorio.util.view.ImageLoader;

public class GoodsSaleHolder extends BaseHolder {

    ImageView goodsImage;
    TextView goodsName;
    TextView goodsPrice;
    TextView goodsStatus;
    LinearLayout goodsLayout;
    LinearLayout allLayout;

    /**
     * Bottom bar for types 4, 5 and 7: a chat button, plus two booking action buttons that only
     * type 7 fills.
     */
    RelativeLayout contactLayout;
    TextView contactText;
    TextView contactRightText;
    TextView contactDoText;

    /**
     * Bottom bar for type 6, the user's own listing: share, shine, bookings and a menu for edit
     * and delete.
     */
    RelativeLayout tradeLayout;
    RelativeLayout tradeOtherLayout;
    TextView shareText;
    TextView lightText;
    TextView appointText;
    /**
     * These three fields are written by bind and read later by the delete dialog's callback, so
     * they always hold the values of the row bound most recently.
     */
    private int dynamicType;
    private String goodsId;
    private String gaId;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list_item_goods_sale;
    }

    @Override
    protected void initViews() {

        allLayout = (LinearLayout) rootView.findViewById(R.id.ll_all);
        goodsImage = (ImageView) rootView.findViewById(R.id.goods_img);
        goodsName = (TextView) rootView.findViewById(R.id.goods_name);
        goodsPrice = (TextView) rootView.findViewById(R.id.goods_price);
        goodsStatus = (TextView) rootView.findViewById(R.id.goods_status);
        goodsLayout = (LinearLayout) rootView.findViewById(R.id.ll_goods);


        contactLayout = (RelativeLayout) rootView.findViewById(R.id.rl_contact);
        contactText = (TextView) rootView.findViewById(R.id.tv_contact);
        contactRightText = (TextView) rootView.findViewById(R.id.tv_contact_right);
        contactDoText = (TextView) rootView.findViewById(R.id.tv_contact_do);

        tradeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_trade);
        tradeOtherLayout = (RelativeLayout) rootView.findViewById(R.id.rl_trade_other);

        shareText = (TextView) rootView.findViewById(R.id.tv_trade_share);
        lightText = (TextView) rootView.findViewById(R.id.tv_trade_light);
        appointText = (TextView) rootView.findViewById(R.id.tv_trade_appoint);

    }

    @Override
    public void bind(Object data) {

        final DynamicItem dynamicItem = (DynamicItem) data;
        if (dynamicItem != null) {
            // Unchecked cast: info must be a GroupActivity for every type this holder gets.
            // Because shareGoods accepts it, GroupActivity is a kind of Goods.
            final GroupActivity group = (GroupActivity) dynamicItem.info;
            dynamicType = dynamicItem.dynamicType;
            goodsName.setText(group.goods_name);
            goodsPrice.setText("￥" + group.goods_price);
            // With no images the placeholder is shown, so a recycled row drops its old picture.
            if (group.goods_img_info != null && group.goods_img_info.size() > 0) {
                // Only the first image of the list is shown.
                ImageLoader.getInstance().loadPlaceholderFade(context, group.goods_img_info.get(0).goods_img, goodsImage);
            } else {
                ImageLoader.getInstance().loadPlaceholderFade(context, null, goodsImage);
            }
            goodsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDetailActivity.launchById(context, group.goods_id);
                }
            });

            // The share listener is set on every bind, whatever the type.
            shareText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareGoods(group);
                }
            });

            // Only types 4 to 7 are handled. Any other type leaves the bars, status text and icon
            // as the views already had them.
            if (dynamicType == 4) {

                contactLayout.setVisibility(View.VISIBLE);
                tradeLayout.setVisibility(View.GONE);
                goodsStatus.setText("交易完成");
                // getDrawable(int) is the Resources overload that takes no theme.
                Drawable drawable = context.getResources().getDrawable(R.drawable.tick_green);
                goodsStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                // The buyer's chat is with the seller of the goods; the seller's (type 5) with the
                // buyer of the booking.
                contactText.setText(R.string.contact_saler);
                contactText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        P2pActivity.start(context, group);
                    }
                });

            } else if (dynamicType == 5) {

                contactLayout.setVisibility(View.VISIBLE);
                tradeLayout.setVisibility(View.GONE);
                goodsStatus.setText("交易完成");
                Drawable drawable = context.getResources().getDrawable(R.drawable.tick_green);
                goodsStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                contactText.setText(R.string.contact_buyer);
                contactText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        P2pActivity.startWithSaleEntity(context, group);
                    }
                });

            } else if (dynamicType == 7) {

                // Saved for showDeleteDialog, which sends the status change for this booking id.
                gaId = group.ga_id;
                contactLayout.setVisibility(View.VISIBLE);
                tradeLayout.setVisibility(View.GONE);
                contactRightText.setVisibility(View.VISIBLE);
                contactDoText.setVisibility(View.VISIBLE);

                contactText.setText(R.string.contact_saler);
                contactText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        P2pActivity.start(context, group);
                    }
                });

                // ga_status is a numeric string, so null or non-numeric text throws
                // NumberFormatException here. A code other than 10, 20, 30, 40 or 50 leaves the
                // status text and buttons unchanged. Example: "20" shows the seller-agreed text, a
                // modify button and a view button that opens GoodsSaleAppointActivity with mode 4
                // and this ga_id.
                switch (Integer.parseInt(group.ga_status)) {
                    case 10:
                        goodsStatus.setText("等待卖家同意");
                        Drawable drawable = context.getResources().getDrawable(R.drawable.tick_green);
                        goodsStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                        // Pending booking: the cancel action goes through showDeleteDialog with
                        // mine true, which sends status "0" rather than "50".
                        contactDoText.setText("取消预约");
                        contactRightText.setText("修改预约");
                        contactRightText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                GoodReservationActivity.startModify(context, group);
                            }
                        });
                        contactDoText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                showDeleteDialog("删除预约", "您确定删除这个宝贝的预约消息吗？", dynamicItem, true);
                            }
                        });
                        break;
                    case 20:
                        goodsStatus.setText("卖家同意");
                        Drawable drawable1 = context.getResources().getDrawable(R.drawable.tick_green);
                        goodsStatus.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);

                        contactDoText.setText("查看预约");
                        contactRightText.setText("修改预约");
                        contactRightText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GoodReservationActivity.startModify(context, group);
                            }
                        });
                        contactDoText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Mode 4 with the ga_id. The listing bar below opens the same
                                // screen with mode 5 and a goods_id.
                                GoodsSaleAppointActivity.start(context, 4, group.ga_id, "");
                            }
                        });
                        break;
                    case 30:
                        goodsStatus.setText("宝贝已售出");
                        Drawable drawable2 = context.getResources().getDrawable(R.drawable.czj_myrelease_close);
                        goodsStatus.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null);

                        // For statuses 30, 40 and 50 only one button remains, and it deletes with
                        // mine false. That sends status "50", except when ga_status is already
                        // "50", where the booking record is removed instead.
                        contactDoText.setVisibility(View.GONE);
                        contactRightText.setText("删除预约");
                        contactRightText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                showDeleteDialog("删除预约", "您确定删除这个宝贝的预约消息吗？", dynamicItem, false);
                            }
                        });
                        break;
                    case 40:
                        goodsStatus.setText("卖家拒绝");
                        Drawable drawable3 = context.getResources().getDrawable(R.drawable.czj_myrelease_close);
                        goodsStatus.setCompoundDrawablesWithIntrinsicBounds(drawable3, null, null, null);

                        contactDoText.setVisibility(View.GONE);
                        contactRightText.setText("删除预约");
                        contactRightText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                showDeleteDialog("删除预约", "您确定删除这个宝贝的预约消息吗？", dynamicItem, false);
                            }
                        });
                        break;
                    case 50:
                        goodsStatus.setText("宝贝已经删除");
                        Drawable drawable4 = context.getResources().getDrawable(R.drawable.czj_myrelease_close);
                        goodsStatus.setCompoundDrawablesWithIntrinsicBounds(drawable4, null, null, null);

                        contactDoText.setVisibility(View.GONE);
                        contactRightText.setText("删除预约");
                        contactRightText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                showDeleteDialog("删除预约", "您确定删除这个宝贝的预约消息吗？", dynamicItem, false);
                            }
                        });
                        break;
                    default:
                        break;
                }

            } else if (dynamicType == 6) {

                // Saved for the delete dialog, which passes it to deleteGoods.
                goodsId = group.goods_id;

                contactLayout.setVisibility(View.GONE);
                tradeLayout.setVisibility(View.VISIBLE);

                // Counts are shown as given: appoint_count "3" and appoint_agree_count "1" give
                // "3人预约交易 同意1人".
                goodsStatus.setText(group.appoint_count + "人预约交易 " + "同意" + group.appoint_agree_count + "人");
                Drawable drawable1 = context.getResources().getDrawable(R.drawable.tick_green);
                goodsStatus.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);

                // is_shine "0" shows the green, not-yet-shone label, and any other number shows
                // the grey done label. The click listener is set in both states, so tapping the
                // done label still sends a request.
                if (Integer.parseInt(group.is_shine) == 0) {
                    lightText.setText("擦亮");
                    lightText.setBackgroundResource(R.color.color_22ad38);
                } else {
                    lightText.setText("已擦亮");
                    lightText.setBackgroundResource(R.color.color_999999);
                }
                lightText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        shineGoods(group);
                    }
                });

                // With no bookings the button turns grey and its listener is cleared, so a
                // recycled row cannot open another listing's bookings. A non-numeric count throws
                // NumberFormatException.
                if (Integer.parseInt(group.appoint_count) > 0) {
                    appointText.setBackgroundResource(R.color.color_22ad38);
                    appointText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            GoodsSaleAppointActivity.start(context, 5, group.goods_id, "");
                        }
                    });
                } else {
                    appointText.setBackgroundResource(R.color.color_999999);
                    appointText.setOnClickListener(null);
                }

                tradeOtherLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A new menu is built on each tap, with edit, delete and a cancel item
                        // that does nothing.
                        ListDialog dialog = new ListDialog(context);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.addItem(context.getString(R.string.picker_image_edit), new ListDialog.ItemSelectListener() {
                            @Override
                            public void onSelected() {
                                GoodsPublishActivity.startEdit(context, group);
                            }
                        });
                        dialog.addItem(context.getString(R.string.delete), new ListDialog.ItemSelectListener() {
                            @Override
                            public void onSelected() {
                                // Checked when delete is picked, using the group captured at bind
                                // time. appoint_agree_count "1" blocks the delete with an info
                                // dialog, while "0" asks for confirmation.
                                if (Integer.parseInt(group.appoint_agree_count) > 0) {
                                    DialogHelper.showDialog(context, "删除宝贝", "该商品已有同意预约，不能进行删除操作。", "确定", true, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                } else {

                                    showDeleteDialog("删除宝贝", "您确定删除这个宝贝吗？", dynamicItem, false);
                                }
                            }
                        });
                        dialog.addItem(context.getString(R.string.btn_cancel), new ListDialog.ItemSelectListener() {
                            @Override
                            public void onSelected() {

                            }
                        });
                        dialog.show();
                    }
                });

            }
        }

    }

    /**
     * On code 1 the button is switched to the done state and group.is_shine is set, so the next
     * bind draws it done too. Failures other than a server message give no feedback.
     */
    private void shineGoods(final GroupActivity group) {

        GoodsDataManager.getInstance().shineGoods(new RequestCallback() {
            @Override
            public void onResponse(String tag, int level, Object msg) {
                // msg is taken as the JSON body. A null parse result is ignored, and onFailure
                // does nothing, so neither gives feedback.
                BaseResponse response = GsonUtil.getInstance().fromJson((String) msg, BaseResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        group.is_shine = "1";
                        lightText.setText("已擦亮");
                        lightText.setBackgroundResource(R.color.color_999999);
                    } else {
                        ToastUtil.showCustomToastText(context, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String tag, int level, Object msg) {

            }
        }, group.goods_id);
    }

    /**
     * Opens a confirm dialog whose onNegative runs the delete; onPositive does nothing. The branch
     * follows dynamicType as saved by the last bind. For type 7, ga_status "50" calls
     * removeAppointment(ga_id); otherwise deleteAppoint gets status "0" when mine is true and "50"
     * when false. Example: a refused booking (40) that is confirmed sends (gaId, "50"). Type 6
     * deletes the listing with the saved goodsId.
     */
    private void showDeleteDialog(String title, String content, final DynamicItem dynamicItem, final boolean mine){

        DialogHelper.DialogActionListener callback = new DialogHelper.DialogActionListener() {
            @Override
            public void onPositive() {
            }

            @Override
            public void onNegative() {

                if (dynamicType == 7){

                    // Without an item or its info, the ga_status check is skipped and the same
                    // mine rule applies to the saved gaId.
                    if (dynamicItem != null && dynamicItem.info != null) {
                        GroupActivity groupActivity =  (GroupActivity) dynamicItem.info;
                        if ("50".equals(groupActivity.ga_status)){
                            removeAppointment(groupActivity.ga_id);
                        } else {
                            if (mine) {
                                deleteAppoint(gaId, "0");
                            } else {
                                deleteAppoint(gaId, "50");
                            }
                        }
                    } else {
                        if (mine) {
                            deleteAppoint(gaId, "0");
                        } else {
                            deleteAppoint(gaId, "50");
                        }
                    }

                } else if (dynamicType == 6){

                    deleteGoods(goodsId);
                }
            }
        };
        DialogHelper.createDialog(context, title, content, "确定", "取消", true, callback).show();
    }

    /**
     * Sets the booking's status on the server. On code 1 the entry at this holder's position is
     * removed from the adapter's list and the whole list is redrawn. Any other code toasts the
     * server message, and a failure does nothing.
     */
    private void deleteAppoint(String gaId, String status){

        GoodsDataManager.getInstance().updateAppointmentStatus(new RequestCallback() {
            @Override
            public void onResponse(String tag, int level, Object msg) {
                BaseResponse response = GsonUtil.getInstance().fromJson((String) msg, BaseResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        // position must still point at this row, or another item is removed.
                        adapter.getItems().remove(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showCustomToastText(context, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String tag, int level, Object msg) {

            }
        }, gaId, status);
    }

    /**
     * Deletes the booking record itself rather than changing its status, and is used only when
     * ga_status is "50". Its response handling matches deleteAppoint.
     */
    private void removeAppointment(String gaId){

        GoodsDataManager.getInstance().deleteAppointment(new RequestCallback() {
            @Override
            public void onResponse(String tag, int level, Object msg) {
                BaseResponse response = GsonUtil.getInstance().fromJson((String) msg, BaseResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        adapter.getItems().remove(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showCustomToastText(context, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String tag, int level, Object msg) {

            }
        }, gaId);
    }

    /**
     * Deletes the user's own listing by goods_id, with the same removal, toast and silent failure
     * as deleteAppoint.
     */
    public void deleteGoods(String goodsId){

        GoodsDataManager.getInstance().deleteMyGoods(new RequestCallback() {
            @Override
            public void onResponse(String tag, int level, Object msg) {
                BaseResponse response = GsonUtil.getInstance().fromJson((String) msg, BaseResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        adapter.getItems().remove(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showCustomToastText(context, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String tag, int level, Object msg) {

            }
        }, goodsId);
    }

    /**
     * Reports each share outcome as a short toast naming the platform. A success is also logged.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            Log.d("plat", "platform" + platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A null goods does nothing. The title, image and text come from the goods, and the link adds
     * goods_id as a query parameter. context must be an Activity, or the cast throws
     * ClassCastException.
     */
    private void shareGoods(Goods goods) {
        if (goods != null) {
            ShareInfo info = new ShareInfo();
            info.title = goods.goods_name;
            info.imageurl = goods.goods_img;
            info.text = goods.goods_desc;
            info.url = "http://m.shop.example/api/share/goods?goods_id=" + goods.goods_id;
            // Four share targets per row, a divider and a cancel button with no action.
            new DialogBuilder((Activity) context)
                    .setColumnCount(4)
                    .addDivider()
                    .addShareItems(info)
                    .setCancelButton(context.getString(R.string.cancel), null)
                    .setShareListener(shareListener)
                    .create(context).show();
        }
    }


}
