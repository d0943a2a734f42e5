/*
 * Hosts the shop listing screen: trySetupData fills the layout's container with a new ShopFragment
 * and routes the back row and search box to onClick here. Back acts like the system back key, and
 * tapping search opens SearchActivity with a "search" extra of 0. setText lets outside code change
 * the search box text.
 */
package net.eldazo.ypzdw.ui.shop;

import android.content.Intent;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.search.SearchActivity;

public class ShopActivity extends BaseActivity {

    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;
    @IOC(id = R.id.search)
    private TextView mSearch;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_shop;
    }

    @Override
    protected void trySetupData() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new ShopFragment()).commit();
        // Both listeners are this activity, so every tap on these two views lands in onClick and
        // is told apart by view id.
        mTitleBack.setOnClickListener(this);
        mSearch.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                this.onBackPressed();
                break;
            case R.id.search:
                Intent intent = new Intent();
                intent.putExtra("search",0);
                ToActivity(intent,SearchActivity.class,false);
                break;
        }
    }

    /**
     * Relies on mSearch already being bound, so calling it before the layout is set up would fail.
     */
    public void setText(String text){
        mSearch.setText(text);
    }

}
