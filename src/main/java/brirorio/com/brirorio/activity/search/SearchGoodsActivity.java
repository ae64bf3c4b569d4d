/*
 * Searches goods by a typed keyword and shows paged results in a pull-to-refresh list. Beside it
 * sit a search history list and, when the screen opens without a keyword, a block of hot-search
 * tags laid out in wrapped rows. Each search trigger (the IME search action, the search button, a
 * history row or a hot tag) writes the term into etSearch, resets page to 1 and calls loadGoods,
 * which reads the term back from that field. loadGoods clears canLoadMore while a request is out
 * so pull gestures do not start a second one, and on a reply it either replaces or appends the
 * items and advances page. The history list is loaded in onCreate, edited in place by searches and
 * the clear button, and saved in onDestroy.
 */
package brirorio.com.brirorio.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.type.ItemViewType;
import brirorio.com.brirorio.adapter.holder.BaseHolder;
import brirorio.com.brirorio.adapter.HistoryAdapter;
import brirorio.com.brirorio.adapter.ItemTypeProvider;
import brirorio.com.brirorio.adapter.MultiTypeAdapter;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.data.UserDataManager;
import brirorio.com.brirorio.goods.GoodsTag;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.model.response.GoodsListResponse;
import brirorio.com.brirorio.model.response.ShopListResponse;
import brirorio.com.brirorio.util2.ErrorHandler;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchGoodsActivity extends BaseActivity {

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.search)
    TextView search;
    @Bind(R.id.iv_search)
    ImageView ivSearch;
    @Bind(R.id.et_search)
    EditText etSearch;
    @Bind(R.id.rl_search)
    RelativeLayout rlSearch;
    @Bind(R.id.main_list)
    PullToRefreshListView mainList;
    @Bind(R.id.list_history)
    PullToRefreshListView historyList;
    @Bind(R.id.ll_parent)
    LinearLayout ll_parent;
    @Bind(R.id.ll_all)
    LinearLayout ll_all;
    @Bind(R.id.ll_hot)
    LinearLayout ll_hot;
    @Bind(R.id.tv_hot)
    TextView tv_hot;
    @Bind(R.id.tv_clear)
    TextView tv_clear;
    /**
     * Search history shown by historyList; replaced in onCreate by the stored history and saved
     * back in onDestroy.
     */
    private List<String> list = new ArrayList<>();
    private HistoryAdapter adapter;

    private MultiTypeAdapter goodsAdapter;
    /**
     * Backing list of goodsAdapter; each goods row is wrapped in a DynamicItem.
     */
    private List<DynamicItem> items = new ArrayList<>();

    private List<GoodsTag> tags = new ArrayList<>();

    String keyword = null;
    /**
     * Next page to ask for, starting at 1; every new search resets it to 1, and loadGoods sets it
     * to one past the page that was answered.
     */
    private int page = 1;

    /**
     * False while a goods request is running; the pull listeners only load when it is true.
     */
    private boolean canLoadMore = true;
    /**
     * Tag names taken from tags in the same order, which renderHotTags lays out.
     */
    private ArrayList<String> tagList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods);
        ButterKnife.bind(this);

        readIntentExtras();

        setupListeners();

        // A passed keyword goes into the edit text for the loadGoods call at the end of onCreate;
        // with none, the field stays empty, that call returns at once, and hot tags are fetched
        // instead.
        if (!TextUtils.isEmpty(keyword)) {
            etSearch.setText(keyword);
        } else {
            tv_hot.setText("热搜");
            loadHotTags();
        }

        //加载搜索历史
        list = UserDataManager.getInstance().getSearchHistory();
        adapter = new HistoryAdapter(this, list, new HistoryAdapter.OnHistoryClickListener() {
            @Override
            public void onItemClick(int pos) {
                etSearch.setText(list.get(pos));
                showLoading(false);
                ll_hot.setVisibility(View.GONE);
                page = 1;
                loadGoods();
            }
        });

        // The clear button is only shown when there is history to clear.
        if (list != null && list.size() > 0) {
            tv_clear.setVisibility(View.VISIBLE);
        } else
            tv_clear.setVisibility(View.GONE);

        historyList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        loadGoods();
    }

    private void setupListeners() {
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the keyboard's search action triggers a search; returning false below
                // leaves the event unconsumed, so default handling still runs.
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                        //判断是否重复添加
                        if (list.size() > 10)
                            list.remove(0);

                        // When the list holds more than 10 entries the oldest (first) one is
                        // dropped first, so 11 entries become 10 and the new term makes 11 again.
                        // An equal, non-empty entry already in the list is not added a second time.
                        boolean isAdd = true;
                        for (String item : list) {
                            if (!TextUtils.isEmpty(item) && item.equals(etSearch.getText().toString())) {
                                isAdd = false;
                                break;
                            }
                        }
                        if (isAdd)
                            list.add(etSearch.getText().toString());
                        adapter.notifyDataSetChanged();
                        tv_clear.setVisibility(View.VISIBLE);

                        page = 1;
                        loadGoods();
                    }
                    showLoading(false);
                }
                return false;
            }
        });

        goodsAdapter = new MultiTypeAdapter(this, items, new ItemTypeProvider() {
            @Override
            public Class<? extends BaseHolder> getHolderClass(int position) {
                // The holder class comes from each item's dynamicType, which loadGoods sets for
                // goods rows.
                return ItemViewType.getViewHolderByIndex(items.get(position).dynamicType);
            }

            @Override
            public boolean isFullSpan(int position) {
                return true;
            }

            @Override
            public int getItemTypeCount() {
                // The view type count covers every ItemViewType ordinal up to and including
                // UNKNOWN.
                return ItemViewType.UNKNOWN.ordinal() + 1;
            }
        });
        mainList.setAdapter(goodsAdapter);
        // Starts with only pull-down; loadGoods switches on pull-up once a full page arrives.
        mainList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mainList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Pull-down restarts from the first page; pull-up below keeps the current page
                // value, so it fetches the next one.
                if (canLoadMore) {
                    page = 1;
                    loadGoods();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                if (canLoadMore) {
                    loadGoods();
                }
            }
        });

        goodsAdapter.notifyDataSetChanged();
    }

    private void loadHotTags() {
        GoodsDataManager.getInstance().searchTag(new RequestCallback() {
            @Override
            public void onResponse(String tag, int code, Object object) {
                // Only code 200 is parsed; any other code leaves the hot tags empty.
                if (code == 200) {
                    ShopListResponse result = GsonUtil.getInstance().fromJson((String) object,ShopListResponse.class);
                    // result.code 1 marks success; tagList is rebuilt from scratch, so a repeat
                    // fetch does not duplicate names.
                    if (result != null && result.code == 1){
                        tags = result.list;
                        tagList.clear();
                        for (int i = 0;i < tags.size();i++){
                            tagList.add(tags.get(i).tag_name);
                        }
                        renderHotTags();
                    }
                }
            }
            @Override
            public void onFailure(String errorTag, int errorId, Object errorObject) {

            }
        }, "1");
    }


    protected void readIntentExtras() {
        Intent intent = getIntent();
        keyword = intent.getStringExtra("search_content");
    }

    public static void start(Context context, String key) {
        Intent intent = new Intent(context, SearchGoodsActivity.class);
        intent.putExtra("search_content", key);
        context.startActivity(intent);
    }

    @OnClick({R.id.iv_back, R.id.search, R.id.tv_clear})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.search:
                // Drops the hot-tag rows once an explicit search starts.
                ll_all.removeView(ll_parent);
//加入此次搜索内容
                if (list.size() > 10)
                    list.remove(0);
                // This path only adds non-empty text that is not already in the list, comparing
                // with equals through contains.
                if (!TextUtils.isEmpty(etSearch.getText()) && !list.contains(etSearch.getText().toString())) {
                    list.add(etSearch.getText().toString());
                    adapter.notifyDataSetChanged();
                    tv_clear.setVisibility(View.VISIBLE);
                }
                page = 1;
                loadGoods();
                break;
            case R.id.tv_clear://清空搜索历史
                // Only the in-memory list is cleared here; the emptied list is what onDestroy
                // saves.
                list.clear();
                adapter.notifyDataSetChanged();
                tv_clear.setVisibility(View.GONE);
        }
    }

    //加载商品列表
    protected void loadGoods() {
        // All callers set the search text first; an empty field means there is nothing to search.
        if (TextUtils.isEmpty(etSearch.getText()))
            return;
        canLoadMore = false;
        // The reply is placed by the page it asked for, even when a newer search started since.
        final int requestPage = page;

        GoodsDataManager.getInstance().searchGoods(new RequestCallback() {
            @Override
            public void onResponse(String tag, int code, Object object) {
                stopRefresh();
                showLoading(false);

                // The reply body is parsed whatever the code; with a null parse nothing but
                // canLoadMore changes after the refresh is stopped.
                GoodsListResponse result = GsonUtil.getInstance().fromJson((String) object, GoodsListResponse.class);
                if (result != null) {
                    if (result.code == 1) {
                        List<Goods> goodsList = result.data;
                        if (null != goodsList) {
                            // Page 1 replaces the shown results, and later pages append to them.
                            if (requestPage == 1){
                                items.clear();
                                //第一页刷新
                            }
                            // 20 is the page size requested below; a full page may have more
                            // behind it, so pull-up is enabled, while a shorter one is taken as
                            // the last page.
                            if (goodsList.size() >= 20){
                                mainList.setMode(PullToRefreshBase.Mode.BOTH);
                            }else {
                                mainList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }

                            for (int i = 0; i < goodsList.size(); i++) {
                                DynamicItem item = new DynamicItem();
                                item.dynamicType = 2;
                                item.info = goodsList.get(i);
                                items.add(item);
                            }
                            // E.g. a reply for page 2 sets page to 3 for the next pull-up.
                            page = requestPage + 1;
                            goodsAdapter.notifyDataSetChanged();
                        }

                        // The hot tags are hidden once any successful reply comes in.
                        ll_hot.setVisibility(View.GONE);
                    } else {
                        ToastUtil.showCustomToastText(SearchGoodsActivity.this, result.msg);
                    }
                }
                canLoadMore = true;
            }

            @Override
            public void onFailure(String tag, int code, Object object) {
                stopRefresh();
                showLoading(false);
                canLoadMore = true;
                // ErrorHandler gets the first chance to report the failure; nothing else is done
                // either way.
                if (ErrorHandler.handleErrorCode(SearchGoodsActivity.this,code,object)){
                    return;
                }
            }
        },etSearch.getText().toString(),"1","","","",0L,90000000L,page,20);
    }

    @Override
    protected void stopRefresh() {
        if (mainList != null)
            mainList.onRefreshComplete();
    }

    /**
     * 热搜标签
     */
    private void renderHotTags() {
        // Lays out tagList as rows of tag views, moving to a new row when the next tag no longer
        // fits the space left, and adds each finished row to ll_parent.
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parms.setMargins(0, (int) dpToPx(10), 0, 0);
        layout.setLayoutParams(parms);

        //记录宽度的最大值
        float max_width = screenWidth() - dpToPx(40);
        // width holds the pixels left in the current row, starting from the screen width less
        // 40dp.
        float width = max_width;

        LinearLayout.LayoutParams textviewParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Tags after the first in a row get an 8dp left gap; the first keeps the default params it
        // gets when added.
        textviewParms.setMargins((int) dpToPx(8), 0, 0, 0);

        boolean isNewLine = false;//记录是否发生了换行
        for (int i = 0; i < tagList.size(); i++) {
            // A row flagged as full on the previous pass is attached now, and a fresh empty row is
            // started.
            if (isNewLine) {
                ll_parent.addView(layout);
                layout = new LinearLayout(this);
                layout.setLayoutParams(parms);
                isNewLine = false;
            }
            final TextView textView = (TextView) getLayoutInflater().inflate(R.layout.layout_goods_search_textview, null);
            textView.setText(tagList.get(i));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    etSearch.setText(textView.getText());
                    ll_all.removeView(ll_parent);
                    page = 1;
                    loadGoods();
                }
            });
            // Measuring with spec 0 (UNSPECIFIED) yields the tag's natural width for the fit
            // checks.
            textView.measure(0, 0);
            // A tag wider than a whole row is put alone on its own row, after the row being built
            // is attached.
            if (max_width < textView.getMeasuredWidth()) {//第一次直接进行判断此值是否占据了整个宽度
                ll_parent.addView(layout);//添加一行
                layout = new LinearLayout(this);
                layout.setLayoutParams(parms);

                layout.addView(textView);//添加此行的内容
                isNewLine = true;
                width = max_width;
            } else {
                if (width < textView.getMeasuredWidth()) {//非第一次添加View时的判断
                    // The tag does not fit, so i-- makes the next pass retry the same tag once the
                    // check at the top of the loop starts a new row. E.g. with 150px left and a
                    // 200px tag, the tag moves to a fresh row whose width is reset.
                    i--;
                    isNewLine = true;
                    width = max_width;
                    //添加控件到满屏幕宽度或满限定的宽度时需要马上进行换行处理
                } else {
                    // The space used counts the tag plus the 8dp gap, e.g. at density 2 a 200px
                    // tag takes 216px.
                    width = width - (textView.getMeasuredWidth() + dpToPx(8));

                    if (layout.getChildCount() == 0) {
                        layout.addView(textView);
                    } else {
                        textView.setLayoutParams(textviewParms);
                        layout.addView(textView);
                    }
                }
            }
        }
        // The last row is never attached inside the loop, so it is attached here, after the
        // earlier rows.
        ll_parent.removeView(layout);
        ll_parent.addView(layout);
    }

    private float dpToPx(int dp) {
        // Converts dp to px with the display density, e.g. 10dp is 20px at density 2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float screenWidth() {
//返回屏幕的宽度
        return this.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persists the history, including any additions and clears made on this screen.
        UserDataManager.getInstance().saveSearchHistory(list);
    }
}
