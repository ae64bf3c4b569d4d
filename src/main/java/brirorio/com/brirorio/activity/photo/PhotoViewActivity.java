/*
 * Shows a swipeable, full-screen pager of image URLs passed in through an Intent, and keeps a
 * "current / total" label in step with the selected page. start() packs the start position and URL
 * list under two extra keys. onCreate reads them back before building the views and the pager,
 * since the adapter and the index label both use the list. The label is set once for the start
 * page and then refreshed on each page selection.
 */
package brirorio.com.brirorio.activity.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.PhotoPagerAdapter;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.ui.view.PageTransformer;

import java.util.ArrayList;

/**
 * 预览大图界面
 */
public class PhotoViewActivity extends BaseActivity {
    public ArrayList<String> imageUrls;
    public int startPosition;

    private ViewPager viewPager;
    private TextView indexView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        // Must run before setupViewPager, which hands imageUrls to the adapter and reads
        // startPosition.
        readIntent();

        initViews();

        setupViewPager();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indexView = (TextView) findViewById(R.id.tv_index);
    }

    private void setupViewPager() {
        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(imageUrls,this);

        viewPager.setAdapter(pagerAdapter);

        // The listener is attached after this jump, so it does not report the start page; the
        // explicit updateIndex call at the end sets the label for it.
        viewPager.setCurrentItem(startPosition,true);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setPageTransformer(true,new PageTransformer());

        updateIndex(startPosition);
    }

    /**
     * The label is hidden for a null list or a single image, where a count adds nothing.
     */
    private void updateIndex(int index){
        if (imageUrls != null && imageUrls.size() > 1){
            indexView.setText(buildIndexText(index));
            indexView.setVisibility(View.VISIBLE);
        }else {
            indexView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the zero-based pager index into one-based text, e.g. index 0 of 5 URLs gives "1 / 5".
     */
    private String buildIndexText(int index){
        StringBuffer sb = new StringBuffer();
        sb.append(index+1).append(" / ").append(imageUrls.size());
        return sb.toString();
    }

    private void readIntent(){
        Intent intent = getIntent();
        if (intent != null){
            // A missing position falls back to the first page.
            startPosition = intent.getIntExtra("current_pos",0);
            imageUrls = intent.getStringArrayListExtra("images");
        }
    }

    public static void start(Context context,int start,ArrayList<String> urls){
        Intent intent = new Intent(context,PhotoViewActivity.class);
        intent.putExtra("current_pos",start);
        intent.putStringArrayListExtra("images",urls);
        context.startActivity(intent);
    }
}
