/*
 * Shows the order-confirmation screen and places one of two fragments in the container, chosen by
 * the "orderstatus" extra: 5 or above gives OrderSureGainFragment1, and anything lower gives
 * OrderSureGainFragment. Both get the "ordercode" extra in their arguments. The back row finishes
 * the activity.
 */
package net.eldazo.ypzdw.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.ui.BaseActivity;

public class OrderSureGainActivity extends BaseActivity {
    @IOC(id = R.id.other_text)
    private View mOtherText;
    @IOC(id = R.id.title_back)
    private TableRow mBack;
    @IOC(id = R.id.title_text)
    private TextView mTitle;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void trySetupData() {
        mTitle.setText(getString(R.string.order_sure_submit));
        mOtherText.setVisibility(View.GONE);
        // Passing this routes taps on the back row to onClick below.
        mBack.setOnClickListener(this);

        String ordercode=getIntent().getStringExtra("ordercode");
        // A missing extra gives -5, which selects OrderSureGainFragment.
        int s=getIntent().getIntExtra("orderstatus",-5);
        Bundle bundle=new Bundle();
        bundle.putString("ordercode",ordercode);
        if(s>=5){
            OrderSureGainFragment1 orderSureGainFragment=new OrderSureGainFragment1();
            orderSureGainFragment.setArguments(bundle);
            // replace puts the chosen fragment in the container in place of any fragment already
            // there.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, orderSureGainFragment).commit();
        }else {
            OrderSureGainFragment orderDetailFragment=new OrderSureGainFragment();
            orderDetailFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, orderDetailFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}
