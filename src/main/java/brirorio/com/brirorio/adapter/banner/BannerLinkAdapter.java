/*
 * Builds each banner page: the pager position is wrapped onto the slide list, a banner layout is
 * inflated, and the slide picture is loaded into its background image. Counting, view removal and
 * view matching come from BasePagerAdapter.
 */
package brirorio.com.brirorio.adapter.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.model.slide.Slide;
import brirorio.com.brirorio.util.system.ScreenUtil;
import brirorio.com.brirorio.util.view.ImageLoader;

import java.util.List;

/**
 * 轮播广告适配器
 */

public class BannerLinkAdapter extends BasePagerAdapter {

    private Context appContext;

    public BannerLinkAdapter(Context context, List<Slide> items) {
        super(context, items);
        appContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps the very large pager position back onto a real slide, e.g. position 7 with 3 slides
        // gives index 1.
        int index = getSize() != 0 ? position % getSize() : position;
        Slide slide = (Slide) items.get(index);
        View view = inflater.inflate(R.layout.layout_item_banner_link, container, false);
        // Height is two fifths of the screen width, e.g. 1080 * 2 / 5 = 432 pixels.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenWidth() * 2 / 5));
        bindView(view, slide);
        // The returned view is the page key, which isViewFromObject compares by identity.
        container.addView(view, 0);
        return view;
    }

    private void bindView(View v, final Slide slide) {
        ImageView bgImage = (ImageView) v.findViewById(R.id.iv_bg);
        ImageLoader.getInstance().loadPlaceholderFade(appContext, slide.slide_pic, bgImage);
    }

}
