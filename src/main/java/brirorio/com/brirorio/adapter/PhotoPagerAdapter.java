/*
 * Pager of full-screen zoomable images, one page per URL, each with a spinning loading indicator
 * until its image arrives. instantiateItem builds the page, starts the rotation and loads the
 * bitmap through ImageLoader into a target. On success the target picks the scale type and shows
 * the bitmap, and on success, failure or clear it hides the indicator. Tapping the image finishes
 * the hosting activity, and destroyItem stops the indicator animation and removes the page.
 */
package brirorio.com.brirorio.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.uk.co.senab.photoview.PhotoView;
import com.uk.co.senab.photoview.PhotoViewListeners;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.util.view.ImageLoader;
import brirorio.com.brirorio.util.view.LayerUtil;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private List<String> urls;
    private Activity activity;
    /**
     * A single animation instance is shared by the loading indicators of all pages.
     */
    private RotateAnimation loadingAnimation;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return this.createPageView(container, position);
    }

    public PhotoPagerAdapter(List<String> urls, Activity activity) {
        this.urls = urls;
        this.activity = activity;

        // Makes one full turn around the view's own centre each second, repeating forever at
        // constant speed.
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages.
        return (urls != null && urls.size() > 0) ? urls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view, which is the object instantiateItem returns.
        return view == object;
    }

    public View createPageView(ViewGroup container, final int position) {
        // The page is inflated with a null parent and added to the container by hand further down.
        final View rootView = LayoutInflater.from(this.activity).inflate(R.layout.item_photo_view, null);
        final ImageView loadingView = (ImageView) rootView.findViewById(R.id.iv_loading);
	    LayerUtil.applySoftwareLayerForXiaomi(loadingView);
        if(rootView != null) {
            final PhotoView photoView = (PhotoView) rootView.findViewById(R.id.pv_view);
            // CENTER is used until the bitmap arrives; onResourceReady then chooses the final
            // scale type.
            photoView.setScaleType(ImageView.ScaleType.CENTER);

            if(null != loadingView && null != loadingAnimation) {
                loadingView.startAnimation(loadingAnimation);
                loadingView.setVisibility(View.VISIBLE);
            }

            // Without a URL for this position, no image is loaded and the indicator keeps
            // spinning.
            if (null != urls && urls.size() > position && urls.get(position) != null) {
                ImageLoader.getInstance().loadIntoTarget(this.activity, urls.get(position),
                        new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                if(null != loadingView && null != loadingAnimation) {
                                    loadingView.startAnimation(loadingAnimation);
                                    loadingView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onResourceReady(final Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                                // Images more than twice as tall as they are wide stay unscaled at
                                // CENTER, and others are fitted. A 400x1000 bitmap stays CENTER
                                // (800 < 1000), while a 600x1000 one becomes FIT_CENTER.
                                if(bitmap.getWidth() * 2 < bitmap.getHeight()){
                                    photoView.setScaleType(ImageView.ScaleType.CENTER);
                                }else {
                                    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                                photoView.setImageBitmap(bitmap);
                                loadingView.clearAnimation();
                                loadingView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                loadingView.clearAnimation();
                                loadingView.setVisibility(View.GONE);
                            }

                            // Clearing the request also hides the indicator, so a cancelled load
                            // does not leave it spinning.
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                loadingView.clearAnimation();
                                loadingView.setVisibility(View.GONE);
                            }
                        });
            }

            // A single tap stops the indicator and, if an activity was given, closes it.
            photoView.setOnViewTapListener(new PhotoViewListeners.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                    if (null != activity) {
                        activity.finish();
                    }
                }
            });

            container.addView(rootView);
        }

        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Stops the indicator's animation before removal. The view must contain iv_loading, as
        // every page built by createPageView does.
        View view = (View) object;
        if (null != view) {
            ((ImageView) view.findViewById(R.id.iv_loading)).clearAnimation();
        }
        container.removeView((View) object);
    }
}
