/*
 * Base pager adapter that holds the item list and an inflater for subclasses. It reports a huge
 * count for lists with more than one item, so paging appears endless. It also expects each page
 * object to be the view itself.
 */
package brirorio.com.brirorio.adapter.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 轮播广告适配器基类
 */

public abstract class BasePagerAdapter extends PagerAdapter {

    protected Context context;
    /**
     * May be null; getCount and getSize then both report 0.
     */
    protected List<?> items;
    protected final LayoutInflater inflater;

    public BasePagerAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    // 多于一项时返回极大值，实现无限轮播
    @Override
    public int getCount() {
        return items == null || items.size() == 0 ? 0 : items.size() == 1 ? 1 : Integer.MAX_VALUE;
    }

    /**
     * The real item count, which subclasses use to wrap the pager position.
     */
    public int getSize() {
        return items!=null?items.size():0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Works because instantiateItem in subclasses returns the added view as the page object.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
