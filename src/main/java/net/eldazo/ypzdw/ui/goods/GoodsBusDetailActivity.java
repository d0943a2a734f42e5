/*
 * Hosts the product detail screen: a title bar with a back button and a "more" icon, plus
 * GoodsBusDetailFragment placed into the container. trySetupData builds a MenuPopWindow from
 * matching arrays of three icons and three labels. It keeps the resulting popup in mPop and
 * registers this activity as the menu's item listener. onClick closes the screen or drops the
 * popup down from the icon, and onItemClick maps a menu position to a screen and then dismisses
 * the popup. mPop is set in trySetupData, so it must run before the icon can be tapped.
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

/**
 * @Describe 商品详情界面
 */
public class GoodsBusDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     *  标题栏
     */
    @IOC(id = R.id.title_back)
    private TableRow mBack; //返回
    @IOC(id = R.id.title_text)
    private TextView mTitle; //标题
    @IOC(id = R.id.other_text)
    private TextView mOtherText;
    @IOC(id = R.id.other_image)
    private ImageView mRightBtn;

    /**
     * 弹出框
     */
    private PopupWindow mPop;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_goods_detail;
    }

    @Override
    protected void trySetupData() {
        mTitle.setText("商品详情");
        // The right side of the title bar shows only the "more" icon; the text slot is hidden.
        mOtherText.setVisibility(View.GONE);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setImageResource(R.mipmap.ic_more);

        // MENU
        final MenuPopWindow menuPopWindow = new MenuPopWindow(this,
                new int[]{ R.mipmap.ic_menu_home , R.mipmap.ic_menu_category, R.mipmap.ic_menu_profile},
                new int[]{R.string.menu_home , R.string.menu_category, R.string.menu_my });
        // The popup is kept in a field so that onClick can show it and onItemClick can dismiss it.
        mPop = menuPopWindow.getMenu();
        // Item positions follow the array order above: 0 is home, 1 is category and 2 is profile,
        // which is the mapping onItemClick relies on.
        menuPopWindow.setMenuClick(GoodsBusDetailActivity.this);

        // set window clicks
        mBack.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        // set fragments
        getSupportFragmentManager().beginTransaction().replace(R.id.container , new GoodsBusDetailFragment()).commit();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.title_back:
                // The back button calls finish directly and does not route through onBackPressed.
                finish();
                break;
            case R.id.other_image:
                // more
                DisplayMetrics dm = new DisplayMetrics();
                // The popup is anchored below the "more" icon, with an x offset of widthPixels
                // minus 160 and a y offset of 20 pixels.
                mPop.showAsDropDown(mRightBtn , dm.widthPixels - 160 , 20);
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position){
            case 0:
                ToMainClearTop();
                break;
            case 1:
                // 分类页面
                ToActivity(CategoryActivity.class, false);
                break;
            case 2:
                // 个人页面
                ToProfileClearTop();
                break;
        }
        // The popup is dismissed after every item click, including positions that match no case.
        mPop.dismiss();
    }
}
