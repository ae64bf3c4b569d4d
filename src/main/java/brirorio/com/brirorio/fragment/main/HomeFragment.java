/*
 * Builds the home tab as a pull-to-refresh list. Its headers are a banner carousel and a buy/sell
 * button bar, its rows are groups of four tags, and its footer is a horizontal strip of
 * recommended goods. loadData binds the views, assembles the list, then starts three independent
 * requests. Their callbacks refill the shared lists slideList, rowList and footerGoods in place
 * and notify the matching adapters. canLoad keeps at most one tag request in flight, and pull-down
 * reuses the same loaders. EventBus registration happens in loadData and is undone in
 * onDestroyView; city events update the city label.
 */
package brirorio.com.brirorio.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.ChangeCityActivity;
import brirorio.com.brirorio.activity.CustomWebViewActivty;
import brirorio.com.brirorio.activity.MainActivity;
import brirorio.com.brirorio.activity.good.GoodDetailActivity;
import brirorio.com.brirorio.activity.search.SearchGoodsActivity;
import brirorio.com.brirorio.adapter.ItemTypeProvider;
import brirorio.com.brirorio.adapter.MultiTypeAdapter;
import brirorio.com.brirorio.adapter.banner.BannerLinkAdapter;
import brirorio.com.brirorio.adapter.holder.BaseHolder;
import brirorio.com.brirorio.adapter.list.GoodsAdapter;
import brirorio.com.brirorio.adapter.type.ItemViewType;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.fragment.BaseFragment;
import brirorio.com.brirorio.model.ContentItem;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.region.CityModel;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.model.response.GoodsListResponse;
import brirorio.com.brirorio.model.response.ShopListResponse;
import brirorio.com.brirorio.model.response.SlideListResponse;
import brirorio.com.brirorio.model.slide.Slide;
import brirorio.com.brirorio.goods.GoodsTag;
import brirorio.com.brirorio.ui.scrollpager.MyHorizontalScrollView;
import brirorio.com.brirorio.ui.view.ScrollBannerView;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util.cache.CacheSettings;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @ClassName HomeFragment
 * @Description 首页
 */
public class HomeFragment extends BaseFragment implements ScrollBannerView.OnSlideClickListener {
    //商品滚动提示
    protected MyHorizontalScrollView goodsScrollView;
    /**
     * Created lazily by refreshGoodsAdapter on the first non-empty goods load, and null until
     * then.
     */
    protected GoodsAdapter goodsAdapter;
    private View rootView;
    private PullToRefreshListView mainListView;
    private MultiTypeAdapter listAdapter;
    private ScrollBannerView bannerView;
    /**
     * initList replaces this list before the banner is built, and the banner and its adapter hold
     * that same instance, so loadSlides refills it rather than reassigning it.
     */
    private List<Slide> slideList;
    private BannerLinkAdapter bannerAdapter;

    //列表加载相关变量
    private int page=1;
    /**
     * Backing list of MultiTypeAdapter, holding one DynamicItem per row of up to four tags and
     * rebuilt on each successful tag load.
     */
    private List<DynamicItem> rowList=new ArrayList<>();
    /**
     * False while a tag request is in flight; both the response and failure callbacks set it back
     * to true so a later pull can load again.
     */
    private boolean canLoad=true;

    /**
     * Filled only by loadGoodsList and shared with goodsAdapter, so it is mutated in place and
     * never reassigned.
     */
    private List<Goods> footerGoods=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_ attributes on the layout's root are not applied;
        // the view is kept for bindViews and the city label.
        rootView = inflater.inflate(R.layout.fragment_main_homepage, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All list building and loading lives in loadData below rather than here.
        lazyLoad();
    }

    /**
     * 初始化列表
     */
    private void initList() {
        // A fresh list is created before the banner is built so the new banner and its adapter
        // bind to the list that loadSlides later fills.
        slideList=new ArrayList<>();
        addBannerHeader();
    }

    /**
     * 添加banner广告轮播
     */
    private void addBannerHeader() {
        // Guards repeated calls: the old banner stops auto-scrolling and is detached, so banner
        // headers never stack up.
        if(bannerView!=null){
            bannerView.stopAutoScroll();
            mainListView.getRefreshableView().removeHeaderView(bannerView);
        }
        AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        bannerView = new ScrollBannerView(getActivity());
        bannerView.setLayoutParams(mLayoutParams);
        bannerAdapter = new BannerLinkAdapter(getActivity(),slideList);
        // Passing this as the listener routes banner taps to onSlideClick.
        bannerView.bind(bannerAdapter, slideList,this);
        // Added before addBuySaleHeader runs, so the banner sits above the button bar.
        mainListView.getRefreshableView().addHeaderView(bannerView);
    }

    /**
     * Receives ContentItem posts, including the ones onSlideClick sends, and ignores them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ContentItem item) {
    }

    private void addBuySaleHeader() {
        View btnView = View.inflate(getActivity(), R.layout.layout_item_buy_sale, null);
        // Both buttons use the shared onClickListener, which switches MainActivity to tab 1 for
        // buy and tab 2 for sale.
        btnView.findViewById(R.id.btn_buy).setOnClickListener(onClickListener);
        btnView.findViewById(R.id.btn_sale).setOnClickListener(onClickListener);
        mainListView.getRefreshableView().addHeaderView(btnView);
    }


    private void addGoodsFooter(){
        //添加商品提示
        View headView = View.inflate(getActivity(), R.layout.layout_item_goods, null);
        goodsScrollView = (MyHorizontalScrollView) headView.findViewById(R.id.scroll_image);
        headView.findViewById(R.id.rl_goods_header).setOnClickListener(onClickListener);
        // As a footer, the goods strip scrolls in below every tag row; tapping its header switches
        // to tab 1.
        mainListView.getRefreshableView().addFooterView(headView);

        // At setup footerGoods is usually still empty, so this normally does nothing. loadGoodsList
        // calls it again when goods arrive.
        refreshGoodsAdapter();
    }

    private void refreshGoodsAdapter() {
        // A null or empty goods list leaves everything untouched, so an empty load keeps the
        // previous strip.
        if(footerGoods!=null && footerGoods.size()>0){

            // The adapter is created once, on the first non-empty data, and holds footerGoods itself.
            // Later loads only clear and refill that list and notify. An empty list leaves the
            // scroll view without an adapter.
            if (goodsAdapter == null) {
                goodsAdapter = new GoodsAdapter(getActivity(), footerGoods);
                goodsScrollView.setAdapter(goodsAdapter);
            }
            goodsAdapter.notifyDataSetChanged();

            // The outer list is notified as well, since the strip lives in its footer.
            listAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 列表设置
     */
    private void setupListView() {
        // Headers are added in display order, first the banner through initList and then the
        // buy/sell bar.
        initList();
        addBuySaleHeader();

        listAdapter = new MultiTypeAdapter(this,rowList,new ItemTypeProvider() {
            @Override
            public Class<? extends BaseHolder> getHolderClass(int position) {
                // Each row's holder class comes from its dynamicType, looked up by position in
                // rowList, so this must be the same list the adapter was given.
                return ItemViewType.getViewHolderByIndex(rowList.get(position).dynamicType);
            }

            @Override
            public int getItemTypeCount() {
                // Reports one view type per enum ordinal from 0 through UNKNOWN, so every ordinal
                // up to UNKNOWN is a valid type index.
                return ItemViewType.UNKNOWN.ordinal()+1;
            }

            @Override
            public boolean isFullSpan(int position) {
                return true;
            }

        });
        mainListView.setAdapter(listAdapter);
        // Only pull-down from the top of the list is enabled.
        mainListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mainListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull while a tag request is pending starts no second one, and that pending
                // request's callback stops the refresh indicator; page resets to 1 only when a new
                // load begins.
                if (canLoad) {
                    page=1;
                    loadTagRows();
                }
                // Goods are refetched only while the footer strip is still empty.
                if(footerGoods==null || footerGoods.size()==0) {
                    loadGoodsList();
                }

            }

            // 加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads tags again without touching page; loadTagRows rebuilds rowList from
                // scratch either way.
                if (canLoad) {
                    loadTagRows();
                }

            }
        });

        // The footer is added after the adapter and refresh listener are in place.
        addGoodsFooter();

        listAdapter.notifyDataSetChanged();
        //显示城市
        ((TextView)rootView.findViewById(R.id.tv_search_city)).setText(CacheSettings.getInstance(getActivity()).getCity());
    }


    private void bindViews() {
        if(rootView != null){
            // mainListView is assigned here, and setupListView, stopRefresh and every load
            // callback depend on it.
            mainListView = (PullToRefreshListView) rootView.findViewById(R.id.main_list);
            rootView.findViewById(R.id.iv_search).setOnClickListener(onClickListener);
            // The search icon and the search text share one case in onClickListener.
            rootView.findViewById(R.id.tv_search).setOnClickListener(onClickListener);
            rootView.findViewById(R.id.rl_city).setOnClickListener(onClickListener);

        }

    }


    @Override
    protected void loadData() {
        // bindViews must run first because setupListView and the load callbacks use mainListView.
        bindViews();

        if(getActivity()!=null){
            // setupListView runs before the requests so bannerView, listAdapter and
            // goodsScrollView exist when their callbacks fire.
            setupListView();

            loadSlides();

            if (canLoad) {
                loadTagRows();
            }

            loadGoodsList();
        }
        /**注册订阅者**/
        EventBus.getDefault().register(this);
    }

    /**
     * 获取商品列表
     */
    private void loadGoodsList(){
        // The footer goods are replaced only on HTTP 200 with code 1; failures and other codes
        // leave the current goods in place.
        GoodsDataManager.getInstance().getRecommendIndex(new RequestCallback() {
            @Override
            public void onResponse(String url, int statusCode, Object result) {
                if (statusCode == 200) {

                    GoodsListResponse res = GsonUtil.getInstance().fromJson((String)result, GoodsListResponse.class);

                    if (res!=null && res.code==1){
                        // Clearing and refilling keeps the same instance that goodsAdapter holds.
                        footerGoods.clear();
                        footerGoods.addAll(res.list);
                        refreshGoodsAdapter();
                    }
                }

            }

            @Override
            public void onFailure(String url, int statusCode, Object result) {

            }
        },"");

    }


    /**
     * 获取banner
     */
    private void loadSlides(){
        // The same rule applies here (status 200 and code 1), and slideList is refilled in place
        // because bannerView and bannerAdapter hold it.
        GoodsDataManager.getInstance().getBanner(new RequestCallback() {
            @Override
            public void onResponse(String url, int statusCode, Object result) {
                if (statusCode == 200) {

                    SlideListResponse res = GsonUtil.getInstance().fromJson((String)result, SlideListResponse.class);

                    if (res!=null && res.code==1){
                        slideList.clear();
                        slideList.addAll(res.data);

                        bannerView.notifyDataChanged();

                        // The list is notified too because the banner is one of its headers.
                        listAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onFailure(String url, int statusCode, Object result) {

            }
        });
    }

    /**
     * 加载小分类列表
     */
    private void loadTagRows() {
        // Set before the request so an overlapping pull cannot start a second one.
        canLoad = false;
        GoodsDataManager.getInstance().getIndexTag(new RequestCallback() {
            @Override
            public void onResponse(String url, int statusCode, Object result) {
                canLoad = true;
                // The flag is reset and the indicator stopped before the status check, so both
                // happen even on non-200 replies or when parsing throws.
                stopRefresh();
                if (statusCode == 200) {
                    ShopListResponse res = GsonUtil.getInstance().fromJson((String)result, ShopListResponse.class);

                    if (res!=null && res.code==1){

                        List tagList = res.list;

                        if(tagList!=null){

                            // An extra "全部" tag with GOODS_TAG_ID_ALL is appended after the server
                            // tags, so it always lands in the last row.
                            GoodsTag addTag=new GoodsTag();
                            addTag.tag_name= "全部";
                            addTag.goods_tag_id=GoodsTag.GOODS_TAG_ID_ALL;

                            tagList.add(addTag);

                            // rowList is cleared only when a tag list arrived; a null list keeps
                            // the old rows.
                            rowList.clear();


                            DynamicItem dynamicItem;
                            List rowTags=new ArrayList<>();
                            /**把标签按4个一排加入动态项目里**/
                            for (int i=0;i<tagList.size();i++){
                                rowTags.add(tagList.get(i));
                                // Example: 9 server tags plus the added one give 10, which emit
                                // rows of 4 and 4 and leave 2 in rowTags.
                                if (rowTags.size()>=4){
                                    dynamicItem=new DynamicItem();
                                    dynamicItem.info=rowTags;
                                    dynamicItem.dynamicType=1;
                                    rowList.add(dynamicItem);

                                    rowTags=new ArrayList<>();
                                }
                            }
                            /**最后不够4个一排的也加入**/
                            if (tagList.size()>0 && tagList.size() % 4 != 0){
                                dynamicItem=new DynamicItem();
                                dynamicItem.info=rowTags;
                                dynamicItem.dynamicType=1;
                                rowList.add(dynamicItem);
                            }
                        }
                        // Notified whenever code is 1, whether or not rows changed.
                        listAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onFailure(String url, int statusCode, Object result) {
                // Failure also clears the pending flag and the refresh indicator so the next pull
                // can retry.
                stopRefresh();
                canLoad = true;
            }
        }, "");
    }


    private void stopRefresh() {
        // The null check covers calls made before bindViews has found the list.
        if (mainListView != null) {
            mainListView.onRefreshComplete();
        }
    }

    /**
     * Shared by the search views, the city row, the buy/sell buttons and the goods footer header;
     * the tab cases cast the host to MainActivity, so the fragment must live in one.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_search:
                case R.id.tv_search:
                    //搜索
                    SearchGoodsActivity.start(getActivity(),"");
                    break;
                case R.id.rl_city:
                    //选择城市
                    ChangeCityActivity.start(getActivity(), CacheSettings.getInstance(getActivity()).getCity(), CacheSettings.getInstance(getActivity()).getAreaCode());
                    break;
                case R.id.btn_buy:
                    ((MainActivity)getActivity()).switchToTab(1);
                    break;
                case R.id.btn_sale:
                    ((MainActivity)getActivity()).switchToTab(2);
                    break;
                // The goods footer header leads to the same tab as the buy button.
                case R.id.rl_goods_header:
                    ((MainActivity)getActivity()).switchToTab(1);
                    break;
                default:
                    break;
            }
        }

    };


    @Override
    public void onDestroyView() {
        /**解除注册订阅者**/
        EventBus.getDefault().unregister(this);
        // Unregistering first undoes the registration made in loadData before the view is torn
        // down.
        super.onDestroyView();
    }


    @Override
    public void onSlideClick(int position) {

        // Positions past the end of slideList are ignored.
        if (slideList!=null && slideList.size()>position){

            Slide curSlide=slideList.get(position);
            // Dispatches on slide_cid. URL slides open the web view and goods slides open the
            // detail screen by the id in slide_url. Classify slides post a ContentItem, and search
            // slides open search with slide_url as the query. Any other value does nothing.
            if (curSlide.slide_cid==Slide.TYPE_SLIDE_CID_URL){
                //外链
                CustomWebViewActivty.start(getActivity(), curSlide.slide_url, "", true);
            }else if(curSlide.slide_cid==Slide.TYPE_SLIDE_CID_GOOD){
                //商品
                GoodDetailActivity.launchById(getActivity(), curSlide.slide_url);
            }else if(curSlide.slide_cid==Slide.TYPE_SLIDE_CID_GOOD_CLASSIFY){
                //分类
                ContentItem contentItem=new ContentItem();
                // The event carries mainIndex 1 and slide_url as content; this fragment's own
                // ContentItem handler ignores it.
                contentItem.mainIndex=1;
                contentItem.content=curSlide.slide_url;
                EventBus.getDefault().post(contentItem);
            }else if(curSlide.slide_cid==Slide.TYPE_SLIDE_CID_GOOD_SEARCH){
                //搜索
                SearchGoodsActivity.start(getActivity(),curSlide.slide_url);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is resumed; the null check covers a resume
        // before loadData has built the banner.
        if(bannerView!=null){
            bannerView.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(bannerView!=null){
            // Paired with onResume so the carousel stops while the fragment is not visible.
            bannerView.stopAutoScroll();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CityModel city) {
        // ThreadMode.MAIN delivers on the UI thread, so the label is set directly, and null events
        // are ignored.
        if(city!=null){
            ((TextView)rootView.findViewById(R.id.tv_search_city)).setText(city.getName());
        }

    }
}
