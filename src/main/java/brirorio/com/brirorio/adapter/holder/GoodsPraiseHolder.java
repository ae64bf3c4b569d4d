/*
 * Shows a liked goods entry: seller avatar and nickname, up to three goods images, time, price,
 * name, city and like count. Tapping the count adds or removes a favorite through
 * GoodsDataManager, and tapping the layout opens the detail screen by goods id. bind stores the
 * goods in goodsDetail and its count in loveCount; the request callbacks change goodsDetail.is_fav
 * on success, and refreshPraiseState redraws the count and icon from those two fields. Server
 * replies are parsed as GoodsResponse, and a code other than 1 shows the reply message in a toast.
 */
package brirorio.com.brirorio.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.good.GoodDetailActivity;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.model.response.GoodsResponse;
import brirorio.com.brirorio.util2.ErrorHandler;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;
import brirorio.com.brirorio.util.view.ImageLoader;

/**
 * 点赞-宝贝
 *
 */
public class GoodsPraiseHolder extends BaseHolder {
    ImageView avatarImage;
    ImageView goodsImage1;
    ImageView goodsImage2;
    ImageView goodsImage3;

    TextView nicknameText;
    TextView timeText;

    TextView priceText;
    TextView nameText;
    TextView cityText;
    TextView messageText;

    TextView praiseText;

    LinearLayout praiseLayout;
    /**
     * The goods last bound; its is_fav flag is the state that the click listener and
     * refreshPraiseState both read.
     */
    protected Goods goodsDetail;
    /**
     * The count from the last bind. refreshPraiseState shows it either unchanged or one lower, and
     * nothing here changes it after bind.
     */
    private int loveCount;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list_item_goods_praise;
    }

    @Override
    protected void initViews() {
        avatarImage = (ImageView) rootView.findViewById(R.id.iv_avatar);
        goodsImage1 = (ImageView) rootView.findViewById(R.id.goods_img_1);
        goodsImage2 = (ImageView) rootView.findViewById(R.id.goods_img_2);
        goodsImage3 = (ImageView) rootView.findViewById(R.id.goods_img_3);

        nicknameText = (TextView) rootView.findViewById(R.id.user_nicename);
        timeText = (TextView) rootView.findViewById(R.id.add_time);

        priceText = (TextView) rootView.findViewById(R.id.goods_price);
        nameText = (TextView) rootView.findViewById(R.id.goods_name);
        cityText = (TextView) rootView.findViewById(R.id.tv_city);
        messageText = (TextView) rootView.findViewById(R.id.tv_message);
        praiseText = (TextView) rootView.findViewById(R.id.tv_praise);

        praiseLayout = (LinearLayout) rootView.findViewById(R.id.ll_praise);
    }

    @Override
    public void bind(Object obj) {
        DynamicItem dynamicItem = (DynamicItem) obj;
        // A null item returns before any view is touched, leaving the row as it was.
        if (null == dynamicItem) {
            return;
        }

        final Goods goods = (Goods) dynamicItem.info;

        // Without seller info, the avatar and nickname keep whatever a reused row showed before.
        if (null != goods.seller_info) {
            ImageLoader.getInstance().loadPlaceholderFade(context, goods.seller_info.avatar, avatarImage);
            nicknameText.setText(goods.seller_info.user_nicename);
        }

        // Up to three images are loaded, one per slot. With fewer images, the later slots show the
        // placeholder, not what they showed before.
        if (null != goods.goods_img_info && goods.goods_img_info.size() > 0) {
            ImageLoader.getInstance().loadPlaceholderFade(context, goods.goods_img_info.get(0).goods_img, goodsImage1);
        } else {
            ImageLoader.getInstance().loadPlaceholderFade(context, null, goodsImage1);
        }
        if (null != goods.goods_img_info && goods.goods_img_info.size() > 1) {
            ImageLoader.getInstance().loadPlaceholderFade(context, goods.goods_img_info.get(1).goods_img, goodsImage2);
        } else {
            ImageLoader.getInstance().loadPlaceholderFade(context, null, goodsImage2);
        }
        if (null != goods.goods_img_info && goods.goods_img_info.size() > 2) {
            ImageLoader.getInstance().loadPlaceholderFade(context, goods.goods_img_info.get(2).goods_img, goodsImage3);
        } else {
            ImageLoader.getInstance().loadPlaceholderFade(context, null, goodsImage3);
        }

        timeText.setText(goods.add_time);

        priceText.setText("￥" + goods.goods_price);
        nameText.setText(goods.goods_name);
        // The empty-string prefix turns the int count into text; an int passed alone to setText
        // would be taken as a string resource id.
        praiseText.setText("" + goods.love_count);

        loveCount = goods.love_count;
        goodsDetail = goods;
        goodsDetail.is_fav = Goods.TYPE_FAV_YES;

        // Add or remove is chosen at tap time from goodsDetail.is_fav, so the choice follows the
        // latest successful request of either kind; any other value, such as TYPE_FAV_MYSELF,
        // makes the tap do nothing.
        praiseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (goodsDetail.is_fav == Goods.TYPE_FAV_NO) {
                    addFavorite(goods.goods_id);
                } else if (goodsDetail.is_fav == Goods.TYPE_FAV_YES) {
                    cancelFavorite(goods.goods_id);
                }
            }
        });

        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoodDetailActivity.launchById(context, goods.goods_id);
            }
        });
        cityText.setText(goods.city);
    }


    /**
     * Asks the server to remove this goods from favorites. Only a reply with code 1 sets is_fav to
     * TYPE_FAV_NO and redraws; a reply that parses to null is ignored, and transport failures go
     * to ErrorHandler.
     */
    private void cancelFavorite(String goodId) {
        GoodsDataManager.getInstance().removeFavorite(new RequestCallback() {
            @Override
            public void onResponse(String tag, int pipe, Object content) {
                GoodsResponse response = GsonUtil.getInstance().fromJson((String) content, GoodsResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        goodsDetail.is_fav = Goods.TYPE_FAV_NO;
                        refreshPraiseState();
                    } else {
                        ToastUtil.showCustomToastText(context, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String error, int pipe, Object errorContent) {
                if (ErrorHandler.handleErrorCode(context, pipe, errorContent)){

                }
            }
        }, goodId);
    }

    /**
     * Mirror of cancelFavorite: a reply with code 1 sets is_fav to TYPE_FAV_YES before redrawing.
     */
    private void addFavorite(String goodId) {
        GoodsDataManager.getInstance().addFavorite(new RequestCallback() {
            @Override
            public void onResponse(String tag, int pipe, Object content) {
                // The callback content is cast to String, so a payload of any other type throws
                // here.
                GoodsResponse response = GsonUtil.getInstance().fromJson((String) content, GoodsResponse.class);
                if (response != null) {
                    if (response.code == 1) {
                        goodsDetail.is_fav = Goods.TYPE_FAV_YES;
                        refreshPraiseState();
                    } else {
                        ToastUtil.showCustomToastText(context, response.msg);
                    }
                }
            }

            @Override
            public void onFailure(String error, int pipe, Object errorContent) {
                if (ErrorHandler.handleErrorCode(context, pipe, errorContent)){

                }
            }
        }, goodId);
    }


    /**
     * Redraws from goodsDetail and loveCount instead of counting up or down, so repeated taps do
     * not drift. With love_count 5, a removal shows 4 with the black icon, and a later add shows 5
     * with the green one. TYPE_FAV_MYSELF hides the count, and a null goodsDetail leaves the view
     * untouched.
     */
    protected void refreshPraiseState() {
        if (null != goodsDetail) {
            if (goodsDetail.is_fav == Goods.TYPE_FAV_NO) {
                praiseText.setText("" + (loveCount - 1));
                Drawable drawable = context.getResources().getDrawable(R.drawable.czj_details_praiseblack);
                praiseText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else if (goodsDetail.is_fav == Goods.TYPE_FAV_YES) {
                praiseText.setText("" + loveCount);
                Drawable drawable = context.getResources().getDrawable(R.drawable.czj_details_greenpraise);
                praiseText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else if (goodsDetail.is_fav == Goods.TYPE_FAV_MYSELF) {
                praiseText.setVisibility(View.GONE);
            }
        }
    }
}
