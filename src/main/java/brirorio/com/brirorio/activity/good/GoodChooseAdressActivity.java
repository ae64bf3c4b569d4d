/*
 * Lets the user pick one pickup point from a list of addresses handed in by the caller, then
 * returns that choice as a text label. The static start method packs the address list and the
 * currently chosen label into the Intent. onCreate reads them back, builds the list, and flags the
 * entry whose label matches. A tap builds the same label from the tapped row and returns it with
 * RESULT_OK. The label format must stay the same in markChosenAddress and onItemClick, or a
 * returned label will no longer match on the next visit.
 */
package brirorio.com.brirorio.activity.good;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.list.AddressAdapter;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.model.goods.Address;

import java.io.Serializable;
import java.util.List;

/**
 * 选择提货地点
 */
public class GoodChooseAdressActivity extends BaseActivity implements AddressAdapter.OnItemClickListener {
    private PullToRefreshListView listView;
    private AddressAdapter adapter;
    private Address selectedAddress;
    private List<Address> addresses;
    private String addressString;

    /**
     * The list is cast to Serializable, so the List implementation the caller passes must be
     * serializable for putExtra to accept it.
     */
    public static void start(Activity activity, List<Address> addresses,String str_address, int requestCode) {
        Intent intent = new Intent(activity, GoodChooseAdressActivity.class);
        intent.putExtra("info", (Serializable) addresses);
        intent.putExtra("str_address",str_address);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_choose_adress);
        // readIntent must run before setupList, because the adapter is built on the addresses
        // field that readIntent fills.
        readIntent();
        findViews();
        setupList();
        // This runs after the adapter is made, but it only sets flags on the same Address objects
        // the adapter holds, so no new adapter is needed.
        markChosenAddress();
    }

    protected void readIntent() {
        if (getIntent() != null) {
            addresses = (List<Address>) getIntent().getSerializableExtra("info");
            addressString = (String) getIntent().getSerializableExtra("str_address");
        }
    }

    private void setupList() {
        initHeader();
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new AddressAdapter(this, addresses);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.ptr_lv);
    }

    /**
     * 标记当前选中地点
     */
    private void markChosenAddress() {
        // With no current label or no list, nothing is flagged and every row shows unselected.
        if (addresses != null && addressString != null){
            Log.e("wei", "str_address=" + addressString);
            for (int i = 0;i < addresses.size();i ++){
                // The label is rebuilt from the fixed prefix, the 1-based position, a colon and
                // the address. For example, index 2 with address "A" gives prefix + "3:A". Only
                // the first matching row is flagged, because of the break.
                if(addressString.equals("官方指定交割点"+(i+1)+":"+addresses.get(i).address)){
                    Log.e("wei", "i="+i);
                    addresses.get(i).isChoose = true;
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        selectedAddress = addresses.get(position);
        // The caller gets back this label string, not the Address object, so it is the value to
        // pass back into start next time.
        String str_address = "官方指定交割点"+(position+1)+":"+selectedAddress.address;
        Intent intent = new Intent();
        intent.putExtra("info", str_address);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
