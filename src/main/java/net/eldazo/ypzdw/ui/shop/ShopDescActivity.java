/*
 * Shows the shop detail page: trySetupData sets the title, hides the other-text view, makes the
 * back row finish the activity, and places a ShopDescFragment into order_containers.
 */
package net.eldazo.ypzdw.ui.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.ui.BaseActivity;

public class ShopDescActivity extends BaseActivity {

    @IOC(id = R.id.other_text)
    private View mOtherText;
    @IOC(id = R.id.title_back)
    private TableRow mBack;
    @IOC(id = R.id.title_text)
    private TextView mTitle;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_shop_desc;
    }

    @Override
    protected void trySetupData() {
        mTitle.setText(getString(R.string.shop_desc_title));
        mOtherText.setVisibility(View.GONE);
        mBack.setOnClickListener(this);

        // The id arrives as "sid" but is handed on as "ids", the key ShopDescFragment reads. A
        // missing extra becomes -1 and is still passed through.
        int id = getIntent().getIntExtra("sid", -1);
        Bundle bundle = new Bundle();
        bundle.putInt("ids", id);
        ShopDescFragment fragment = new ShopDescFragment();
        fragment.setArguments(bundle);

        getSupportFragmentManager()
                .beginTransaction().replace(R.id.order_containers, fragment).commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_back:
                this.finish();
                break;
        }
    }
}
