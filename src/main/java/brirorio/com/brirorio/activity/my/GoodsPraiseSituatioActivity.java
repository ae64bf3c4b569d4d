/*
 * Shows a paged, pull-to-refresh list of goods. With listType 11 it shows a seller's goods plus a
 * header card of seller details; otherwise it shows the user's favorites. onCreate reads uid and
 * type from the intent, finds the list view, sets the title, header and adapter, then loadData
 * picks the request. Both loaders share items, page and canLoad. Page 1 clears items, each
 * successful page advances page, and a page of 20 or more items turns on pull-up loading. canLoad
 * is false while a request is in flight, so pull gestures start no second request.
 */
package brirorio.com.brirorio.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.MultiTypeAdapter;
import brirorio.com.brirorio.adapter.ItemTypeProvider;
import brirorio.com.brirorio.adapter.holder.BaseHolder;
import brirorio.com.brirorio.adapter.type.ItemViewType;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.model.response.GoodsListResponse;
import brirorio.com.brirorio.model.response.SellerGoodsResponse;
import brirorio.com.brirorio.model.response.UserInfo;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;
import brirorio.com.brirorio.util.view.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GoodsPraiseSituatioActivity extends BaseActivity {


    /**
     * Reads items through getHolderClass, so items must be updated before notifyDataSetChanged is
     * called.
     */
    private MultiTypeAdapter adapter;
    /**
     * Shared with the adapter. Cleared when page 1 arrives and appended for later pages.
     */
    private List<DynamicItem> items = new ArrayList<>();
    /**
     * Set false when a request starts and true in either callback.
     */
    private boolean canLoad = true;
    /**
     * The next page number to request, starting at 1. It only advances after a successful page.
     */
    private int page = 1;

    /**
     * Sent only by loadSellerGoods. Falls back to the current user's id when no uid extra is
     * given.
     */
    private String uid;
    private TextView nameView;
    private TextView descView;
    private TextView countView;
    private ImageView avatarView;
    private ImageView sexView;
    private UserInfo sellerInfo;

    /**
     * Kept as a field because bindSellerInfo reads seller_count from it.
     */
    private SellerGoodsResponse sellerGoodsResponse;

    // 11: a seller's goods with a seller header; anything else: the user's praised goods
    private int listType = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_praise_situatio);
        // Must run first: listType decides the title and header in setupList, and loadSellerGoods
        // sends uid.
        readIntentExtras();
        // Must run before setupList, which uses refreshListView.
        bindViews();
        setupList();
        // The first load requests page 1.
        loadData();
    }

    private void loadData() {
        if (listType == 11) {
            loadSellerGoods();
        } else {
            loadPraiseList();
        }
    }

    /**
     * The header's views are kept in fields for bindSellerInfo. This runs from setupList before
     * setAdapter; on older Android versions a ListView header can only be added before the adapter
     * is set.
     */
    protected void addSellerHeaderView(){
        View headView = View.inflate(this, R.layout.layout_goods_head, null);
        nameView = (TextView) headView.findViewById(R.id.tv1);
        descView = (TextView) headView.findViewById(R.id.tv2);
        countView = (TextView) headView.findViewById(R.id.tv3);
        avatarView = (ImageView) headView.findViewById(R.id.iv1);
        sexView = (ImageView) headView.findViewById(R.id.iv2);
        refreshListView.getRefreshableView().addHeaderView(headView);
    }

    protected void readIntentExtras() {
        if (getIntent() != null) {
            uid = getIntent().getStringExtra("uid");
            // A missing or empty uid falls back to the logged-in user's id.
            if (TextUtils.isEmpty(uid)) uid = AppManager.getInstance().getUserId();
            listType = getIntent().getIntExtra("extra_type", 10);
        }
    }

    public static void startWithUid(Context context, String uid, int type) {
        Intent intent = new Intent(context, GoodsPraiseSituatioActivity.class);
        // An empty uid is left out, so the started screen falls back to the current user.
        if (!TextUtils.isEmpty(uid)) {
            intent.putExtra("uid", uid);
        }
        intent.putExtra("extra_type", type);
        context.startActivity(intent);
    }

    private void bindViews() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.main_list);
    }

    private void setupList() {
        initHeader();
        if (listType == 11) {
            setTitleRes(R.string.his_goods);
            addSellerHeaderView();
        } else {
            setTitleRes(R.string.my_praise);
        }
        adapter = new MultiTypeAdapter(this, items, new ItemTypeProvider() {
            @Override
            public boolean isFullSpan(int position) {
                return true;
            }

            @Override
            public int getItemTypeCount() {
                // Counts the ordinals from 0 up to UNKNOWN's, so every type index up to UNKNOWN
                // gets its own view type.
                return ItemViewType.UNKNOWN.ordinal() + 1;
            }

            @Override
            public Class<? extends BaseHolder> getHolderClass(int position) {
                // Both loaders give every item dynamicType 11, so every row maps to the holder for
                // index 11.
                return ItemViewType.getViewHolderByIndex(items.get(position).dynamicType);
            }

        });
        refreshListView.setAdapter(adapter);
        // Only pull-down is enabled at first. The loaders switch to BOTH after a full page.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (canLoad) {
                    // Resetting page to 1 makes the callback clear items before adding the fresh
                    // page.
                    page = 1;
                    loadData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (canLoad) {
                    // Keeps page as it is, which was already advanced past the last loaded page.
                    loadData();
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    public void loadPraiseList() {
        canLoad = false;
        GoodsDataManager.getInstance().getFavoriteList(new RequestCallback() {
            @Override
            public void onResponse(String tag, int code, Object responseString) {
                // The lock is released and the spinner stopped before parsing, so an unparsable
                // body still lets the next pull load.
                canLoad = true;
                stopRefresh();
                GoodsListResponse result = GsonUtil.getInstance().fromJson((String) responseString, GoodsListResponse.class);
                if (result != null) {
                    if(result.code ==1){
                        List<Goods> goodsList = result.data;
                        if (goodsList != null) {
                            // Clearing here rather than at request time keeps the old rows on
                            // screen until the new page arrives.
                            if (page == 1) {
                                items.clear();
                            }
                            // For example, 20 items enable pull-up and 7 items leave pull-down
                            // only. If exactly 20 items were the last ones, the next pull-up
                            // returns fewer and turns pull-up off again.
                            if (goodsList.size() >= 20) {
                                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            for (int i = 0; i < goodsList.size(); i++) {
                                DynamicItem item = new DynamicItem();
                                item.dynamicType = 11;
                                item.info = goodsList.get(i);
                                items.add(item);
                            }
                            // Advanced only when the code is 1 and the list is non-null. A failed
                            // or empty response leaves the same page to be requested next time.
                            page++;
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        ToastUtil.showCustomToastText(GoodsPraiseSituatioActivity.this, result.msg);
                    }
                }

            }

            @Override
            public void onFailure(String tag, int code, Object responseString) {
                canLoad = true;
                stopRefresh();
                // page is unchanged here, so the next pull retries the same page.
                ToastUtil.showCustomToastText(GoodsPraiseSituatioActivity.this, "网络不通");
            }
        }, page, 20);

    }

    public void loadSellerGoods() {
        canLoad = false;
        GoodsDataManager.getInstance().getSellerGoodsList(new RequestCallback() {
            @Override
            public void onResponse(String tag, int code, Object responseString) {
                canLoad = true;
                stopRefresh();
                sellerGoodsResponse = GsonUtil.getInstance().fromJson((String) responseString, SellerGoodsResponse.class);
                if (sellerGoodsResponse != null) {
                    if (sellerGoodsResponse.code == 1) {
                        List<Goods> goodsList = sellerGoodsResponse.list;
                        if (goodsList != null) {
                            if (page == 1) {
                                items.clear();
                            }
                            if (goodsList.size() >= 20) {
                                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            for (int i = 0; i < goodsList.size(); i++) {
                                DynamicItem item = new DynamicItem();
                                item.dynamicType = 11;
                                item.info = goodsList.get(i);
                                items.add(item);
                            }
                            page++;
                            adapter.notifyDataSetChanged();
                        }
                        // Seller details are refreshed whenever the code is 1, even when the goods
                        // list is null.
                        sellerInfo = sellerGoodsResponse.seller_info;

                        bindSellerInfo();
                    } else {
                        ToastUtil.showCustomToastText(GoodsPraiseSituatioActivity.this, sellerGoodsResponse.msg);
                    }
                }

            }

            @Override
            public void onFailure(String tag, int code, Object responseString) {
                canLoad = true;
                stopRefresh();
                ToastUtil.showCustomToastText(GoodsPraiseSituatioActivity.this, "网络不通");
            }
        }, uid, page, 20);

    }

    /**
     * Only reached in seller mode, where addSellerHeaderView created these views. A null seller_info
     * leaves the header untouched.
     */
    private void bindSellerInfo() {
        if (sellerInfo != null) {
            ImageLoader.getInstance().loadCircleImage(this, sellerInfo.avatar, avatarView, R.drawable.czj_details_header);
            nameView.setText(sellerInfo.user_nicename);
            if (TextUtils.isEmpty(sellerInfo.user_desc)) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setText(sellerInfo.user_desc);
                descView.setVisibility(View.VISIBLE);
            }
            // "0" hides the icon, while "1" and "2" pick an image. Any other value leaves the icon
            // as it was.
            if ("0".equals(sellerInfo.sex)) {
                sexView.setVisibility(View.GONE);
            } else if ("1".equals(sellerInfo.sex)) {
                sexView.setVisibility(View.VISIBLE);
                sexView.setImageResource(R.drawable.czj_goods_male);
            } else if ("2".equals(sellerInfo.sex)) {
                sexView.setVisibility(View.VISIBLE);
                sexView.setImageResource(R.drawable.czj_goods_girl);
            }
            // Uses the response stored in this same callback. For example, a seller_count of 5
            // puts 5 inside the fixed sold-count sentence.
            countView.setText("已经卖出" + sellerGoodsResponse.seller_count + "件宝贝");
        }
    }
}
