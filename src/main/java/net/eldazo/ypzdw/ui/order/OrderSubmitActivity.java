/*
 * Hosts OrderSubmitFragment in the order_container view, handing it the caller's "data" intent
 * extra under the "goodsData" argument key. Leaving by the system back key or by the title back
 * row clears the shared CouponUtil instance.
 */
package net.eldazo.ypzdw.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.util.CouponUtil;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.ui.BaseActivity;

public class OrderSubmitActivity extends BaseActivity {
    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.other_text)
    private TextView mOtherText;

    private OrderSubmitFragment orderSubmitFragment;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_order_submit;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText(getString(R.string.order_submit));
        mOtherText.setVisibility(View.INVISIBLE);
        // A missing extra yields null, which is passed on unchanged to the fragment.
        final String goodsData = getIntent().getStringExtra("data");

        mTitleBack.setOnClickListener(this);

        orderSubmitFragment = new OrderSubmitFragment();
        Bundle bundle = new Bundle();
        bundle.putString("goodsData", goodsData);
        orderSubmitFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.order_container, orderSubmitFragment).commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the singleton's coupon state is dropped on each back press from
        // this screen.
        CouponUtil.getInstance().clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Routed through onBackPressed so the coupon clearing also happens for the title
                // back row.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request code after the superclass has handled the result.
        LogUtil.i("OrderSubmitActivity", "requestCode-->" + requestCode);
    }
}
