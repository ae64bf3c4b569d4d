/*
 * Shows one goods item as a list header and a pull-to-refresh list below it. The header holds the
 * seller, price, description, counts and up to ten images. The list items are comments (type 20),
 * one section marker (type 10) and pairs of recommended goods (type 3). The goods come from the
 * intent or are requested by id; a successful detail response refills the header and then loads
 * the comments, which go in front of the marker, while recommended pairs are appended after it.
 * Comment taps arrive over EventBus and either offer to delete one's own comment or aim the input
 * at that commenter. replyToUid and replyCommentId, set by those taps and reset after each send,
 * decide what the next message answers, and isSending blocks a second send while one is pending.
 */
package brirorio.com.brirorio.activity.good;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.ItemTypeProvider;
import brirorio.com.brirorio.adapter.MultiTypeAdapter;
import brirorio.com.brirorio.adapter.holder.BaseHolder;
import brirorio.com.brirorio.adapter.type.ItemViewType;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.activity.login.LoginActivity;
import brirorio.com.brirorio.activity.my.GoodsPraiseSituatioActivity;
import brirorio.com.brirorio.activity.photo.PhotoViewActivity;
import brirorio.com.brirorio.activity.user.RuleViewActivty;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.model.entry.IndexedEntity;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.model.goods.Comment;
import brirorio.com.brirorio.model.response.BaseResponse;
import brirorio.com.brirorio.model.response.CommentListResponse;
import brirorio.com.brirorio.model.response.GoodsListResponse;
import brirorio.com.brirorio.model.response.GoodsResponse;
import brirorio.com.brirorio.share.ShareInfo;
import brirorio.com.brirorio.ui.dialog.ListDialog;
import brirorio.com.brirorio.util2.DialogBuilder;
import brirorio.com.brirorio.util2.ErrorHandler;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;
import brirorio.com.brirorio.util.view.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodDetailActivity extends BaseActivity {
    @Bind(R.id.tv_words)
    TextView tvWords;
    @Bind(R.id.tv_up)
    TextView tvUp;
    @Bind(R.id.ll_rule)
    LinearLayout llRule;
    @Bind(R.id.ll_contact)
    LinearLayout llContact;
    @Bind(R.id.ll_bottom)
    LinearLayout llBottom;
    @Bind(R.id.rl_change)
    RelativeLayout rlChange;
    @Bind(R.id.editTextMessage)
    EditText editTextMessage;
    @Bind(R.id.tv_send_message)
    TextView tvSendMessage;
    @Bind(R.id.rl_bottom_input)
    RelativeLayout rlBottomInput;
    /**
     * These header views are found in addGoodsHeaderView and written by fillGoodsInfo. They stay
     * null until setupList has run.
     */
    private TextView sellerNameView;
    private ImageView sellerAvatarView;
    private TextView addTimeView;

    private TextView priceView;
    private TextView titleDescView;
    private TextView cityView;

    private TextView categoryView;
    private TextView loveCountView;
    private TextView viewCountView;
    private TextView hotCommentTitleView;
    /**
     * Created in setupList over the items list. Every change to items here is followed by
     * notifyDataSetChanged on it.
     */
    private MultiTypeAdapter adapter;
    private TextView praiseButton;

    /**
     * Backing list shared with the adapter, in the order comment items, then the single type 10
     * marker, then recommended pairs. The adapter reads each item's dynamicType to choose its
     * holder.
     */
    private List<DynamicItem> items = new ArrayList<>();

    //goods image views
    protected LinearLayout imagesLayout;
    /**
     * Holds the ten header image slots that addGoodsHeaderView adds in order, so index i shows
     * image i of goods_img_info.
     */
    private ArrayList<ImageView> goodsImageViews = new ArrayList<>();

    /**
     * Opens the screen with only an id. The header stays empty until the detail request answers.
     */
    public static void launchById(Context ctx, String goodsId) {
        Intent intent = new Intent(ctx, GoodDetailActivity.class);
        intent.putExtra("goods_id", goodsId);
        ctx.startActivity(intent);
    }

    /**
     * Passes the whole goods object as a Serializable extra so the header can be filled before the
     * detail request returns. readIntentExtras then takes the id from it.
     */
    public static void launch(Context ctx, Goods goods) {
        Intent intent = new Intent(ctx, GoodDetailActivity.class);
        intent.putExtra("goods", goods);
        ctx.startActivity(intent);
    }

    /**
     * goodsInfo is null until an intent extra or a successful detail response sets it, so most
     * click cases check it first.
     */
    protected String goodsId;
    protected Goods goodsInfo;

    protected List<Comment> commentList = new ArrayList<Comment>();
    /**
     * Recipient uid for the next message. It starts as "0", becomes the seller's uid once the
     * goods are known, and becomes a commenter's uid after a tap on their comment.
     */
    protected String replyToUid = "0";

    protected String replyCommentId = "0";

    /**
     * True only while an addComment request is pending.
     */
    protected boolean isSending = false;

    /**
     * Stays true until the first successful detail response. The image slots are therefore wired
     * by the intent fill and by that first response, but not by later refreshes.
     */
    protected boolean isFirstLoad = true;
    /**
     * Index of the type 10 marker as insertComments last found it. Because it is static, every
     * instance of this activity shares one value.
     */
    protected static int headerPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_detail);
        // onDestroy unregisters, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        // Order matters. ButterKnife must bind before bindViews wires the @Bind fields. bindViews
        // sets refreshListView, which setupList needs for the header. setupList creates the header
        // views and the adapter that fillGoodsInfo uses.
        readIntentExtras();

        bindViews();

        setupList();

        // Fills the header from the intent's goods, if any. A screen opened by id shows an empty
        // header until loadGoodsDetail answers.
        fillGoodsInfo();

        loadGoodsDetail();

        // Recommended goods are requested only here and not on pull-to-refresh, so the pairs are
        // added once.
        loadRecommendedGoods();
    }

    /**
     * 加载店铺推荐商品
     */
    protected void loadRecommendedGoods() {
        // On code 1 the list is split into pairs and appended. Any other code shows the server
        // message. An unparsable body or a failure changes nothing.
        GoodsDataManager.getInstance().getGoodsRecommend(new RequestCallback() {
            @Override
            public void onResponse(String tag, int ret, Object extra) {
                stopRefresh();
                GoodsListResponse response = GsonUtil.getInstance().fromJson((String) extra, GoodsListResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        addGoodsPairs(response.list);
                    } else {
                        ToastUtil.showCustomToastText(GoodDetailActivity.this, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String tag, int ret, Object extra) {
            }
        }, "");
    }

    /**
     * 显示商品数据
     */
    protected void fillGoodsInfo() {
        // Any exception inside stops the remaining steps and is only printed, so the header can
        // end up partly filled.
        try {
            if (goodsInfo != null) {
                if (goodsInfo.seller_info != null) {
                    // The seller is the default recipient of a new message.
                    replyToUid = goodsInfo.seller_info.uid;
                    //设置显示与否
                    if (!AppManager.getInstance().getUserId().equals(goodsInfo.seller_info.uid) &&
                            !"2".equals(goodsInfo.goods_status) && !"3".equals(goodsInfo.goods_status)) {
                    } else {
                        // Contact is hidden when the viewer is the seller or the status is "2" or
                        // "3". Otherwise its visibility is left as the layout set it.
                        llContact.setVisibility(View.GONE);
                    }
                    //end
                    sellerNameView.setText(goodsInfo.seller_info.user_nicename);
                    ImageLoader.getInstance().loadCircleImage(this, goodsInfo.seller_info.avatar, sellerAvatarView, R.drawable.czj_details_header);
                    // Tapping the avatar opens GoodsPraiseSituatioActivity for the seller's uid.
                    sellerAvatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GoodsPraiseSituatioActivity.startWithUid(GoodDetailActivity.this, goodsInfo.seller_info.uid, 11);
                        }
                    });
                }

                addTimeView.setText(goodsInfo.add_time);
                priceView.setText("￥" + goodsInfo.goods_price);

                titleDescView.setText(goodsInfo.goods_name + "\n" + goodsInfo.goods_desc);
                cityView.setText("来自" + goodsInfo.city);
                loveCountView.setText(goodsInfo.love_count + "人点赞");

                viewCountView.setText(goodsInfo.view_count + "人浏览");
                hotCommentTitleView.setText("热门留言（" + goodsInfo.comment_count + ")");

                categoryView.setText(goodsInfo.gn_name);

                // updateFavState reads is_fav, so it must run after goodsInfo is set.
                updateFavState();

                //display img
                if (goodsInfo.goods_img_info != null && isFirstLoad) {
                    // Example: with 3 images this loop shows and wires slots 0 to 2, and the loop
                    // below hides slots 3 to 9.
                    int size = goodsInfo.goods_img_info.size();

                    for (int i = 0; i < size; i++) {
                        goodsImageViews.get(i).setVisibility(View.VISIBLE);
                        // Final copies for the listener: position is the tapped image, passed as
                        // the viewer's start index.
                        final int count = size;
                        final int position = i;
                        goodsImageViews.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> images = new ArrayList<>();
                                // The url list is built at tap time from the current goodsInfo,
                                // limited to the count captured when the slot was wired.
                                for (int i = 0; i < count; i++) {
                                    images.add(goodsInfo.goods_img_info.get(i).goods_img);
                                }
                                PhotoViewActivity.start(GoodDetailActivity.this, position, images);
                            }
                        });
                        ImageLoader.getInstance().loadPlaceholder(this, goodsInfo.goods_img_info.get(i).goods_img, goodsImageViews.get(i));
                    }

                    // Continues from size and hides the unused slots up to the tenth.
                    for (; size < 10; size++) {
                        goodsImageViews.get(size).setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示分享面板
     */
    private void showShareDialog() {
        // Nothing happens until the goods have loaded. The dialog lays out share targets in four
        // columns and reports outcomes to shareListener.
        if (goodsInfo != null) {
            ShareInfo info = new ShareInfo();
            info.title = goodsInfo.goods_name;
            info.imageurl = goodsInfo.goods_img;
            info.text = goodsInfo.goods_desc;
            info.url = "http://m.shop.example/api/share/goods?goods_id=" + goodsInfo.goods_id;

            new DialogBuilder(this)
                    .setColumnCount(4)
                    .addDivider()
                    .addShareItems(info)
                    .setCancelButton(getString(R.string.cancel), null)
                    .setShareListener(shareListener)
                    .create(this)
                    .show();
        }
    }

    /**
     * 将推荐商品两两一组加入列表
     */
    protected void addGoodsPairs(List<Goods> items) {
        // pieceCount is the count halved and rounded up. For example, 5 goods give 3 pairs: (0,1),
        // (2,3) and (4). An empty list adds nothing and only notifies.
        int pieceCount = items.size() % 2 == 0 ? items.size() / 2 : items.size() / 2 + 1;

        for (int i = 0; i < pieceCount; i++) {
            List<Goods> goodsPairs = new ArrayList<>();
            DynamicItem item = new DynamicItem();
            item.dynamicType = 3;
            goodsPairs.add(items.get(i * 2));
            // When the count is odd, the last pair holds only one item.
            if (items.size() > i * 2 + 1) {
                goodsPairs.add(items.get(i * 2 + 1));
            }
            item.info = goodsPairs;
            // Appending at the end places the pairs after the marker and any comments.
            this.items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    protected void insertComments(List<Comment> list) {
        // The scan runs over all items without stopping, so headerPosition ends at the last type
        // 10 index. setupList adds exactly one marker.
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).dynamicType == 10) {
                headerPosition = i;
            }
        }

        // Removes the previous comment items, which all sit before the marker. It walks from high
        // to low index so the lower indices stay valid. Example: for [c1, c2, marker, pairs] with
        // headerPosition 2, it removes index 1 and then index 0.
        for (int i = headerPosition - 1; i >= 0; i--) {
            this.items.remove(i);
        }

        List<DynamicItem> commentItems = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            DynamicItem item = new DynamicItem();
            item.dynamicType = 20;
            // Each comment gets the seller id as master_uid. This needs goodsInfo, which
            // loadGoodsDetail sets before it calls loadComments.
            list.get(i).master_uid = goodsInfo.seller_id;
            item.info = list.get(i);
            commentItems.add(item);
        }
        // Inserting at 0 puts the new comments back in front of the marker, in server order.
        // Continuing the example, three new comments give [n1, n2, n3, marker, pairs].
        this.items.addAll(0, commentItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives an IndexedEntity event on the main thread, so views can be changed here. A tap on
     * one's own comment offers deletion. A tap on someone else's comment opens the input aimed at
     * that commenter and comment, and sendComment then uses those values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IndexedEntity entity) {
        if (entity != null) {
            Comment comment = entity.entity;
            if (comment != null && comment.user_info != null) {
                if (AppManager.getInstance().getUserId().equals(comment.user_info.uid)) {
                    showDeleteCommentDialog(comment);
                } else {
                    llBottom.setVisibility(View.GONE);
                    rlBottomInput.setVisibility(View.VISIBLE);
                    editTextMessage.setHint("回复@" + comment.user_info.user_nicename + ":");
                    replyToUid = comment.user_info.uid;
                    replyCommentId = comment.comment_id;
                }
            }
        }
    }

    /**
     * 加载留言
     */
    protected void loadComments() {
        // On code 1 the returned list replaces commentList and rebuilds the comment part of the
        // list. Other codes show the server message, and a failure changes nothing.
        GoodsDataManager.getInstance().getGoodsComments(new RequestCallback() {
            @Override
            public void onResponse(String tag, int ret, Object extra) {
                stopRefresh();
                CommentListResponse response = GsonUtil.getInstance().fromJson((String) extra, CommentListResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        commentList = response.data;
                        insertComments(commentList);
                    } else {
                        ToastUtil.showCustomToastText(GoodDetailActivity.this, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String tag, int ret, Object extra) {
            }
        }, goodsId, "1", "200");
    }

    private void loadGoodsDetail() {
        // Runs at start and on pull-down, and stopRefresh is the first call on every response and
        // failure. On code 1 the new goods refill the header, and only then are comments
        // requested, because insertComments reads goodsInfo.
        GoodsDataManager.getInstance().getGoodsDetail(new RequestCallback() {
            @Override
            public void onResponse(String tag, int ret, Object extra) {
                stopRefresh();
                GoodsResponse response = GsonUtil.getInstance().fromJson((String) extra, GoodsResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        goodsInfo = response.data;
                        fillGoodsInfo();
                        loadComments();

                        // Cleared after the first successful fill, so later refreshes leave the
                        // image slots as they were wired.
                        isFirstLoad = false;
                    } else {
                        ToastUtil.showCustomToastText(GoodDetailActivity.this, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String tag, int ret, Object extra) {
                stopRefresh();
                ErrorHandler.handleErrorCode(GoodDetailActivity.this, ret, extra);
            }
        }, goodsId);
    }

    private void readIntentExtras() {
        // When both extras are present, the goods object wins: its goods_id replaces the goods_id
        // extra.
        if (getIntent() != null) {
            goodsId = getIntent().getStringExtra("goods_id");
            goodsInfo = (Goods) getIntent().getSerializableExtra("goods");
            if (goodsInfo != null) {
                goodsId = goodsInfo.goods_id;
                if (goodsInfo.seller_info != null) {
                    // Sets the default reply target before any view exists.
                    replyToUid = goodsInfo.seller_info.uid;
                }
            }
        }
    }

    private void bindViews() {
        // setupList needs refreshListView, so it must be assigned here first.
        refreshListView = (PullToRefreshListView) findViewById(R.id.main_list);
        // praiseButton and tvUp are the same view, R.id.tv_up.
        praiseButton = (TextView) findViewById(R.id.tv_up);
        // All of these views share clickListener, which dispatches on the view id.
        praiseButton.setOnClickListener(clickListener);
        tvWords.setOnClickListener(clickListener);
        llRule.setOnClickListener(clickListener);
        rlChange.setOnClickListener(clickListener);
        tvSendMessage.setOnClickListener(clickListener);

        llContact.setOnClickListener(clickListener);
    }

    private void setupList() {
        initHeader();
        setTitleText("宝贝详情");
        setRightIcon(R.drawable.czj_details_share);
        setRightIconListener(clickListener);
        // The header is added before setAdapter, which ListView on older Android versions
        // requires.
        addGoodsHeaderView();

        adapter = new MultiTypeAdapter(this, items, new ItemTypeProvider() {
            @Override
            public Class<? extends BaseHolder> getHolderClass(int position) {
                // Each item's dynamicType is mapped to its holder class through ItemViewType.
                return ItemViewType.getViewHolderByIndex(items.get(position).dynamicType);
            }

            @Override
            public int getItemTypeCount() {
                // Reports as many view types as ItemViewType has constants, up to and including
                // UNKNOWN.
                return ItemViewType.UNKNOWN.ordinal() + 1;
            }

            @Override
            public boolean isFullSpan(int position) {
                return true;
            }
        });
        refreshListView.setAdapter(adapter);
        // Only pull-down is enabled. It reloads the goods and, through them, the comments, while
        // the pull-up handler does nothing.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadGoodsDetail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // This single type 10 marker divides the list: insertComments puts comments before it, and
        // addGoodsPairs appends pairs after it.
        DynamicItem item = new DynamicItem();
        item.dynamicType = 10;
        item.info = "示例商城推荐";
        items.add(item);
        adapter.notifyDataSetChanged();
    }


    protected void sendComment() {
        // Ignores the tap while the field is empty or a send is still pending.
        if (!TextUtils.isEmpty(editTextMessage.getText()) && !isSending) {
            // Set before the request and cleared in both callbacks, including after a non-success
            // code or an unparsable reply, so a failed send does not keep sending blocked.
            isSending = true;
            GoodsDataManager.getInstance().addComment(new RequestCallback() {
                @Override
                public void onResponse(String tag, int ret, Object extra) {
                    BaseResponse response = GsonUtil.getInstance().fromJson((String) extra, BaseResponse.class);
                    if (response != null) {
                        if (response.code == 1) {
                            editTextMessage.setText("");
                            editTextMessage.setHint("");
                            // The next message goes to the seller again, not to the comment just answered.
                            replyCommentId = "0";
                            if (goodsInfo != null && goodsInfo.seller_info != null) {
                                replyToUid = goodsInfo.seller_info.uid;
                            }
                            // Reloading the comments brings the new message into the list.
                            loadComments();
                        } else {
                            ToastUtil.showCustomToastText(GoodDetailActivity.this, response.msg);
                        }
                    }
                    isSending = false;
                }

                @Override
                public void onFailure(String tag, int ret, Object extra) {
                    isSending = false;
                    ErrorHandler.handleErrorCode(GoodDetailActivity.this, ret, extra);
                }
            }, goodsId, editTextMessage.getText().toString(), replyToUid, replyCommentId);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bus from holding and calling this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the share SDK can finish shares that went through another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * add the goods detail header view to the list
     */
    protected void addGoodsHeaderView() {

        // Inflated without a parent. The list view attaches it as a header below.
        View view = View.inflate(GoodDetailActivity.this, R.layout.layout_goods_detail_head, null);

        sellerNameView = (TextView) view.findViewById(R.id.tv1);
        addTimeView = (TextView) view.findViewById(R.id.tv2);

        priceView = (TextView) view.findViewById(R.id.tv4);
        titleDescView = (TextView) view.findViewById(R.id.tv5);
        cityView = (TextView) view.findViewById(R.id.tv6);

        categoryView = (TextView) view.findViewById(R.id.tv7);
        loveCountView = (TextView) view.findViewById(R.id.tv8);
        viewCountView = (TextView) view.findViewById(R.id.tv9);
        hotCommentTitleView = (TextView) view.findViewById(R.id.tv10);

        sellerAvatarView = (ImageView) view.findViewById(R.id.iv1);

        imagesLayout = (LinearLayout) view.findViewById(R.id.ll_imgs);

        //InitImageViews
        goodsImageViews.add((ImageView) view.findViewById(R.id.iv11));
        // This and the neighbouring adds keep the fixed order iv11 to iv20, so list index i
        // matches the image position fillGoodsInfo uses.
        goodsImageViews.add((ImageView) view.findViewById(R.id.iv12));
        goodsImageViews.add((ImageView) view.findViewById(R.id.iv13));
        goodsImageViews.add((ImageView) view.findViewById(R.id.iv14));
        goodsImageViews.add((ImageView) view.findViewById(R.id.iv15));
        goodsImageViews.add((ImageView) view.findViewById(R.id.iv16));
        goodsImageViews.add((ImageView) view.findViewById(R.id.iv17));
        goodsImageViews.add((ImageView) view.findViewById(R.id.iv18));
        goodsImageViews.add((ImageView) view.findViewById(R.id.iv19));
        goodsImageViews.add((ImageView) view.findViewById(R.id.iv20));

        // Needs refreshListView, which bindViews sets earlier in onCreate.
        refreshListView.getRefreshableView().addHeaderView(view);

    }

    /**
     * update fav view ui
     */
    protected void updateFavState() {
        // Three states map to the button: not yet liked, liked, or the viewer's own goods, which
        // hides it. Nothing in this class makes it visible again, and any other is_fav value
        // leaves the button unchanged.
        if (goodsInfo != null) {
            if (goodsInfo.is_fav == Goods.TYPE_FAV_NO) {
                praiseButton.setText("点赞");
                Drawable drawable = getResources().getDrawable(R.drawable.czj_details_praiseblack);
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            } else if (goodsInfo.is_fav == Goods.TYPE_FAV_YES) {
                praiseButton.setText("已点赞");
                Drawable drawable = getResources().getDrawable(R.drawable.czj_details_greenpraise);
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            } else if (goodsInfo.is_fav == Goods.TYPE_FAV_MYSELF) {
                praiseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 点赞
     */
    private void favorGoods() {
        // On code 1 only the local is_fav changes and the button is redrawn. The like count text
        // updates only on the next detail load.
        GoodsDataManager.getInstance().addFavorite(new RequestCallback() {
            @Override
            public void onResponse(String tag, int ret, Object extra) {
                GoodsResponse response = GsonUtil.getInstance().fromJson((String) extra, GoodsResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        goodsInfo.is_fav = Goods.TYPE_FAV_YES;
                        updateFavState();
                    } else {
                        ToastUtil.showCustomToastText(GoodDetailActivity.this, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String tag, int ret, Object extra) {
                ErrorHandler.handleErrorCode(GoodDetailActivity.this, ret, extra);
            }
        }, goodsId);
    }

    /**
     * 取消点赞
     */
    private void unfavorGoods() {
        // Mirrors favorGoods: on code 1 the local state returns to not liked and the button is
        // redrawn.
        GoodsDataManager.getInstance().removeFavorite(new RequestCallback() {
            @Override
            public void onResponse(String tag, int ret, Object extra) {
                GoodsResponse response = GsonUtil.getInstance().fromJson((String) extra, GoodsResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        goodsInfo.is_fav = Goods.TYPE_FAV_NO;
                        updateFavState();
                    } else {
                        ToastUtil.showCustomToastText(GoodDetailActivity.this, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String tag, int ret, Object extra) {
                ErrorHandler.handleErrorCode(GoodDetailActivity.this, ret, extra);
            }
        }, goodsId);
    }

    /**
     * 删除留言对话框
     */
    private void showDeleteCommentDialog(Comment comment) {
        // The dialog closes on back or on an outside tap. Its one item deletes the given comment
        // by id.
        ListDialog dlg = new ListDialog(this);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        dlg.addItem("删除", new ListDialog.ItemSelectListener() {
            @Override
            public void onSelected() {
                deleteComment(comment.comment_id);
            }
        });
        dlg.show();
    }

    /**
     * 删除留言
     */
    private void deleteComment(String commentId) {
        // On code 1 the comments are reloaded, which removes the deleted one from the list.
        GoodsDataManager.getInstance().deleteComment(new RequestCallback() {
            @Override
            public void onResponse(String tag, int ret, Object extra) {
                BaseResponse response = GsonUtil.getInstance().fromJson((String) extra, BaseResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        loadComments();
                    } else {
                        ToastUtil.showCustomToastText(GoodDetailActivity.this, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String tag, int ret, Object extra) {
                ErrorHandler.handleErrorCode(GoodDetailActivity.this, ret, extra);
            }
        }, commentId);
    }

    /**
     * 友盟分享回调
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Each outcome shows a short toast naming the platform; only success is also logged.
            Toast.makeText(GoodDetailActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            Log.d("plat", "platform" + platform);

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(GoodDetailActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(GoodDetailActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 点击事件处理
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches the taps registered in bindViews and setupList by view id. Any id not
            // listed here does nothing.
            switch (view.getId()) {
                case R.id.iv_head_do:
                    // A user id of "0" (never logged in) or "" (logged out) is treated as signed out
                    // and routes to login instead of sharing.
                    if (TextUtils.isEmpty(AppManager.getInstance().getUserId()) || "0".equals(AppManager.getInstance().getUserId())) {
                        LoginActivity.startWithQuit(GoodDetailActivity.this, false);
                    } else {
                        showShareDialog();
                    }
                    break;
                case R.id.tv_up:
                    // TYPE_FAV_MYSELF falls through without a request; its button is already
                    // hidden by updateFavState. Before the goods have loaded a tap does nothing.
                    if (goodsInfo == null) {
                        break;
                    }
                    if (goodsInfo.is_fav == Goods.TYPE_FAV_NO) {
                        favorGoods();
                    } else if (goodsInfo.is_fav == Goods.TYPE_FAV_YES) {
                        unfavorGoods();
                    }
                    break;
                case R.id.ll_contact:
                    // Contact also needs a signed-in user and the loaded goods, which are handed
                    // to the chat screen.
                    if (TextUtils.isEmpty(AppManager.getInstance().getUserId()) || "0".equals(AppManager.getInstance().getUserId())) {
                        LoginActivity.startWithQuit(GoodDetailActivity.this, false);
                    } else if (goodsInfo != null) {
                        P2pActivity.start(GoodDetailActivity.this, goodsInfo);
                    }
                    break;
                case R.id.tv_words:
                    if (TextUtils.isEmpty(AppManager.getInstance().getUserId()) || "0".equals(AppManager.getInstance().getUserId())) {
                        LoginActivity.startWithQuit(GoodDetailActivity.this, false);
                    } else if (goodsInfo != null) {
                        llBottom.setVisibility(View.GONE);
                        rlBottomInput.setVisibility(View.VISIBLE);
                        // Opening the input directly resets the target to the seller, and "0"
                        // marks a message that replies to no comment. It waits for the goods.
                        if (goodsInfo.seller_info != null) {
                            replyToUid = goodsInfo.seller_info.uid;
                        }
                        replyCommentId = "0";
                    }
                    break;
                case R.id.rl_change:
                    // Closes the input: the bottom bar returns and toggleKeyboard(false) is
                    // called.
                    llBottom.setVisibility(View.VISIBLE);
                    rlBottomInput.setVisibility(View.GONE);
                    toggleKeyboard(false);
                    break;
                case R.id.tv_send_message:
                    // sendComment applies its own empty-text and pending-send checks.
                    sendComment();
                    break;
                case R.id.ll_rule:
                    // The rules screen reads the goods' city and category, so it opens once the
                    // detail has loaded.
                    if (goodsInfo != null) {
                        RuleViewActivty.start(GoodDetailActivity.this, goodsInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
