/*
 * Hosts GoodsDetailFragment in R.id.container under a title bar with a back row and a menu button.
 * The menu button drops down a popup of three entries: home, category and profile. Their positions
 * 0, 1 and 2 follow the order of the icon and string arrays given to MenuPopWindow, and any pick
 * closes the popup.
 */
package net.eldazo.ypzdw.ui.goods;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.menu.MenuPopWindow;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.category.CategoryActivity;

public class GoodsDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @IOC(id = R.id.title_back) private TableRow mBack;
    @IOC(id = R.id.title_text) private TextView mTitle;

    @IOC(id = R.id.other_text) private View mOtherText;

    @IOC(id = R.id.other_image) private ImageView mRightBtn;
    /**
     * Built in trySetupData, so onClick and onItemClick rely on that method having run first.
     */
    private PopupWindow mPop;
    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_goods_detail;
    }


    @Override
    protected void trySetupData() {
        mTitle.setText("品种详情");
        mOtherText.setVisibility(View.GONE);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setImageResource(R.mipmap.ic_more);
        // The activity handles clicks on both title views, and onClick tells them apart by view
        // id.
        mBack.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        MenuPopWindow menuPopWindow = new MenuPopWindow(
                this, new int[]{R.mipmap.ic_menu_home, R.mipmap.ic_menu_category, R.mipmap.ic_menu_profile},
                new int[]{R.string.menu_home, R.string.menu_category, R.string.menu_my});
        mPop = menuPopWindow.getMenu();
        // Menu picks come back to onItemClick with the row's position.
        menuPopWindow.setMenuClick(this);
        // replace puts a new detail fragment into the container in place of whatever it holds.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container,new GoodsDetailFragment())
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.other_image:
                DisplayMetrics dm = new DisplayMetrics();
                mPop.showAsDropDown(mRightBtn, dm.widthPixels - 160, 20);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of the arrays above; any other position only closes the
        // popup.
        switch(position){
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
        mPop.dismiss();
    }
}
