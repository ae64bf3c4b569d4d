/*
 * Shows a list of Address rows, each with a numbered label and a choose icon, where at most one
 * row is chosen. getView inflates a row only when it has no reusable one, through createItemView,
 * which keeps the child views in a ViewHolder set as the view's tag. bindView then fills that
 * holder on every call. Tapping the choose area tells the optional listener, moves the isChoose
 * flag to the tapped address and redraws the list. Tapping the text opens map navigation to that
 * address.
 */
package brirorio.com.brirorio.adapter.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.AbstractListAdapter;
import brirorio.com.brirorio.model.goods.Address;
import brirorio.com.brirorio.util.system.MapUtil;

import java.util.List;

public class AddressAdapter extends AbstractListAdapter {

    private OnItemClickListener listener;

    public AddressAdapter(Context context, List<Address> items) {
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
     * Returns and leaves the row as it is when items is null or position is outside 0 to
     * getCount()-1. A null item hides the row with GONE.
     */
    private void bindView(final int position, View view) {
        if (this.items == null) {
            return;
        }
        if ((position < 0) || (position >= getCount())) {
            return;
        }

        final ViewHolder holder = (ViewHolder) view.getTag();
        final Address address = (Address) getItem(position);
        if (address == null) {
            view.setVisibility(View.GONE);
            return;
        }
        // The label number is one-based, so position 2 shows "3:" and then the address text.
        holder.addressText.setText("官方指定交割点"+(position + 1)+":" + address.address);

        if (address.isChoose) {
            holder.chooseIcon.setImageResource(R.drawable.czj_category_selected);
        } else {
            holder.chooseIcon.setImageResource(R.drawable.czj_category_choose);
        }

        // Both click listeners are set again on every bind, so a reused row acts on its current
        // position and address.
        holder.chooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the flags change, so during onItemClick the earlier
                // choice is still marked.
                if (listener != null) {
                    listener.onItemClick(position);
                }
                // Clearing every item first leaves exactly one address chosen.
                // notifyDataSetChanged then rebinds the visible rows so their icons match.
                for (int i = 0; i < items.size(); i++){
                    ((Address) items.get(i)).isChoose = false;
                }
                address.isChoose = true;
                notifyDataSetChanged();
            }
        });

        holder.addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context is cast to Activity here, so this adapter must be built with an
                // Activity, or the tap throws ClassCastException.
                MapUtil.openMapNavigation((Activity) context, address.address, address.ga_lat, address.ga_lng);
            }
        });
    }

    /**
     * The row is inflated with attachToRoot false because the list adds the returned view itself.
     */
    private View createItemView(ViewGroup parent, final int position) {
        ViewHolder holder = new ViewHolder();
        View itemView = inflater.inflate(R.layout.layout_list_item_good_adress, parent, false);
        holder.addressText = (TextView) itemView.findViewById(R.id.tv_address);
        holder.chooseIcon = (ImageView)itemView.findViewById(R.id.ic_choose);
        holder.divider = itemView.findViewById(R.id.div);
        holder.chooseLayout = (LinearLayout) itemView.findViewById(R.id.ll_choose);

        itemView.setTag(holder);
        return itemView;
    }

    /**
     * null is allowed and only turns the callback off; tapping still moves the selection.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder {
        TextView addressText;
        ImageView chooseIcon;
        LinearLayout chooseLayout;
        View divider;
    }
}
