/*
 * Shows a shop's detail screen with a drop-down menu of shortcuts. trySetupData copies the "shop"
 * serializable and "shopId" int extras, the latter defaulting to -1, into the arguments of a new
 * ShopDetailFragment placed in the container. It then builds a three-entry MenuPopWindow whose
 * item clicks go to onItemClick. The more button shows that popup below itself, and picking an
 * item navigates and then closes it.
 */
package net.eldazo.ypzdw.ui.shop;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableRow;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.menu.MenuPopWindow;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.category.CategoryActivity;

public class ShopDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;
    @IOC(id = R.id.more_fuc)
    private ImageView mMoreFuc;

    /**
     * Taken from MenuPopWindow in trySetupData; onClick and onItemClick both use it, so they rely
     * on setup having run first.
     */
    private PopupWindow mPop;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_shop_detail;
    }

    @Override
    protected void trySetupData() {
        ShopDetailFragment fragment = new ShopDetailFragment();
        Bundle b  = new Bundle();
        b.putSerializable("shop",getIntent().getSerializableExtra("shop"));
        b.putInt("shopId",getIntent().getIntExtra("shopId",-1));
        fragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();


        // The icon and label arrays are parallel, and their order fixes the positions onItemClick
        // switches on: 0 home, 1 category, 2 profile.
        MenuPopWindow pop = new MenuPopWindow(this,
                new int[]{R.mipmap.ic_menu_home,R.mipmap.ic_menu_category,R.mipmap.ic_menu_profile},
                new int[]{R.string.menu_home,R.string.menu_category,R.string.menu_my});
        mPop = pop.getMenu();
        pop.setMenuClick(this);
        mTitleBack.setOnClickListener(this);
        mMoreFuc.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.more_fuc:
                DisplayMetrics dm = new DisplayMetrics();
                mPop.showAsDropDown(mMoreFuc, dm.widthPixels - 160, 20);
                break;
        }

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        switch (position){
            case 0:
                ToMainClearTop();
                break;
            case 1:
                ToActivity(CategoryActivity.class,false);
                break;
            case 2:
                ToProfileClearTop();
                break;
        }

        // Dismissed after any position, including one that matches none of the three cases.
        mPop.dismiss();
    }
}
