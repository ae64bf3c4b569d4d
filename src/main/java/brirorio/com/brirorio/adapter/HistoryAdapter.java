/*
 * Shows a list of search keyword strings as rows and reports row taps back to a listener by
 * position. getView reuses a recycled row when it can and otherwise inflates a new one through
 * createViewHolder, which caches the row's child views in a tag. bindViewHolder then sets the
 * keyword text and attaches a fresh click handler.
 */
package brirorio.com.brirorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brirorio.com.brirorio.R;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private Context context;
    protected final LayoutInflater inflater;
    protected List<String> keywords;
    private OnHistoryClickListener listener;

    public HistoryAdapter(Context context, List<String> keywords, OnHistoryClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.keywords = keywords;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return null == keywords ? 0 : keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return position < getCount() && (position >= 0) && (null != keywords) ? keywords.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A TextView convertView is treated as not reusable and replaced by a freshly inflated
        // row, because bindViewHolder expects the HistoryViewHolder tag that only createViewHolder
        // sets.
        if((convertView == null) || (convertView instanceof TextView)) {
            convertView = createViewHolder(parent, position);
        }
        bindViewHolder(position, convertView);
        return convertView;
    }

    private void bindViewHolder(final int position, View convertView) {
        HistoryViewHolder holder = (HistoryViewHolder) convertView.getTag();
        // Unlike getItem, this indexes the list directly, so it relies on getView only being asked
        // for positions below getCount.
        String content = keywords.get(position);
        holder.text.setText(content);

        // The handler is replaced on every bind so that a recycled row reports its current
        // position, not the one it was first created for.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps are ignored.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    private View createViewHolder(ViewGroup parent, int position) {
        HistoryViewHolder holder = new HistoryViewHolder();
        View convertView = inflater.inflate(R.layout.layout_item_history, parent, false);

        holder.icon = (ImageView) convertView.findViewById(R.id.iv_search);
        holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_search);
        holder.text = (TextView) convertView.findViewById(R.id.tv_search);

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Child views of one row, looked up once and stored as the row's tag so later binds skip
     * findViewById.
     */
    public static class HistoryViewHolder {
        ImageView icon;
        TextView text;
        RelativeLayout container;
    }

    /**
     * Receives the tapped row's position, which indexes the keywords list given to the adapter.
     */
    public interface OnHistoryClickListener {
        void onItemClick(int position);
    }
}
