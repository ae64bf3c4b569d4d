/*
 * Per-page transform for a ViewPager. position is the page's offset in page widths from the
 * current page: 0 is shown, -1 is one page to the left, 1 one page to the right. Pages at or left
 * of centre are drawn plainly. A page entering from the right is held in place while it scales up
 * and fades in.
 */
package brirorio.com.brirorio.ui.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page turn for the photo viewer: the page leaving to the left slides away as usual, while the
 * page coming from the right stays in place, growing from 75% and fading in underneath.
 */
public class PageTransformer implements ViewPager.PageTransformer {
    /**
     * The size of an entering page as it starts, at position 1.
     */
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            // Off screen: reset, so a page reused later is drawn plainly.
            page.setAlpha(position <= -1 ? 0f : 1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 0) {
            // The page on screen and the one leaving to the left keep the pager's normal slide.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // position runs from 1 (just off the right edge) to 0 (fully shown). Cancelling the
            // pager's own slide keeps the page where it will land.
            page.setAlpha(1f - position);
            // The pager moves the page by width × position; this shifts it back by the same
            // amount.
            page.setTranslationX(page.getWidth() * -position);
            // For example, position 0.5 gives 0.75 + 0.25 × 0.5 = 0.875; position 1 gives 0.75 and
            // position 0 gives 1.
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
