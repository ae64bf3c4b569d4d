/*
 * Keeps one lazily made instance with no state of its own; each method starts a Glide request for
 * the given context and returns at once, and the image reaches the view or target later.
 */
package brirorio.com.brirorio.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads images by URL (or file path) through Glide, showing a grey placeholder until they arrive.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private static final int PLACEHOLDER_COLOR = 0xFFE5E5E5;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Cropped to a circle; the placeholder resource shows until then and when the load fails.
     */
    public void loadCircleImage(Context context, String url, final ImageView view, int placeholder) {
        // centerCrop fills the view's bounds before setCircular clips the bitmap to a circle.
        Glide.with(context).load(url).asBitmap().centerCrop().placeholder(placeholder).error(placeholder)
                .into(new BitmapImageViewTarget(view) {
                    // Only the loaded bitmap passes through here, so the placeholder and error
                    // images are shown uncropped.
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
                        circle.setCircular(true);
                        view.setImageDrawable(circle);
                    }
                });
    }

    public void loadPlaceholder(Context context, String url, ImageView view) {
        // dontAnimate puts the image in place at once, while loadPlaceholderFade cross-fades from
        // the placeholder.
        Glide.with(context).load(url).placeholder(new ColorDrawable(PLACEHOLDER_COLOR)).dontAnimate().into(view);
    }

    public void loadPlaceholderFade(Context context, String url, ImageView view) {
        Glide.with(context).load(url).placeholder(new ColorDrawable(PLACEHOLDER_COLOR)).crossFade().into(view);
    }

    public void loadIntoTarget(Context context, String url, SimpleTarget<Bitmap> target) {
        // The target alone receives the bitmap; nothing is shown on any view.
        Glide.with(context).load(url).asBitmap().into(target);
    }
}
