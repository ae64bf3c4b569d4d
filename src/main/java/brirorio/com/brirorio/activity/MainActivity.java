/*
 * Hosts the app's four main pages in a ViewPager with a custom bottom tab bar. The shown page
 * comes from the launch intent, from tab clicks and from ContentItem events posted on EventBus.
 * Each tab index from 0 to 3 maps to one fragment built by createFragment. Every path that changes
 * the page calls setCurrentItem and then updateTabStyles, so the tab text colour and icon follow
 * the page, and onPageSelected then triggers lazyLoad on the newly shown fragment. bindViews must
 * run before handleIntent and initViewPager, because both use the fields it fills, and activity
 * results go to the fragment at index 3.
 */
package brirorio.com.brirorio.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.good.P2pActivity;
import brirorio.com.brirorio.application.ActivityHelper;
import brirorio.com.brirorio.fragment.BaseFragment;
import brirorio.com.brirorio.fragment.main.BuyFragment;
import brirorio.com.brirorio.fragment.main.HomeFragment;
import brirorio.com.brirorio.fragment.main.MyselfFragment;
import brirorio.com.brirorio.fragment.main.SaleFragment;
import brirorio.com.brirorio.model.ContentItem;
import brirorio.com.brirorio.ui.scrollpager.FragmentListPagerAdapter;
import brirorio.com.brirorio.ui.view.ControlScrollViewPager;
import brirorio.com.brirorio.util.cache.CacheSettings;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Custom pager whose scrollable flag is switched on just before each tab-driven page change
     * and switched off again in onPageSelected.
     */
    private ControlScrollViewPager viewPager;
    private TextView tabText1;
    private TextView tabText2;
    private TextView tabText3;
    private TextView tabText4;
    private View tabView1;
    private View tabView2;
    private View tabView3;
    private View tabView4;
    /**
     * Tab index taken from the launch intent's key_to_tab extra; it is also used as the Handler
     * message code.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This only writes when the flag already reads false, so a true flag is left for
        // storeDefaultLocation to consume.
        if (CacheSettings.getInstance(this).isFirstRun() == false) {
            CacheSettings.getInstance(this).setFirstRun(false);
        }
        // Registered here and unregistered in onDestroy; onEventMainThread receives ContentItem
        // events only while registered.
        EventBus.getDefault().register(this);
        bindViews();
        // true marks the first launch, so the tab switch is posted with a 300 ms delay; by the
        // time the Handler message runs, onCreate has finished and initViewPager has set the
        // adapter.
        handleIntent(getIntent(), true);
        initViewPager();
        // Runs before initLocation and startLocation, so on a first run the default area values
        // are already cached when those calls are made.
        storeDefaultLocation();

        initLocation();
        startLocation();
    }

    private void storeDefaultLocation() {
        // Only on a first run does this store the default area code, city and province, and it
        // then clears the flag so later launches keep whatever values are cached.
        if (CacheSettings.getInstance(this).isFirstRun() == true) {
            CacheSettings.getInstance(this).setAreaCode("320003");
            CacheSettings.getInstance(this).setCity("徐州");
            CacheSettings.getInstance(this).setProvince("江苏");
            CacheSettings.getInstance(this).setFirstRun(false);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // false means a tab switch requested by a new intent is posted without delay, since the
        // pager already exists.
        handleIntent(intent, false);
    }

    private void handleIntent(Intent intent, boolean firstLaunch) {
        if (intent != null) {
            // KEY_NOTIFY_TO picks the route: 0 (also the value when the extra is absent) handles
            // fullscreen or tab switching, 1 opens a chat with the attached EMMessage, and any
            // other value is ignored.
            final int notifyPage = intent.getIntExtra("KEY_NOTIFY_TO", 0);
            if (notifyPage == 0) {
                // When app_quit is present, only the fullscreen setting changes and the current
                // tab is left alone.
                if (intent.hasExtra("app_quit")) {
                    boolean fullscreen = intent.getBooleanExtra("app_quit", false);
                    ActivityHelper.setFullscreen(this, fullscreen);
                } else {
                    // Example: key_to_tab = 2 sends message 2, which the handler turns into
                    // setCurrentItem(2) and updateTabStyles(2); an absent extra gives tab 0.
                    currentTab = intent.getIntExtra("key_to_tab", 0);
                    if (firstLaunch) {
                        handler.sendEmptyMessageDelayed(currentTab, 300);
                    } else {
                        handler.sendEmptyMessage(currentTab);
                    }
                }
            } else if (notifyPage == 1) {
                // A missing message extra yields null, and then no chat screen is opened.
                EMMessage msg = intent.getParcelableExtra("extra_message");
                if (msg != null) {
                    P2pActivity.startWithMessage(this, msg);
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so the pager can be changed directly; mainIndex still has to
     * pass switchToTab's range check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ContentItem item) {
        if (item != null) {
            switchToTab(item.mainIndex);
        }
    }

    private void bindViews() {
        viewPager = (ControlScrollViewPager) findViewById(R.id.viewpager);
        tabText1 = (TextView) findViewById(R.id.tv_page1);
        tabText2 = (TextView) findViewById(R.id.tv_page2);
        tabText3 = (TextView) findViewById(R.id.tv_page3);
        tabText4 = (TextView) findViewById(R.id.tv_page4);
        tabView1 = findViewById(R.id.rl_page1);
        tabView2 = findViewById(R.id.rl_page2);
        tabView3 = findViewById(R.id.rl_page3);
        tabView4 = findViewById(R.id.rl_page4);
    }

    /**
     * Maps a page index to a new fragment, and an index outside 0–3 returns null. This order fixes
     * which tab view shows which page, and onActivityResult relies on index 3 being
     * MyselfFragment.
     */
    private BaseFragment createFragment(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                fragment = new BuyFragment();
                break;
            case 2:
                fragment = new SaleFragment();
                break;
            case 3:
                fragment = new MyselfFragment();
                break;
        }
        return fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * List of the four page fragments, filled once in initViewPager and shared by the adapter,
     * onPageSelected and onActivityResult.
     */
    List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private static final int PAGE_COUNT = 4;

    private void initViewPager() {
        for (int i = 0; i < PAGE_COUNT; i++) {
            fragments.add(createFragment(i));
        }
        // Starts with the scrollable flag off; the tab listener and switchToTab turn it on just
        // before their own setCurrentItem call, and onPageSelected turns it off again.
        viewPager.setScrollable(false);
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        // A limit equal to the page count (4) keeps the fragment of every page attached instead of
        // tearing it down when it is off screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        tabView1.setOnClickListener(tabClickListener);
        tabView2.setOnClickListener(tabClickListener);
        tabView3.setOnClickListener(tabClickListener);
        tabView4.setOnClickListener(tabClickListener);
    }

    /**
     * Shared by all four tab views: the clicked view's id picks the page, and smoothScroll false
     * makes the page jump without animation.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_page1:
                    viewPager.setScrollable(true);
                    viewPager.setCurrentItem(0, false);
                    updateTabStyles(0);
                    break;
                case R.id.rl_page2:
                    viewPager.setScrollable(true);
                    viewPager.setCurrentItem(1, false);
                    updateTabStyles(1);
                    break;
                case R.id.rl_page3:
                    viewPager.setScrollable(true);
                    viewPager.setCurrentItem(2, false);
                    updateTabStyles(2);
                    break;
                case R.id.rl_page4:
                    viewPager.setScrollable(true);
                    viewPager.setCurrentItem(3, false);
                    updateTabStyles(3);
                    break;
                default:
                    break;
            }
        }
    };

    public void switchToTab(int tab) {
        // Accepts only 1 up to fragments.size() - 1, so tab 0 and out-of-range values are ignored;
        // with 4 fragments, tab 3 switches and tab 4 does nothing.
        if (viewPager != null && fragments.size() > tab && tab > 0) {
            viewPager.setScrollable(true);
            viewPager.setCurrentItem(tab, false);
            updateTabStyles(tab);
        }
    }

    /**
     * Receives tab indices as Message.what from handleIntent, and switches the page without
     * touching the scrollable flag.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (viewPager != null) {
                viewPager.setCurrentItem(msg.what, false);
                updateTabStyles(msg.what);
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Resets the flag set by tab clicks and switchToTab, then asks the newly selected fragment
        // to load its content; position indexes fragments directly, so it must stay within 0–3.
        viewPager.setScrollable(false);
        fragments.get(position).lazyLoad();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);

        destroyLocation();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * 当前选中的是 tabView
     *
     * @param selectIndex index of the selected tab
     */
    private void updateTabStyles(int selectIndex) {

        // Each of the four blocks styles one tab: the selected index gets the green colour and the
        // active icon, and every other tab gets the grey colour and the plain icon. setBounds with
        // the drawable's minimum size is needed because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, draws with whatever bounds are already set.
        if (selectIndex == 0) {
            tabText1.setTextColor(getResources().getColor(R.color.color_22ad38));
            Drawable top = getResources().getDrawable(R.drawable.tab_home_active);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            tabText1.setCompoundDrawables(null, top, null, null);

        } else {
            tabText1.setTextColor(getResources().getColor(R.color.color_grey_999999));
            Drawable top = getResources().getDrawable(R.drawable.tab_home);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            tabText1.setCompoundDrawables(null, top, null, null);
        }

        if (selectIndex == 1) {
            tabText2.setTextColor(getResources().getColor(R.color.color_22ad38));
            Drawable top = getResources().getDrawable(R.drawable.tab_car_active);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            tabText2.setCompoundDrawables(null, top, null, null);
        } else {
            tabText2.setTextColor(getResources().getColor(R.color.color_grey_999999));
            Drawable top = getResources().getDrawable(R.drawable.tab_car);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            tabText2.setCompoundDrawables(null, top, null, null);
        }

        if (selectIndex == 2) {
            tabText3.setTextColor(getResources().getColor(R.color.color_22ad38));
            Drawable top = getResources().getDrawable(R.drawable.tab_sale_active);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            tabText3.setCompoundDrawables(null, top, null, null);
        } else {
            tabText3.setTextColor(getResources().getColor(R.color.color_grey_999999));
            Drawable top = getResources().getDrawable(R.drawable.tab_sale);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            tabText3.setCompoundDrawables(null, top, null, null);
        }

        if (selectIndex == 3) {
            tabText4.setTextColor(getResources().getColor(R.color.color_22ad38));
            Drawable top = getResources().getDrawable(R.drawable.tab_my_active);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            tabText4.setCompoundDrawables(null, top, null, null);
        } else {
            tabText4.setTextColor(getResources().getColor(R.color.color_grey_999999));
            Drawable top = getResources().getDrawable(R.drawable.tab_my);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            tabText4.setCompoundDrawables(null, top, null, null);
        }
    }


    /**
     * Deliberately saves no state.
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The size check avoids indexing past the list, and the cast relies on createFragment(3)
        // having produced a MyselfFragment; every result reaches only that fragment, whatever its
        // request code.
        if (fragments.size() > 3) {
            MyselfFragment fragment = (MyselfFragment) fragments.get(3);
            fragment.onActivityResult(requestCode, resultCode, data);
        }

    }

}
