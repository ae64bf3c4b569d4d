/*
 * Shows one goods item's header (name, price, image, status) above a pull-to-refresh list of
 * appointment rows, in one of two modes taken from the goods_list_type extra. Mode 4 asks
 * GoodsDataManager for buyer appointments of goodsId and adds a single detail row per response.
 * Mode 5 asks for seller appointments of appointGoodsId and adds one row per returned appointment.
 * onCreate must run readExtras, initListView, setupList and loadData in that order, because each
 * step uses fields the step before it set. The page counter and the canRefresh flag are shared
 * between the refresh listener and both response callbacks.
 */
package brirorio.com.brirorio.activity.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.type.ItemViewType;
import brirorio.com.brirorio.adapter.holder.BaseHolder;
import brirorio.com.brirorio.adapter.ItemTypeProvider;
import brirorio.com.brirorio.adapter.MultiTypeAdapter;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.community.GoodsDetail;
import brirorio.com.brirorio.community.GroupActivity;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.model.response.DetailResponse;
import brirorio.com.brirorio.model.response.GoodsInfoResponse;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;
import brirorio.com.brirorio.util.view.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约，卖出界面
 */
public class GoodsSaleAppointActivity extends BaseActivity {
    /**
     * Header widgets, found in addGoodsHeaderView and rewritten by each successful response, so no
     * load may finish before setupList has run.
     */
    private ImageView imageView;
    private TextView nameView;
    private TextView priceView;
    private TextView statusView;
    /**
     * Value 4 loads the buyer-side detail and 5 the seller-side appointment list; any other value,
     * including the default 0 when the extra is absent, makes loadData send no request and leaves
     * the list empty.
     */
    private int listType;
    /**
     * Set from the goods_id extra only in mode 4; appointGoodsId takes the same extra in mode 5,
     * so at most one of the two is non-null.
     */
    private String goodsId;
    private String appointGoodsId;
    /**
     * Backing list shared with the adapter; the callbacks append to it and then call
     * notifyDataSetChanged.
     */
    private List<DynamicItem> items = new ArrayList<DynamicItem>();
    private String userId;
    private MultiTypeAdapter adapter;
    /**
     * Cleared by loadData before a request and set back in both callbacks; refresh gestures made
     * while it is false are dropped, so a second request is not sent while one is pending.
     */
    private boolean canRefresh = true;
    /**
     * One-based page number sent with each request; pull-down resets it to 1, and every successful
     * response that carries data adds 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sale_appoint);
        readExtras();
        initListView();
        setupList();
        loadData();
    }

    /**
     * Falls back to the logged-in user's id from AppManager when no uid extra was passed or it is
     * empty.
     */
    protected void readExtras() {
        userId = getIntent().getStringExtra("uid");
        if (TextUtils.isEmpty(userId)) {
            userId = AppManager.getInstance().getUserId();
        }
        listType = getIntent().getIntExtra("goods_list_type", 0);
        if (listType == 4) {
            goodsId = getIntent().getStringExtra("goods_id");
        } else if (listType == 5) {
            appointGoodsId = getIntent().getStringExtra("goods_id");
        }
    }

    /**
     * Pass type 4 or 5; id becomes goodsId or appointGoodsId to match. An empty or null uid is not
     * put in the intent, so the opened screen uses the current user.
     */
    public static void start(final Context context, int type, String id, String uid) {
        Intent intent = new Intent(context, GoodsSaleAppointActivity.class);
        intent.putExtra("goods_list_type", type);
        intent.putExtra("goods_id", id);
        if (!TextUtils.isEmpty(uid)) {
            intent.putExtra("uid", uid);
        }
        context.startActivity(intent);
    }

    private void initListView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.main_list);
    }

    private void setupList() {
        // The title bar and the goods header are set up before setAdapter, since older ListView
        // versions reject addHeaderView once an adapter is attached.
        super.initHeader();
        setTitleText("预约详情");
        addGoodsHeaderView();
        adapter = new MultiTypeAdapter(this, items, new ItemTypeProvider() {

            @Override
            public Class<? extends BaseHolder> getHolderClass(int position) {
                return ItemViewType.getViewHolderByIndex(items.get(position).dynamicType);
            }

            @Override
            public int getItemTypeCount() {
                // Reserves one view type for each index from 0 through UNKNOWN's ordinal, so every
                // dynamicType the holder lookup maps gets its own recycling pool.
                return ItemViewType.UNKNOWN.ordinal() + 1;
            }

            @Override
            public boolean isFullSpan(int position) {
                return true;
            }

        });
        refreshListView.setAdapter(adapter);
        // Starts with pull-down only; a response switches on pull-up when a full page of 20
        // arrives.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (canRefresh) {
                    // Resetting to page 1 makes the next response clear items, so a refresh
                    // replaces the list instead of appending to it.
                    page = 1;
                    loadData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (canRefresh) {
                    loadData();
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    protected void addGoodsHeaderView() {
        View view = View.inflate(this, R.layout.layout_goods_sale_appoint_head, null);
        nameView = (TextView) view.findViewById(R.id.goods_name);
        priceView = (TextView) view.findViewById(R.id.goods_price);
        statusView = (TextView) view.findViewById(R.id.goods_status);
        imageView = (ImageView) view.findViewById(R.id.goods_img);
        // Added to the wrapped ListView rather than the pull-to-refresh wrapper, so the header
        // scrolls with the rows and sits above them.
        refreshListView.getRefreshableView().addHeaderView(view);
    }

    private void loadData() {
        if (listType == 4) {
            canRefresh = false;
            loadGoodsDetail();
        } else if (listType == 5) {
            canRefresh = false;
            loadAppointList();
        }
    }

    private void loadGoodsDetail() {
        // Requests the current page, with a page size of 20, for goodsId; the response body
        // arrives as a JSON string in object and is parsed as GoodsInfoResponse.
        GoodsDataManager.getInstance().getBuyerAppointments(new RequestCallback() {
            @Override
            public void onResponse(String log, int code, Object object) {
                stopRefresh();
                // canRefresh is restored even when the body has an error code or cannot be parsed,
                // so the user can retry by pulling.
                canRefresh = true;
                GoodsInfoResponse response = GsonUtil.getInstance().fromJson((String) object, GoodsInfoResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        // Only the first page replaces items; later pages append.
                        if (page <= 1) {
                            if (items != null) {
                                items.clear();
                            }
                        }
                        GroupActivity data = response.data;
                        if (data != null) {
                            // Pull-up stays off here because each response contributes a single
                            // row, so there is no further page to request.
                            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            nameView.setText(data.goods_name);
                            priceView.setText(data.goods_price);
                            ImageLoader.getInstance().loadPlaceholderFade(
                                    GoodsSaleAppointActivity.this,
                                    data.goods_img_info.get(0).goods_img, imageView);
                            if (listType == 4) {
                                // ga_status is text holding a number: 10 and 20 show a green tick,
                                // 30 and 40 show the close icon, and any other number leaves the
                                // previous text and icon in place.
                                switch (Integer.parseInt(data.ga_status)) {
                                    case 10:
                                        statusView.setText("等待卖家同意");
                                        Drawable drawable = getResources().getDrawable(R.drawable.tick_green);
                                        statusView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                        break;
                                    case 20:
                                        statusView.setText("卖家同意");
                                        Drawable drawable2 = getResources().getDrawable(R.drawable.tick_green);
                                        statusView.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null);
                                        break;
                                    case 30:
                                        statusView.setText("宝贝已售出");
                                        Drawable drawable3 = getResources().getDrawable(R.drawable.czj_myrelease_close);
                                        statusView.setCompoundDrawablesWithIntrinsicBounds(drawable3, null, null, null);
                                        break;
                                    case 40:
                                        statusView.setText("卖家拒绝");
                                        Drawable drawable4 = getResources().getDrawable(R.drawable.czj_myrelease_close);
                                        statusView.setCompoundDrawablesWithIntrinsicBounds(drawable4, null, null, null);
                                        break;
                                }
                            }
                            // dynamicType picks the holder through
                            // ItemViewType.getViewHolderByIndex: 8 for mode 4, 9 for mode 5; info
                            // carries the whole GroupActivity for that holder to bind.
                            DynamicItem item = new DynamicItem();
                            if (listType == 4) {
                                item.dynamicType = 8;
                            } else if (listType == 5) {
                                item.dynamicType = 9;
                            }
                            item.info = data;
                            items.add(item);
                            adapter.notifyDataSetChanged();
                            page++;
                        }
                    } else {
                        // A response whose code is not 1 shows its msg as a toast and leaves items
                        // and page unchanged.
                        ToastUtil.showCustomToastText(GoodsSaleAppointActivity.this, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String log, int code, Object object) {
                // Failure only ends the spinner and re-enables refresh; items and page stay as
                // they were, so the next pull repeats the same page.
                canRefresh = true;
                stopRefresh();
            }
        }, goodsId, page, 20);
    }

    private void loadAppointList() {
        // Same flow as loadGoodsDetail but for the seller side: the body is a DetailResponse whose
        // data holds the goods fields plus appoint_list, with one entry per appointment.
        GoodsDataManager.getInstance().getSellerAppointments(new RequestCallback() {
            @Override
            public void onResponse(String log, int code, Object object) {
                stopRefresh();
                canRefresh = true;
                DetailResponse response = GsonUtil.getInstance().fromJson((String) object, DetailResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        if (page <= 1) {
                            if (items != null) {
                                items.clear();
                            }
                        }
                        GoodsDetail data = response.data;
                        List<GroupActivity> appoint_list = data.appoint_list;
                        if (appoint_list != null) {
                            // A full page signals that more may follow: 20 returned rows enable
                            // pull-up for the next page, while 7 rows leave only pull-down.
                            if (appoint_list.size() >= 20) {
                                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            nameView.setText(data.goods_name);
                            priceView.setText(data.goods_price);
                            ImageLoader.getInstance().loadPlaceholderFade(
                                    GoodsSaleAppointActivity.this,
                                    data.goods_img_info.get(0).goods_img, imageView);
                            // appoint_count is prefixed to the label, so a count of 3 shows
                            // 3人预约交易; this mode always uses the green tick.
                            statusView.setText(data.appoint_count + "人预约交易");

                            Drawable drawable = getResources().getDrawable(R.drawable.tick_green);
                            statusView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            for (int i = 0; i < appoint_list.size(); i++) {
                                DynamicItem item = new DynamicItem();
                                if (listType == 4) {
                                    item.dynamicType = 8;
                                } else if (listType == 5) {
                                    item.dynamicType = 9;
                                }
                                item.info = appoint_list.get(i);
                                items.add(item);
                            }
                            adapter.notifyDataSetChanged();
                            // Advanced after appending, so the next pull-up asks for the following
                            // page of appointments.
                            page++;
                        }
                    } else {
                        ToastUtil.showCustomToastText(GoodsSaleAppointActivity.this, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String log, int code, Object object) {
                stopRefresh();
                canRefresh = true;
            }
        }, appointGoodsId, page, 20);
    }
}
