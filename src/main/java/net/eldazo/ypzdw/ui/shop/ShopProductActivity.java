/*
 * Shows one shop's header and hosts ShopProductFragment, which lists the shop's products under
 * three sort buttons. Setup reads a Shop from the intent, fills the header, adds the fragment with
 * the same Shop, and only then wires the listeners. The activity reads the fragment's public os,
 * op and oa to flip a sort between 1 and 2, and calls loadOS, loadOP or loadOA to reload. The
 * fragment hands its grid back through setHide, so scrolling slides the header away and a delayed
 * message then moves the grid's top clearance to match.
 */
package net.eldazo.ypzdw.ui.shop;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.Shop;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.menu.MenuPopWindow;
import net.eldazo.ypzdw.tool.util.LevelUtil;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.util.UIUtil;
import net.eldazo.ypzdw.tool.widget.GridView;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.category.CategoryActivity;

/**
 * 商家商品页面
 */
public class ShopProductActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    @IOC(id = R.id.detail_shop_head)
    private SimpleDraweeView mDraweeView;
    @IOC(id = R.id.detail_name)
    private TextView mDetailName;
    @IOC(id = R.id.detail_company)
    private TextView mDetailCompany;
    @IOC(id = R.id.detail_stars)
    private TableRow mDetailStars;
    @IOC(id = R.id.detail_express)
    private TextView mDetailExpress;
    @IOC(id = R.id.detail_fee)
    private TextView mDetailFee;
    @IOC(id = R.id.level_layout)
    private LinearLayout mLevelLayout;
    @IOC(id = R.id.min_price)
    private TextView mMinPrice;
    @IOC(id = R.id.max_price_tv)
    private TextView mMaxPriceTv;
    @IOC(id = R.id.max_price)
    private TextView mMaxPrice;

    @IOC(id = R.id.layout_relative)
    private RelativeLayout mShopLayout;
    @IOC(id = R.id.main_group)
    private RadioGroup mMainGroup;
    @IOC(id = R.id.radio_os)
    private RadioButton mRadioOS;
    @IOC(id = R.id.radio_op)
    private RadioButton mRadioOP;
    @IOC(id = R.id.radio_oa)
    private RadioButton mRadioOA;

    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;
    @IOC(id = R.id.more_fuc)
    private ImageView mMoreFuc;
    private PopupWindow mPop;

    /**
     * Negative pixel offset that slides the header up by 151 dp. It is negated again to rebuild
     * the full grid clearance.
     */
    private float distance;
    private Shop shop;

    private ShopProductFragment mFragment;

    /**
     * False only between onCheckedChanged and the onClick that follows in the same tap, so a tap
     * that newly selects a sort button loads once instead of also flipping its direction.
     */
    private boolean flag = true;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_shop_product;
    }

    @Override
    protected void trySetupData() {
        distance = -UIUtil.dipToPx(this, 151);

        shop = (Shop) this.getIntent().getSerializableExtra("shop");
        // With no Shop extra the page stays empty: no fragment is added and no listeners are set.
        if (shop == null) {
            Tips("请检查网络");
        } else {
            mDetailName.setText(shop.name);
            mDetailCompany.setText(String.format("（%s）", shop.company));

            int w = UIUtil.dipToPx(this, 16), h = UIUtil.dipToPx(this, 12);
            // levelCount gives the icon count in result[0] and the drawable to repeat in
            // result[1]. Each icon is added at 16 x 12 dp.
            int[] result = LevelUtil.levelCount(shop.level);
            for (int i = 0; i < result[0]; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
                ImageView levelImage = new ImageView(this);
                levelImage.setImageResource(result[1]);
                mLevelLayout.addView(levelImage, params);
            }

            int logist = shop.logist, postage = shop.postage;

            // With logist 1 the upper postage price is hidden. Any other value shows postprice,
            // e.g. 8.0 prints as "¥ 8.00".
            if (logist == 1) {
                mDetailExpress.setText("统一物流");
                mMaxPrice.setVisibility(View.INVISIBLE);
                mMaxPriceTv.setVisibility(View.INVISIBLE);
            } else {
                mDetailExpress.setText("自主物流");
                mMaxPriceTv.setVisibility(View.VISIBLE);
                mMaxPrice.setVisibility(View.VISIBLE);
                mMaxPrice.setText(String.format("¥ %.2f", shop.postprice));
            }

            // The free-shipping label appears only when postage is 1. GONE makes it take no space
            // in the row.
            if (postage == 1) {
                mDetailFee.setVisibility(View.VISIBLE);
                mDetailFee.setText("包邮");
            } else {
                mDetailFee.setVisibility(View.GONE);
            }

            mMinPrice.setText(String.format("¥ %.2f", shop.sendprice));

            mFragment = new ShopProductFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("shop", shop);
            mFragment.setArguments(bundle);
            // The fragment gets the same Shop through its arguments and makes its own first
            // request with os 1, which is also its os field's default.
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment).commit();

            // The click listeners and onCheckedChanged are attached only below, so this click just
            // marks OS as checked, without reloading or setting arrows.
            mRadioOS.performClick();

            int[] icons = new int[]{R.mipmap.ic_menu_home, R.mipmap.ic_menu_category, R.mipmap.ic_menu_profile};
            int[] titles = new int[]{R.string.menu_home, R.string.menu_category, R.string.menu_my};
            // Icons and titles are matched by index, and onItemClick relies on this order: 0 home,
            // 1 category, 2 profile.
            MenuPopWindow menuPopWindow = new MenuPopWindow(this, icons, titles);
            mPop = menuPopWindow.getMenu();
            menuPopWindow.setMenuClick(this);

            mTitleBack.setOnClickListener(this);
            mMoreFuc.setOnClickListener(this);
            mMainGroup.setOnCheckedChangeListener(this);
            mRadioOS.setOnClickListener(this);
            mRadioOP.setOnClickListener(this);
            mRadioOA.setOnClickListener(this);
        }
    }

    /**
     * Called by the fragment with its grid. While the first visible item is 0 the header is shown,
     * otherwise it is hidden. onScroll runs on each scroll step, so autoHide is called again with
     * the same direction and queues another delayed message each time.
     */
    public void setHide(GridView gridView) {
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    autoHide(true);
                } else {
                    autoHide(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.more_fuc:
                DisplayMetrics dm = new DisplayMetrics();
                mPop.showAsDropDown(mMoreFuc, dm.widthPixels - 160, 20);
                break;
            // A tap on an unchecked button first fires onCheckedChanged, which loads with 1 and
            // clears flag, so this branch is skipped and flag is restored. A tap on the already
            // checked button keeps it checked with flag true, so the direction flips: os 1 becomes
            // 2 with a down arrow, and a further tap makes it 1 again.
            case R.id.radio_os:
                if (mRadioOS.isChecked() && flag) {
                    LogUtil.i("条件改变后 os -- op -- oa", mFragment.os + " -- " + mFragment.op + " -- " + mFragment.oa);
                    mFragment.loadOS(exchange(R.id.radio_os, mFragment.os));
                }
                flag = true;
                break;
            // Same toggle rule as OS, applied to the fragment's op value.
            case R.id.radio_op:
                if (mRadioOP.isChecked() && flag) {
                    LogUtil.i("条件改变后 os -- op -- oa", mFragment.os + " -- " + mFragment.op + " -- " + mFragment.oa);
                    mFragment.loadOP(exchange(R.id.radio_op, mFragment.op));
                }
                flag = true;
                break;
            // Same toggle rule again, applied to the fragment's oa value.
            case R.id.radio_oa:
                if (mRadioOA.isChecked() && flag) {
                    LogUtil.i("条件改变后 os -- op -- oa", mFragment.os + " -- " + mFragment.op + " -- " + mFragment.oa);
                    mFragment.loadOA(exchange(R.id.radio_oa, mFragment.oa));
                }
                flag = true;
                break;
        }
    }

    /**
     * Flips a sort value between 1 and 2 and puts the matching arrow on the given button: a result
     * of 2 shows ic_down and 1 shows ic_up. Any other input returns 0 at once and leaves the arrow
     * as it was.
     */
    private int exchange(int id, int value) {
        int change;
        switch (value) {
            case 1:
                change = 2;
                break;
            case 2:
                change = 1;
                break;
            default:
                return 0;
        }

        Drawable drawable;
        if (change == 2) {
            drawable = getResources().getDrawable(R.mipmap.ic_down);
        } else {
            drawable = getResources().getDrawable(R.mipmap.ic_up);
        }
        if (drawable != null) {
            // setCompoundDrawables draws nothing unless bounds are set, so they are set to the
            // drawable's own minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        switch (id) {
            case R.id.radio_os:
                mRadioOS.setCompoundDrawables(null, null, drawable, null);
                break;
            case R.id.radio_op:
                mRadioOP.setCompoundDrawables(null, null, drawable, null);
                break;
            case R.id.radio_oa:
                mRadioOA.setCompoundDrawables(null, null, drawable, null);
                break;
        }
        return change;
    }

    /**
     * 显示或隐藏产品条件过滤头
     */
    private void autoHide(boolean up) {
        // Both paths animate over 300 ms and update the grid clearance 400 ms later, after the
        // slide has ended. Showing sends message 1 (full clearance) and hiding sends message 0 (40
        // dp).
        if (up) {
            mShopLayout.animate().translationY(0).setDuration(300).setInterpolator(new DecelerateInterpolator());
            handler.sendEmptyMessageDelayed(1, 400);
        } else {
            mShopLayout.animate().translationY(distance).setDuration(300).setInterpolator(new DecelerateInterpolator());
            handler.sendEmptyMessageDelayed(0, 400);
        }
    }

    /**
     * Created with the activity on the main thread, so its messages run on the UI thread, where
     * the fragment's grid may be changed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // With the header slid away, only 40 dp of clearance stays above the grid.
                    mFragment.setContentTop(UIUtil.dipToPx(ShopProductActivity.this, 40));
                    break;
                case 1:
                    // -distance turns the negative offset back into 151 dp in pixels, so the total
                    // is 191 dp, the fragment's starting clearance. At 2 px per dp this gives 302
                    // + 80 = 382 px.
                    mFragment.setContentTop((int) -distance + UIUtil.dipToPx(ShopProductActivity.this, 40));
                    break;
            }
        }
    };

    /**
     * Runs when a different button becomes checked. The new one gets the up arrow, the other two
     * get the neutral icon, and the fragment reloads that sort with 1. flag is cleared so the
     * onClick of the same tap does not flip it straight to 2.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_up);
        Drawable defalutDraw = getResources().getDrawable(R.mipmap.ic_defalut);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        if (defalutDraw != null) {
            defalutDraw.setBounds(0, 0, defalutDraw.getMinimumWidth(), defalutDraw.getMinimumHeight());
        }
        switch (id) {
            case R.id.radio_os:
                mRadioOS.setCompoundDrawables(null, null, drawable, null);
                mRadioOP.setCompoundDrawables(null, null, defalutDraw, null);
                mRadioOA.setCompoundDrawables(null, null, defalutDraw, null);
                mFragment.loadOS(1);
                break;
            case R.id.radio_op:
                mRadioOS.setCompoundDrawables(null, null, defalutDraw, null);
                mRadioOP.setCompoundDrawables(null, null, drawable, null);
                mRadioOA.setCompoundDrawables(null, null, defalutDraw, null);
                mFragment.loadOP(1);
                break;
            case R.id.radio_oa:
                mRadioOS.setCompoundDrawables(null, null, defalutDraw, null);
                mRadioOP.setCompoundDrawables(null, null, defalutDraw, null);
                mRadioOA.setCompoundDrawables(null, null, drawable, null);
                mFragment.loadOA(1);
                break;
        }
        flag = false;
    }

    /**
     * Handles the popup menu, whose positions follow the icons and titles order. The popup is
     * dismissed whatever was picked.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (i) {
            case 0:
                ToMainClearTop();
                break;
            case 1:
                ToActivity(CategoryActivity.class, false);
                break;
            case 2:
                ToProfileClearTop();
                break;
        }
        mPop.dismiss();
    }
}
