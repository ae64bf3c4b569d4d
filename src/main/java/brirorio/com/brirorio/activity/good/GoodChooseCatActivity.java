/*
 * Shows the goods categories fetched from the server and returns the one the user taps. The
 * category chosen earlier comes in through start and is kept in selectedCategory. onCreate builds
 * an empty list and adapter first, then loadCategories fills that same list from the response. It
 * flags the entry whose gc_id matches the earlier choice, stores the list in AppManager and
 * refreshes the adapter. A tap returns the tapped GoodsCategory object with RESULT_OK.
 */
package brirorio.com.brirorio.activity.good;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.list.CategoryAdapter;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.goods.GoodsCategory;
import brirorio.com.brirorio.model.response.CategoryListResponse;
import brirorio.com.brirorio.util2.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 选择商品分类
 */
public class GoodChooseCatActivity extends BaseActivity implements CategoryAdapter.OnItemClickListener {
    private PullToRefreshListView listView;
    private CategoryAdapter adapter;
    private List<GoodsCategory> categories;
    private GoodsCategory selectedCategory;

    public static void start(Activity activity, GoodsCategory category, int requestCode) {
        Intent intent = new Intent(activity, GoodChooseCatActivity.class);
        // The category goes in as a Serializable extra, which readIntent reads back with
        // getSerializableExtra.
        intent.putExtra("info", category);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_choose_cat);
        readIntent();
        findViews();
        // setupList must come before loadCategories, because the callback appends to the
        // categories list that setupList creates.
        setupList();
        loadCategories();
    }

    protected void readIntent() {
        if (getIntent() != null) {
            // This may be null when no category was chosen before. In that case loadCategories
            // skips the matching step.
            selectedCategory = (GoodsCategory) getIntent().getSerializableExtra("info");
        }
    }

    /**
     * 获取商品分类列表数据
     */
    private void loadCategories() {
        GoodsDataManager.getInstance().getCategoryList(new RequestCallback() {
            @Override
            public void onResponse(String tag, int status, Object ret) {
                // The list is only filled on status 200, code 1 and non-null data. Any other
                // reply, and onFailure, leave it empty with no message.
                if (status == 200) {
                    // The raw response is taken to be a JSON string and is parsed into a
                    // CategoryListResponse.
                    CategoryListResponse response = GsonUtil.getInstance().fromJson(((String) ret), CategoryListResponse.class);
                    if (response != null) {
                        if (response.code == 1) {
                            List<GoodsCategory> data = response.data;
                            if (data != null) {
                                // Items are appended to the list the adapter already holds.
                                // Replacing the list object instead would leave the adapter
                                // showing the old, empty one.
                                for (int i = 0; i < data.size(); i++) {
                                    categories.add(data.get(i));
                                }
                                // AppManager gets the same list object this screen uses, so later
                                // isChoose changes made here also show through AppManager.
                                AppManager.getInstance().setCategories(categories);
                                if (selectedCategory != null) {
                                    for (int i = 0; i < categories.size(); i++) {
                                        // Entries are matched by gc_id, not by object identity,
                                        // because the passed-in category is a deserialized copy.
                                        // Only the first match is flagged.
                                        if (selectedCategory.gc_id.equals(categories.get(i).gc_id)) {
                                            categories.get(i).isChoose = true;
                                            break;
                                        }
                                    }
                                }
                                // This is needed because the adapter's list was changed in place
                                // after it was attached.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String tag, int status, Object ret) {

            }
        });
    }

    private void setupList() {
        initHeader();
        setTitleRes(R.string.cat);
        // The list starts empty so the adapter can be attached at once. It is filled when the
        // server replies.
        categories = new ArrayList<>();
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new CategoryAdapter(this, categories);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.ptr_lv);
    }

    @Override
    public void onItemClick(int position) {
        selectedCategory = categories.get(position);
        // The flag is set on the returned object, so the caller receives it already marked as
        // chosen.
        selectedCategory.isChoose = true;
        Intent intent = new Intent();
        intent.putExtra("info", selectedCategory);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
