/*
 * Lists GoodsSubCategory entries with a name, an optional description and a choose icon, where at
 * most one entry is chosen. getView reuses a given row unless it is null or a bare TextView, and
 * otherwise builds one through createItemView with a ViewHolder in its tag. bindView fills the
 * holder on every call. A tap on the row layout calls the optional listener, clears isChoose on
 * every item, marks the tapped entry and calls notifyDataSetChanged. That redraw rebinds the
 * visible rows, so their icons follow the new choice.
 */
package brirorio.com.brirorio.adapter.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.AbstractListAdapter;
import brirorio.com.brirorio.goods.GoodsSubCategory;

import java.util.List;

public class NecklaceAdapter extends AbstractListAdapter {

    private OnItemClickListener listener;

    public NecklaceAdapter(Context context, List<GoodsSubCategory> items) {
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
     * A null items list or an out-of-range position leaves the row unchanged. A null entry hides
     * the row with GONE.
     */
    private void bindView(final int position, View view) {
        if (this.items == null) {
            return;
        }
        if ((position < 0) || (position >= getCount())) {
            return;
        }

        final ViewHolder holder = (ViewHolder) view.getTag();
        final GoodsSubCategory subCategory = (GoodsSubCategory) getItem(position);
        if (subCategory == null) {
            view.setVisibility(View.GONE);
            return;
        }
        holder.nameText.setText(subCategory.gn_name);
        // A null or empty gn_desc clears the text a reused row may still show.
        if (!TextUtils.isEmpty(subCategory.gn_desc)) {
            holder.descText.setText(subCategory.gn_desc);
        } else {
            holder.descText.setText("");
        }

        // Both branches set an image, so a recycled row never keeps the icon from its previous
        // item.
        if (subCategory.isChoose) {
            holder.chooseIcon.setImageResource(R.drawable.czj_category_selected);
        } else {
            holder.chooseIcon.setImageResource(R.drawable.czj_category_choose);
        }

        // The listener is replaced on each bind, so it captures the current position and entry.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the flags move, so during the callback the earlier
                // choice is still marked.
                if (listener != null) {
                    listener.onItemClick(position);
                }
                // Clearing all flags first keeps the choice single. The redraw then refreshes
                // every visible icon.
                for (int i = 0; i < items.size(); i++){
                    ((GoodsSubCategory) items.get(i)).isChoose = false;
                }
                subCategory.isChoose = true;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The row is inflated with attachToRoot false because the list attaches the returned view
     * itself.
     */
    private View createItemView(ViewGroup parent, final int position) {
        ViewHolder holder = new ViewHolder();
        View itemView = inflater.inflate(R.layout.layout_list_item_good_necklace, parent, false);
        holder.nameText = (TextView) itemView.findViewById(R.id.gn_name);
        holder.descText = (TextView) itemView.findViewById(R.id.gn_desc);
        holder.chooseIcon = (ImageView)itemView.findViewById(R.id.ic_choose);
        holder.divider = itemView.findViewById(R.id.div);
        holder.layout = (RelativeLayout) itemView.findViewById(R.id.rl_necklaceace);

        itemView.setTag(holder);
        return itemView;
    }

    /**
     * null is allowed and only stops the callback; tapping still changes the selection.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder {
        TextView nameText;
        TextView descText;
        ImageView chooseIcon;
        RelativeLayout layout;
        View divider;
    }
}
