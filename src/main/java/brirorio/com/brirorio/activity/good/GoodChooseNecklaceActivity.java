/*
 * Fetches the necklace options from the server, shows them, and returns the one the user taps. The
 * earlier choice arrives through start. onCreate builds an empty list and adapter, then
 * loadNecklaces appends only items that have a gn_id. It hands that list to AppManager and flags
 * the entry whose gn_id matches the earlier choice, then refreshes the adapter. A tap sends the
 * tapped GoodsSubCategory back with RESULT_OK and closes the screen.
 */
package brirorio.com.brirorio.activity.good;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.list.NecklaceAdapter;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.goods.GoodsSubCategory;
import brirorio.com.brirorio.model.response.BannerListResponse;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择商品项链
 */
public class GoodChooseNecklaceActivity extends BaseActivity implements NecklaceAdapter.OnItemClickListener {
    private PullToRefreshListView listView;
    private NecklaceAdapter adapter;
    private List<GoodsSubCategory> necklaces;
    private GoodsSubCategory selectedNecklace;

    public static void start(Activity activity, GoodsSubCategory necklace, int requestCode) {
        Intent intent = new Intent(activity, GoodChooseNecklaceActivity.class);
        // The current necklace may be null. It is read back in readIntent and only used to mark
        // the matching row.
        intent.putExtra("info", necklace);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_choose_necklace);
        readIntent();
        findViews();
        // setupList has to run first, because the callback appends to the necklaces list it
        // creates.
        setupList();
        loadNecklaces();
    }

    protected void readIntent() {
        if (getIntent() != null) {
            // This stays null when nothing was chosen before, and the matching step in
            // loadNecklaces is then skipped.
            selectedNecklace = (GoodsSubCategory) getIntent().getSerializableExtra("info");
        }
    }

    /**
     * 获取项链数据
     */
    private void loadNecklaces() {
        GoodsDataManager.getInstance().getNecklaceList(new RequestCallback() {
            @Override
            public void onResponse(String tag, int status, Object ret) {
                // A status other than 200, or onFailure, changes nothing and shows nothing. A code
                // other than 1 shows the server msg as a toast.
                if (status == 200) {
                    // The reply string is parsed as a BannerListResponse whose data holds
                    // GoodsSubCategory items.
                    BannerListResponse response = GsonUtil.getInstance().fromJson(((String) ret), BannerListResponse.class);
                    if (response != null) {
                        if (response.code == 1) {
                            List<GoodsSubCategory> data = response.data;
                            if (data != null) {
                                for (int i = 0; i < data.size(); i++) {
                                    // Items without a gn_id are dropped. So every entry in
                                    // necklaces has a gn_id, which the gn_id comparison below
                                    // relies on for the list side.
                                    if (data.get(i).gn_id != null) {
                                        necklaces.add(data.get(i));
                                    }
                                }
                                // setNecklaces receives the filtered list, not the raw response
                                // data.
                                AppManager.getInstance().setNecklaces(necklaces);
                                if (selectedNecklace != null) {
                                    for (int i = 0; i < necklaces.size(); i++) {
                                        // Matching uses gn_id because the passed-in necklace is a
                                        // deserialized copy, not one of these objects. Only the
                                        // first match is flagged.
                                        if (selectedNecklace.gn_id.equals(necklaces.get(i).gn_id)) {
                                            necklaces.get(i).isChoose = true;
                                            break;
                                        }
                                    }
                                }
                                // This redraws the list, since the adapter's backing list was
                                // filled in place after it was attached.
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // The server's msg is shown as is. The list stays empty in this case.
                            ToastUtil.showCustomToastText(GoodChooseNecklaceActivity.this, response.msg);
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
        setTitleRes(R.string.necklace);
        // This list object is shared with the adapter and with AppManager once loaded, so it is
        // filled in place and never replaced.
        necklaces = new ArrayList<>();
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new NecklaceAdapter(this, necklaces);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.ptr_lv);
    }

    @Override
    public void onItemClick(int position) {
        selectedNecklace = necklaces.get(position);
        // The returned object carries isChoose = true, so the caller gets it already marked as
        // chosen.
        selectedNecklace.isChoose = true;
        Intent intent = new Intent();
        intent.putExtra("info", selectedNecklace);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
