/*
 * Shows a paged, filterable list of goods in a pull-to-refresh list, with menus for sort order,
 * category, genre and price range plus a keyword search. loadData binds the views, builds the
 * adapter and refresh listeners, sets a default price range, requests the genre and category menu
 * lists and the first page, then registers with EventBus. Each filter change (search key, sort,
 * genre, category, price, or a ContentItem event with mainIndex 1) resets pageNumber to 1 and
 * calls loadGoods, which sends every current filter field with that page number and a page size of
 * 20. A successful reply appends the goods to pageItems and turns them into adapter rows through
 * buildRows, clearing both first when the page is 1. loadEnabled is false while a goods request is
 * outstanding, so the pull gestures and the three option menus do not start another.
 */
package brirorio.com.brirorio.fragment.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.holder.BaseHolder;
import brirorio.com.brirorio.adapter.MultiTypeAdapter;
import brirorio.com.brirorio.adapter.ItemTypeProvider;
import brirorio.com.brirorio.adapter.type.ItemViewType;
import brirorio.com.brirorio.activity.search.SearchGoodsActivity;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.model.ContentItem;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.goods.GoodsCategory;
import brirorio.com.brirorio.goods.GoodsSubCategory;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.model.response.BannerListResponse;
import brirorio.com.brirorio.model.response.CategoryListResponse;
import brirorio.com.brirorio.model.response.GoodsListResponse;
import brirorio.com.brirorio.fragment.BaseFragment;
import brirorio.com.brirorio.util2.ErrorHandler;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;
import brirorio.com.brirorio.util.view.OptionPopup;
import brirorio.com.brirorio.util.view.PriceFilterPopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购买Fragment
 */
public class BuyFragment extends BaseFragment {
    /**
     * Inflated in onCreateView; bindViews does nothing while this is still null.
     */
    private View rootView;
    private PullToRefreshListView listView;
    private MultiTypeAdapter adapter;
    /**
     * Backing list handed to the adapter by reference, so clearing or appending here and then
     * calling notifyDataSetChanged is how the list on screen changes.
     */
    private List<DynamicItem> rows = new ArrayList<>();
    /**
     * Page to request next: reset to 1 on every filter change and advanced only after a successful
     * reply with non-null data.
     */
    private int pageNumber = 1;
    //定义价格区间：最低价，最高价
    private PriceFilterPopup.PriceRange filter;
    //筛选菜单-搜索
    private TextView searchField;
    //筛选菜单-排序
    private LinearLayout sortLayout;
    //筛选菜单-种类
    private LinearLayout genreLayout;
    //筛选菜单-分类
    private LinearLayout categoryLayout;

    //排序菜单项TextView
    private TextView sortText;
    //种类菜单项TextView
    private TextView genreText;
    //分类菜单项TextView
    private TextView categoryText;

    //后台加载的所有商品分类集合
    private List<GoodsCategory> categories = new ArrayList<>();
    //后台加载的所有商品种类集合
    private List<GoodsSubCategory> genres;
    private boolean loadEnabled = true;

    //排序条件
    private String sortType = "1";
    /**
     * Sent as "0" in every search; nothing here assigns another value.
     */
    private String statusFilter = "0";
    //当前分类ID
    private String categoryId = "";
    //当前种类ID
    private String genreId = "";
    //是否为表格模式
    private boolean gridMode = false;
    //原始所有商品集合
    private List<Goods> pageItems=new ArrayList<>();
    //需关键字搜索的关键字
    private String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buy, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }

    private void initListView() {
//监听软键盘事件 当点击搜索时启动搜索逻辑
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. Empty text keeps the previous keyword and
                // skips the reload, but the keyboard is still hidden; returning false leaves the
                // action to the default handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchField.getText().toString())) {
                        keyword = searchField.getText().toString();
                        pageNumber = 1;
                        loadGoods();
                    }
                    setKeyboardVisible(false);
                }
                return false;
            }
        });

        // Each row's dynamicType picks its holder class through ItemViewType, and the type count
        // covers every ordinal from 0 up to that of UNKNOWN.
        adapter = new MultiTypeAdapter(this, rows, new ItemTypeProvider() {
            @Override
            public Class<? extends BaseHolder> getHolderClass(int itemPosition) {
                return ItemViewType.getViewHolderByIndex(rows.get(itemPosition).dynamicType);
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
        listView.setAdapter(adapter);
        // Starts with both gestures; loadGoods drops pull-up to PULL_FROM_START once a page comes
        // back short.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (loadEnabled) {
                    // Pull-down restarts from page 1, so the reply replaces the rows instead of
                    // appending.
                    pageNumber = 1;
                    loadGoods();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (loadEnabled) {
                    // Pull-up keeps pageNumber, so the next page is fetched and its rows appended.
                    loadGoods();
                }
            }
        });
        adapter.notifyDataSetChanged();

    }

    private void bindViews() {
        if (rootView != null) {
            listView = (PullToRefreshListView) rootView.findViewById(R.id.main_list);
            searchField = (TextView) rootView.findViewById(R.id.et_search);
            // Every clickable control routes to clickListener, which is assigned in a field
            // initializer and is therefore already set when this runs.
            searchField.setOnClickListener(clickListener);
            rootView.findViewById(R.id.iv_switch).setOnClickListener(clickListener);
            sortLayout = (LinearLayout) rootView.findViewById(R.id.ll_choose1);
            sortLayout.setOnClickListener(clickListener);
            categoryLayout = (LinearLayout) rootView.findViewById(R.id.ll_choose2);
            categoryLayout.setOnClickListener(clickListener);
            genreLayout = (LinearLayout) rootView.findViewById(R.id.ll_choose3);
            genreLayout.setOnClickListener(clickListener);
            rootView.findViewById(R.id.tv_choose).setOnClickListener(clickListener);

            // These labels show the current choice of each menu and are rewritten by the menu
            // callbacks and the event handler.
            genreText = (TextView) rootView.findViewById(R.id.tv_necklace);
            sortText = (TextView) rootView.findViewById(R.id.tv_sort);
            categoryText = (TextView) rootView.findViewById(R.id.tv_cat);
        }

    }

    private void hideRefreshing() {
        if (listView != null) {
            // Ends the refresh indicator after either a reply or a failure.
            listView.onRefreshComplete();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_search:
                    // Tapping the field opens the separate search screen with an empty string;
                    // typed searches are handled by the editor action listener instead.
                    SearchGoodsActivity.start(getActivity(), "");
                    break;
                case R.id.iv_switch:
                    toggleGridMode();
                    break;
                case R.id.tv_choose:
                    showFilterPopup();
                    break;
                case R.id.ll_choose1:
                    showSortMenu();
                    break;
                case R.id.ll_choose2:
                    showCategoryMenu();
                    break;
                case R.id.ll_choose3:
                    showGenreMenu();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void loadData() {
        bindViews();
        if (getActivity() != null) {
            initListView();
            // filter must exist before loadGoods, which reads its minPrice and maxPrice; the first
            // load uses the range 0 to 90000000.
            filter = new PriceFilterPopup.PriceRange();
            filter.minPrice = 0;
            filter.maxPrice = 90000000;
            loadFilters();
            loadGoods();
        }
        // Registration happens whether or not the activity was present and is undone in
        // onDestroyView.
        EventBus.getDefault().register(this);
    }

    /**
     * 加载各菜单选择项
     */
    private void loadFilters() {
        // Both requests run independently, so their replies can arrive in either order; each menu
        // returns early until its own list has been filled.
        loadGenres();
        loadCategories();
    }

    /**
     * 加载所有分类
     */
    private void loadCategories() {
        GoodsDataManager.getInstance().getCategoryList(new RequestCallback() {
            @Override
            public void onResponse(String tag, int code, Object result) {
                // A 200 code carries the raw JSON body in result. A response code of 1 marks
                // success, and anything else is silently ignored.
                if (code == 200) {
                    CategoryListResponse response = GsonUtil.getInstance().fromJson((String) result, CategoryListResponse.class);
                    if (response == null || response.code != 1) {
                        return;
                    }
                    // Categories are appended to the existing list rather than replacing it, then
                    // the whole list is passed to AppManager.
                    List<GoodsCategory> data = response.data;
                    if (data != null) {
                        for (int i = 0; i < data.size(); ++i) {
                            categories.add(data.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        AppManager.getInstance().setCategories(categories);
                    }
                }
            }

            @Override
            public void onFailure(String tag, int errorCode, Object errorMsg) {
            }
        });
    }

    /**
     * 加载所有种类
     */
    private void loadGenres() {
        GoodsDataManager.getInstance().getNecklaceList(new RequestCallback() {
            @Override
            public void onResponse(String tag, int code, Object result) {
                if (code == 200) {
                    BannerListResponse response = GsonUtil.getInstance().fromJson((String) result, BannerListResponse.class);
                    if (response == null || response.code != 1) {
                        return;
                    }
                    // genres stays null until a successful reply, and both showGenreMenu and the
                    // event handler skip it while it is null.
                    genres = response.data;
                }
            }

            @Override
            public void onFailure(String tag, int errorCode, Object errorMsg) {
            }
        });
    }

    protected void loadGoods() {
        // Cleared here and set again in both callbacks, so only one goods request runs at a time
        // from the guarded triggers.
        loadEnabled = false;
        GoodsDataManager.getInstance().searchGoods(new RequestCallback() {

            @Override
            public void onResponse(String tag, int code, Object result) {
                hideRefreshing();
                GoodsListResponse response = GsonUtil.getInstance().fromJson(((String) result), GoodsListResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        List<Goods> data = response.data;
                        if (data != null) {
                            // Page 1 means a fresh query, so the old rows and raw goods are
                            // dropped before the new ones are added.
                            if (pageNumber==1) {
                                rows.clear();
                                pageItems.clear();
                            }
                            // 20 matches the page size sent in the request: a full page means more
                            // may exist and pull-up stays on, while, for example, 13 goods leave
                            // only pull-down.
                            if (data.size() >= 20) {
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // Raw goods are kept in pageItems for toggleGridMode, while buildRows
                            // gets only this page's goods, so rows already built are kept.
                            pageItems.addAll(data);
                            buildRows(data);
                            adapter.notifyDataSetChanged();
                            pageNumber++;
                        }
                    } else {
                        // A reply code other than 1 shows its message and leaves pageNumber
                        // unchanged, so retrying asks for the same page.
                        ToastUtil.showCustomToastText(getActivity(), response.msg);
                    }
                }
                loadEnabled = true;
            }

            @Override
            public void onFailure(String tag, int errorCode, Object errorMsg) {
                loadEnabled = true;
                hideRefreshing();
                if (ErrorHandler.handleErrorCode(getActivity(), errorCode, errorMsg)) {
                }
            }
        }, keyword, sortType, categoryId, statusFilter, genreId, filter.minPrice, filter.maxPrice, pageNumber, 20);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ContentItem item) {
        // Only events with mainIndex 1 are handled; their content becomes the genre id. The label
        // changes only if that id is found in genres, and the reload runs without checking
        // loadEnabled.
        if (item == null || item.mainIndex != 1) {
            return;
        }
        genreId = item.content;
        if (genres != null) {
            for (int i = 0; i < genres.size(); i++) {
                if (genreId.equals(genres.get(i).gn_id)) {
                    genreText.setText(genres.get(i).gn_name);
                    break;
                }
            }
        }
        pageNumber = 1;
        loadGoods();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in loadData.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    //显示筛选框
    protected void showFilterPopup() {
        PriceFilterPopup.createPricePopup(getActivity(), new PriceFilterPopup.OnPriceConfirmListener() {
            @Override
            public void onConfirm(PopupWindow window, PriceFilterPopup.PriceRange range) {
                // The popup's range replaces the default one, and the reload starts from page 1
                // without checking loadEnabled.
                filter = range;
                pageNumber = 1;
                loadGoods();
            }
        }).showAsDropDown(sortLayout, 0, 0);
    }

    //显示排序菜单
    protected void showSortMenu() {
        ArrayList<String> sortMenu = new ArrayList<>();
        sortMenu.add(getActivity().getString(R.string.sort_default));
        sortMenu.add(getActivity().getString(R.string.sort_new));
        sortMenu.add(getActivity().getString(R.string.sort_price_low));
        sortMenu.add(getActivity().getString(R.string.sort_price_high));
        OptionPopup.createOptionPopup(getActivity(), sortMenu, new OptionPopup.OnOptionSelectListener() {
            @Override
            public void onOptionSelected(PopupWindow window, int optionIndex) {
                // Menu position maps to the sort code sent to the server: 0 to "1", 1 to "2", 2 to
                // "3", 3 to "4".
                if (optionIndex == 0) {
                    sortType = "1";
                    sortText.setText(R.string.sort_default);
                } else if (optionIndex == 1) {
                    sortType = "2";
                    sortText.setText(R.string.sort_new);
                } else if (optionIndex == 2) {
                    sortType = "3";
                    sortText.setText(R.string.sort_price_low);
                } else if (optionIndex == 3) {
                    sortType = "4";
                    sortText.setText(R.string.sort_price_high);
                }
                // A negative index skips the reload, and the reload is also skipped while a
                // request is outstanding even though the choice and its label are kept; the popup
                // closes in every case.
                if (optionIndex >= 0 && loadEnabled) {
                    pageNumber = 1;
                    loadGoods();
                }
                window.dismiss();
            }
        }).showAsDropDown(sortLayout, 0, 0);
    }

    //显示种类菜单
    protected void showGenreMenu() {
        // The menu is not shown until genres have loaded and at least one exists.
        if (genres == null || genres.size() == 0) {
            return;
        }
        ArrayList<String> cateMenu = new ArrayList<>();
        // Entry 0 clears the genre filter, so menu index i maps to genres.get(i - 1); index 3, for
        // example, selects genres.get(2).
        cateMenu.add("不限");
        for (int i = 0; i < genres.size(); i++) {
            cateMenu.add(genres.get(i).gn_name);
        }
        OptionPopup.createOptionPopup(getActivity(), cateMenu, new OptionPopup.OnOptionSelectListener() {
            @Override
            public void onOptionSelected(PopupWindow window, int optionIndex) {
                if (optionIndex == 0) {
                    genreId = "";
                    genreText.setText("不限");
                } else if (optionIndex > 0) {
                    genreId = genres.get(optionIndex - 1).gn_id;
                    genreText.setText(genres.get(optionIndex - 1).gn_name);
                }
                if (optionIndex >= 0 && loadEnabled) {
                    pageNumber = 1;
                    loadGoods();
                }
                window.dismiss();
            }
        }).showAsDropDown(sortLayout, 0, 0);
    }

    //显示分类菜单
    protected void showCategoryMenu() {
        // Same layout as the genre menu: entry 0 clears categoryId and index i maps to
        // categories.get(i - 1).
        if (categories == null || categories.size() == 0) {
            return;
        }
        ArrayList<String> cateMenu = new ArrayList<>();
        cateMenu.add("不限");
        for (int i = 0; i < categories.size(); i++) {
            cateMenu.add(categories.get(i).gc_name);
        }
        OptionPopup.createOptionPopup(getActivity(), cateMenu, new OptionPopup.OnOptionSelectListener() {
            @Override
            public void onOptionSelected(PopupWindow window, int optionIndex) {
                if (optionIndex == 0) {
                    categoryId = "";
                    categoryText.setText("不限");
                } else if (optionIndex > 0) {
                    categoryId = categories.get(optionIndex - 1).gc_id;
                    categoryText.setText(categories.get(optionIndex - 1).gc_name);
                }
                if (optionIndex >= 0 && loadEnabled) {
                    pageNumber = 1;
                    loadGoods();
                }
                window.dismiss();
            }
        }).showAsDropDown(sortLayout, 0, 0);
    }

    /**
     * 切换显示状态
     */
    public void toggleGridMode() {
        // Flipping the mode rebuilds every row from all goods loaded so far, so switching layouts
        // needs no new request.
        if (gridMode) {
            gridMode = false;
        } else {
            gridMode = true;
        }
        rows.clear();
        buildRows(pageItems);
        adapter.notifyDataSetChanged();
    }

    /*
    多种显示样式，该函数构建不同样式下的数据
     */
    private void buildRows(List<Goods> data) {
        // With gridMode true each goods gets its own row of type 2; otherwise goods are paired
        // into rows of type 3.
        if (gridMode) {
            for (int i = 0; i < data.size(); i++) {
                DynamicItem item = new DynamicItem();
                item.dynamicType = 2;
                item.info = data.get(i);
                rows.add(item);
            }
        } else {
            // Ceiling of half the count: 5 goods give 3 rows holding [0,1], [2,3] and [4].
            int rowCount = data.size() % 2 == 0 ? (data.size() / 2) : (data.size() / 2 + 1);
            for (int i = 0; i < rowCount; i++) {
                List<Goods> goodsPair = new ArrayList<>();
                DynamicItem item = new DynamicItem();
                item.dynamicType = 3;
                goodsPair.add(data.get(i * 2));
                // Guards the last row when the count is odd, leaving it with a single goods.
                if (data.size() > 2 * i + 1) {
                    goodsPair.add(data.get(2 * i + 1));
                }
                item.info = goodsPair;
                rows.add(item);
            }
        }
    }

}
