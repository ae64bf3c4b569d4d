/*
 * Shows goods rows with a name, description, price and image, and opens the detail screen on tap.
 * getView reuses a given row unless it is null or a bare TextView. Otherwise createItemView
 * inflates the row and stores its views in a ViewHolder tag. bindView then fills every field from
 * the Goods at that position. Unlike the other list adapters here, it keeps no selection state and
 * takes no listener.
 */
package brirorio.com.brirorio.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.good.GoodDetailActivity;
import brirorio.com.brirorio.adapter.AbstractListAdapter;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.util.view.ImageLoader;

import java.util.List;

public class GoodsAdapter extends AbstractListAdapter {

    public GoodsAdapter(Context context, List<Goods> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // a bare TextView is not an item layout and gets replaced
        if ((convertView == null) || ((convertView instanceof TextView))) {
            convertView = createItemView(parent, position);
        }
        bindView(position, convertView);

        return convertView;
    }

    /**
     * Leaves the row as it is when items is null or position is outside 0 to getCount()-1.
     */
    private void bindView(final int position, View view) {
        if (this.items == null) {
            return;
        }
        if ((position < 0) || (position >= getCount())) {
            return;
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        final Goods goods = (Goods) getItem(position);
        holder.nameText.setText(goods.goods_name);
        holder.descText.setText(goods.goods_desc);
        // The price is shown as the ￥ sign joined directly to goods_price by string concatenation.
        holder.priceText.setText("￥" + goods.goods_price);
        // The image is requested on every bind, so a recycled row is given the current item's
        // picture.
        ImageLoader.getInstance().loadPlaceholderFade(context, goods.goods_img, holder.goodsImage);
        // The click listener is set again on each bind, so a reused row opens the goods it now
        // shows.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodDetailActivity.launch(context, goods);
            }
        });
    }

    private View createItemView(ViewGroup parent, final int position) {
        ViewHolder holder = new ViewHolder();
        View itemView = inflater.inflate(R.layout.layout_item_goods_hsv, parent, false);
        holder.goodsImage = (ImageView)itemView.findViewById(R.id.iv_bg);
        holder.nameText = (TextView) itemView.findViewById(R.id.tv_name);
        holder.descText = (TextView) itemView.findViewById(R.id.tv_desc);
        holder.priceText = (TextView) itemView.findViewById(R.id.tv_price);
        holder.layout = (LinearLayout) itemView.findViewById(R.id.ll_goods);

        itemView.setTag(holder);
        return itemView;
    }

    /**
     * Being a static nested class, the holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        TextView nameText;
        TextView descText;
        ImageView goodsImage;
        TextView priceText;
        LinearLayout layout;
    }
}
