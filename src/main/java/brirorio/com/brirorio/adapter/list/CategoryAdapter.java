/*
 * Lists GoodsCategory names with a choose icon, where at most one category is chosen. getView
 * makes a row through createItemView only when no reusable one is given, and the row's ViewHolder
 * rides in its tag. bindView sets the name and the icon from isChoose on every call. A tap on the
 * row layout calls the optional listener first, then clears isChoose on every item, sets it on the
 * tapped one and calls notifyDataSetChanged.
 */
package brirorio.com.brirorio.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.AbstractListAdapter;
import brirorio.com.brirorio.goods.GoodsCategory;

import java.util.List;

public class CategoryAdapter extends AbstractListAdapter {

    private OnItemClickListener listener;

    public CategoryAdapter(Context context, List<GoodsCategory> items) {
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
     * A null items list or an out-of-range position leaves the row untouched. A null category
     * hides it with GONE.
     */
    private void bindView(final int position, View view) {
        if (this.items == null) {
            return;
        }
        if ((position < 0) || (position >= getCount())) {
            return;
        }

        final ViewHolder holder = (ViewHolder) view.getTag();
        final GoodsCategory category = (GoodsCategory) getItem(position);
        if (category == null) {
            view.setVisibility(View.GONE);
            return;
        }
        holder.nameText.setText(category.gc_name);

        if (category.isChoose) {
            holder.chooseIcon.setImageResource(R.drawable.czj_category_selected);
        } else {
            holder.chooseIcon.setImageResource(R.drawable.czj_category_choose);
        }

        // The listener is replaced on each bind, so a recycled row reports its current position
        // and category.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
                // Resetting all flags before setting one keeps the choice single. The redraw moves
                // the selected icon to the new row.
                for (int i = 0; i < items.size(); i++){
                    ((GoodsCategory) items.get(i)).isChoose = false;
                }
                category.isChoose = true;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The holder is created once per inflated row. Later binds only read it back through getTag.
     */
    private View createItemView(ViewGroup parent, final int position) {
        ViewHolder holder = new ViewHolder();
        View itemView = inflater.inflate(R.layout.layout_list_item_good_cat, parent, false);
        holder.nameText = (TextView) itemView.findViewById(R.id.tv_cat);
        holder.chooseIcon = (ImageView)itemView.findViewById(R.id.ic_choose);
        holder.divider = itemView.findViewById(R.id.div);
        holder.layout = (RelativeLayout) itemView.findViewById(R.id.rl_cat);

        itemView.setTag(holder);
        return itemView;
    }

    /**
     * Setting null only turns the callback off; the selection still moves on tap.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder {
        TextView nameText;
        ImageView chooseIcon;
        RelativeLayout layout;
        View divider;
    }
}
