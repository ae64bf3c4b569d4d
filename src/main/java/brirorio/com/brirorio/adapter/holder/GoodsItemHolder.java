/*
 * Shows one goods entry, taken from a DynamicItem whose info holds a Goods, as image, name,
 * description and price, and opens the goods detail screen when the row is tapped.
 */
package brirorio.com.brirorio.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.good.GoodDetailActivity;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.util.view.ImageLoader;

/**
 * 宝贝
 *
 */
public class GoodsItemHolder extends BaseHolder {
    ImageView goodsImage;
    TextView goodsName;
    TextView goodsDesc;
    TextView goodsPrice;
    RelativeLayout goodsLayout;


    @Override
    protected int getLayoutId() {
        return R.layout.layout_list_item_goods;
    }

    @Override
    protected void initViews() {
        goodsImage = (ImageView) rootView.findViewById(R.id.iv_bg);
        goodsName = (TextView) rootView.findViewById(R.id.tv_name);
        goodsDesc = (TextView) rootView.findViewById(R.id.tv_desc);
        goodsPrice = (TextView) rootView.findViewById(R.id.tv_price);
        goodsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_goods);
    }

    @Override
    public void bind(Object obj) {
        // Both casts throw if the item or its info is of another type, and a null item throws at
        // the field read.
        final DynamicItem dynamicItem = (DynamicItem) obj;
        final Goods goods = (Goods) dynamicItem.info;

        goodsName.setText(goods.goods_name);
        goodsDesc.setText(goods.goods_desc);
        // The price is shown with a yuan sign in front, so a price of 12.5 becomes ￥12.5.
        goodsPrice.setText("￥" + goods.goods_price);
        ImageLoader.getInstance().loadPlaceholderFade(context, goods.goods_img, goodsImage);

        // A new listener is set on each bind so a reused row opens the goods it shows now; it
        // passes the whole Goods object rather than its id.
        goodsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoodDetailActivity.launch(context, goods);
            }
        });
    }
}
