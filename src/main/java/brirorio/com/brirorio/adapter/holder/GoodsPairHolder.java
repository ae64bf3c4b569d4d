/*
 * Binds a list row that shows up to two goods side by side, taken from the goods list in a
 * DynamicItem's info. bind fills the left slot from the first entry and the right slot from the
 * second, and loads their images through ImageLoader. Each slot opens GoodDetailActivity for its
 * own goods when tapped. The views are looked up once in initViews and reused on every bind, so
 * each bind has to overwrite what the previous row showed.
 */
package brirorio.com.brirorio.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.good.GoodDetailActivity;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.util.view.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GoodsPairHolder extends BaseHolder {

    /**
     * Views of the left slot, filled from the first goods entry.
     */
    ImageView bgImage;
    TextView nameText;
    TextView descText;
    TextView priceText;
    RelativeLayout leftLayout;

    /**
     * Views of the right slot, filled from the second entry and hidden when there is none.
     */
    ImageView bgImage2;
    TextView nameText2;
    TextView descText2;
    TextView priceText2;
    RelativeLayout rightLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list_item_goods_two;
    }

    @Override
    protected void initViews() {

        bgImage = (ImageView) rootView.findViewById(R.id.iv_bg);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        descText = (TextView) rootView.findViewById(R.id.tv_desc);
        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        leftLayout = (RelativeLayout) rootView.findViewById(R.id.rl_goods);

        bgImage2 = (ImageView) rootView.findViewById(R.id.iv_bg2);
        nameText2 = (TextView) rootView.findViewById(R.id.tv_name2);
        descText2 = (TextView) rootView.findViewById(R.id.tv_desc2);
        priceText2 = (TextView) rootView.findViewById(R.id.tv_price2);
        rightLayout = (RelativeLayout) rootView.findViewById(R.id.rl_goods2);
    }

    @Override
    public void bind(Object data) {

        DynamicItem item = (DynamicItem) data;
        // Unchecked cast: info must hold a list of Goods. A null list hides the right slot and
        // leaves the left slot as it was.
        List<Goods> goods = (ArrayList<Goods>) item.info;

        // The left slot needs one entry and the right slot needs two; entries past the second are
        // ignored. The right slot is hidden when there is no second entry, so a reused row does
        // not show its previous goods there.
        rightLayout.setVisibility(goods != null && goods.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        if (goods != null && goods.size() > 0) {

            final Goods goods1 = goods.get(0);
            nameText.setText(goods1.goods_name);
            descText.setText(goods1.goods_desc);
            priceText.setText("￥" + goods1.goods_price);

            // Only a non-empty URL is loaded here, while the right slot below passes its URL
            // without this check.
            if (! TextUtils.isEmpty(goods1.goods_img)) {
                ImageLoader.getInstance().loadPlaceholderFade(context, goods1.goods_img, bgImage);
            }
            // goods1 is final so the listener captures this bind's entry, and each bind replaces
            // the previous listener.
            leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    GoodDetailActivity.launch(context, goods1);
                }
            });
        }

        if (goods != null && goods.size() > 1) {

            final Goods goods2 = goods.get(1);
            nameText2.setText(goods2.goods_name);
            descText2.setText(goods2.goods_desc);
            priceText2.setText("￥" + goods2.goods_price);
            ImageLoader.getInstance().loadPlaceholderFade(context, goods2.goods_img, bgImage2);

            rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDetailActivity.launch(context, goods2);
                }
            });
        }
    }
}
