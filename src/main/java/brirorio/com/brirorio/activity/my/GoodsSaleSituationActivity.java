/*
 * Lists the current user's goods in one of four views chosen by the goods_list_type extra: 0
 * bought, 1 sold, 2 published, 3 appointments, each with its own title and row type. Each loader
 * asks GoodsDataManager for the current page with 20 rows and hands the JSON body to
 * handleResponse. handleResponse clears the list on page 1, turns pull-up on for full pages,
 * filters rows by ga_status, appends them and advances page. The page counter and the canRefresh
 * flag are shared between the refresh listener, loadData and the callbacks, and onCreate's call
 * order matters because each setup step uses fields the one before set.
 */
package brirorio.com.brirorio.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.type.ItemViewType;
import brirorio.com.brirorio.adapter.holder.BaseHolder;
import brirorio.com.brirorio.adapter.ItemTypeProvider;
import brirorio.com.brirorio.adapter.MultiTypeAdapter;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.community.GroupActivity;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.model.response.ItemListResponse;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsSaleSituationActivity extends BaseActivity {
    private List<DynamicItem> items = new ArrayList<DynamicItem>();
    private MultiTypeAdapter adapter;
    /**
     * Values 0, 1, 2 and 3 select a view; any other value leaves the title unset and makes
     * loadData send no request.
     */
    private int listType;
    /**
     * Defaults to the logged-in user; handleResponse compares it with buyer_id when filtering the
     * appointment view.
     */
    private String userId;
    private int page = 1;
    private boolean canRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sale_situation);
        readExtras();
        initListView();
        setupList();
        loadData();
    }
    protected void readExtras() {
        userId = getIntent().getStringExtra("uid");
        if (TextUtils.isEmpty(userId)) {
            userId = AppManager.getInstance().getUserId();
        }
        listType = getIntent().getIntExtra("goods_list_type", 0);
    }

    /**
     * type is one of the listType values; an empty uid is left out, so readExtras uses the current
     * user.
     */
    public static void start(final Context context, int type, String uid) {
        Intent intent = new Intent(context, GoodsSaleSituationActivity.class);
        intent.putExtra("goods_list_type", type);
        if (!TextUtils.isEmpty(uid)) {
            intent.putExtra("uid", uid);
        }
        context.startActivity(intent);
    }

    private void initListView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.main_list);
    }
    private void setupList() {
        initHeader();
        if (listType == 0) {
            setTitleRes(R.string.my_buy);
        } else if (listType == 1) {
            setTitleRes(R.string.my_sales);
        } else if (listType == 3) {
            setTitleRes(R.string.my_appoint);
        } else if (listType == 2) {
            setTitleRes(R.string.my_publish);
        }
        adapter = new MultiTypeAdapter(this, items, new ItemTypeProvider() {
            @Override
            public Class<? extends BaseHolder> getHolderClass(int position) {
                return ItemViewType.getViewHolderByIndex(items.get(position).dynamicType);
            }

            @Override
            public int getItemTypeCount() {
                return ItemViewType.UNKNOWN.ordinal() + 1;
            }

            @Override
            public boolean isFullSpan(int position) {
                return true;
            }

        });
        refreshListView.setAdapter(adapter);
        // Pull-up is switched on by handleResponse once it sees a full page.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (canRefresh) {
                    // Page 1 makes handleResponse clear the old rows before adding the new ones.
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

    /**
     * canRefresh is cleared before each request and restored by the callbacks, so refresh gestures
     * are ignored while a load is pending.
     */
    private void loadData() {
        if (listType == 0) {
            canRefresh = false;
            loadBuyList();
        } else if (listType == 1) {
            canRefresh = false;
            loadSellList();
        } else if (listType == 3) {
            canRefresh = false;
            loadAppointList();
        } else if (listType == 2) {
            canRefresh = false;
            loadPublishList();
        }
    }

    private void handleResponse(Object object) {
        // Restored before parsing, so a bad body or an error code still allows another pull;
        // callers have already stopped the refresh spinner.
        canRefresh = true;
        ItemListResponse response = GsonUtil.getInstance().fromJson((String) object, ItemListResponse.class);
        if (response != null) {
            if (response.code == 1) {
                List<GroupActivity> data = response.data;
                if (data != null) {
                    if (page == 1) {
                        items.clear();
                    }
                    // A full page of 20 suggests more data: 20 rows enable pull-up, while 12 rows
                    // leave pull-down only.
                    if (data.size() >= 20) {
                        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    Log.e("wei","size="+data.size());

                    for (int i = 0; i < data.size(); i++) {
                        Log.e("wei","123");
                        DynamicItem item = new DynamicItem();
                        // Row type per view: 0 gives 4, 1 gives 5, 3 gives 7, 2 gives 6; info
                        // carries the GroupActivity for the holder to bind.
                        if (listType == 0) {
                            item.dynamicType = 4;
                        } else if (listType == 1) {
                            item.dynamicType = 5;
                        } else if (listType == 3) {
                            item.dynamicType = 7;
                        } else if (listType == 2) {
                            item.dynamicType = 6;
                        }
                        item.info = data.get(i);
                        // Rows with no ga_status are always shown. Status 30 is kept in views
                        // other than 3; in view 3 it is kept only when buyer_id differs from
                        // userId. Status 50 is dropped, and any other status is kept. For example,
                        // in view 3 a status-30 row whose buyer is this user is hidden.
                        if (data.get(i).ga_status == null) {
                            items.add(item);
                        } else {
                            if (data.get(i).ga_status.equals("30")) {
                                if (listType == 3) { // 我的预约  我是买 我是卖
                                    if (!data.get(i).buyer_id.equals(userId)) {
                                        items.add(item);
                                    }
                                } else if (listType == 2) {
                                }
                                // In 我的预约 the filter above decides; the other lists show the row.
                                if (listType != 3) {
                                    items.add(item);
                                }
                            } else {
                                if (!data.get(i).ga_status.equals("50")) {
                                    items.add(item);
                                }
                            }
                        }
                    }
                    // Advanced even when every row was filtered out, so the next pull-up moves on
                    // to the following page rather than repeating this one.
                    page++;
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A response whose code is not 1 shows msg as a toast and leaves the list and page
                // unchanged.
                ToastUtil.showCustomToastText(GoodsSaleSituationActivity.this, response.msg);
            }
        }
    }

    /**
     * 1、我买的
     */
    private void loadBuyList() {
        // The page size of 20 here matches the full-page test in handleResponse; the other three
        // loaders follow the same pattern with their own request.
        GoodsDataManager.getInstance().getBoughtList(new RequestCallback() {
            @Override
            public void onResponse(String log, int code, Object object) {
                stopRefresh();
                handleResponse(object);
            }
            @Override
            public void onFailure(String log, int code, Object object) {
                // Failure leaves items and page untouched, so pulling again retries the same page.
                stopRefresh();
                canRefresh = true;
            }
        }, page, 20);
    }

    /**
     * 2、我卖出的
     */
    private void loadSellList() {
        GoodsDataManager.getInstance().getSoldList(new RequestCallback() {
            @Override
            public void onResponse(String log, int code, Object object) {
                stopRefresh();
                handleResponse(object);
            }
            @Override
            public void onFailure(String log, int code, Object object) {
                stopRefresh();
                canRefresh = true;
            }
        }, page, 20);
    }


    /**
     * 3、我发布的
     */
    private void loadPublishList() {
        GoodsDataManager.getInstance().getMyPublished(new RequestCallback() {
            @Override
            public void onResponse(String log, int code, Object object) {
                stopRefresh();
                handleResponse(object);
            }
            @Override
            public void onFailure(String log, int code, Object object) {
                stopRefresh();
                canRefresh = true;
            }
        }, page, 20);
    }

    /**
     * 4、我的预约
     */
    private void loadAppointList() {
        GoodsDataManager.getInstance().getMyAppointments(new RequestCallback() {
            @Override
            public void onResponse(String log, int code, Object object) {
                stopRefresh();
                handleResponse(object);
            }
            @Override
            public void onFailure(String log, int code, Object object) {
                stopRefresh();
                canRefresh = true;
            }
        }, page, 20);
    }
}
