/*
 * Loads the address list from the API when the fragment is set up. It then shows either the list,
 * through an AddressAdapter in a vertical RecyclerView, or the no-address view. The list layout
 * and the no-address view are switched together, so only one of them is visible after a successful
 * response. The content is revealed whatever the outcome.
 */
package net.eldazo.ypzdw.ui.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.address.AddressAdapter;
import net.eldazo.ypzdw.temp.Product;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.BaseFragment;

public class AddressFragment extends BaseFragment<AddressActivity> implements View.OnClickListener{
	@IOC(id = R.id.address_list_layout)
	private View mAddressLayout;
	@IOC(id= R.id.address_no_address)
	private View mNoAddress;
	@IOC(id = R.id.address_listview)
	private RecyclerView mListView;
	@IOC(id = R.id.address_list_add)
	private View mAdd;
	@IOC(id = R.id.address_no_address_add)
	private View mNoAddressAdd;
	@Override
	protected int getLayoutResouce() {
		return R.layout.fragment_order_address;
	}

	@Override
	protected void trySetup(Bundle savedInstanceState) {
		// Stays hidden until the response arrives, so the empty-state view does not show before
		// the list is known.
		mNoAddress.setVisibility(View.GONE);
		mListView.setLayoutManager(new LinearLayoutManager(mActivity));
		mMedicinal.api.getAddressList(new API.ResponseListener() {
			@Override
			public void onResponse(int result, String msg, String data) {
				// Only a result of 1 counts as success, and a null or empty parsed list is treated
				// as having no addresses.
				if (result == 1) {
					List<Product> list = JSON.parseArray(data,Product.class);
					if (list == null || list.size() == 0) {
						mNoAddress.setVisibility(View.VISIBLE);
						mAddressLayout.setVisibility(View.GONE);
					} else {
						mNoAddress.setVisibility(View.GONE);
						mAddressLayout.setVisibility(View.VISIBLE);
						AddressAdapter adapter = new AddressAdapter(mActivity,R.layout.address_list_item,list);
						mListView.setAdapter(adapter);
					}
				} else {
					Tips(msg);
				}
				setContentShown(true);
			}

			@Override
			public void onErrorResponse(String error) {
				// On a transport error the error text is shown and the content is still revealed.
				// The views stay as trySetup left them, with the list layout as inflated and the
				// no-address view hidden.
				Tips(error);
				setContentShown(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.address_list_add:

			break;
		case R.id.address_no_address_add:

			break;
		}
	}
}
