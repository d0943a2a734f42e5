/*
 * Hosts the two collection tabs, products and shops, in one container that a RadioGroup switches
 * through FragmentAdapter. The title's right-hand button toggles edit mode: the activity keeps its
 * own isEdit flag and passes the new state to whichever fragment getCurrentId reports, swapping
 * the label between "编辑" and "取消". A tab switch, reported through onChecked, and the fragments'
 * calls to setEnEdit after a delete or on pause reset the flag and label, so the next tap enters
 * edit mode again.
 */
package net.eldazo.ypzdw.ui.collect;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.FragmentAdapter;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.ui.BaseActivity;

/**
 * 我的收藏
 */
public class CollectActivity extends BaseActivity implements FragmentAdapter.OnCheckedListener {
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.other_text)
    private TextView mOtherText;
    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;

    @IOC(id = R.id.radio_group)
    private RadioGroup mRadioGroup;
    @IOC(id = R.id.radio_product)
    private RadioButton mRadioProduct;
    @IOC(id = R.id.radio_shop)
    private RadioButton mRadioShop;

    /**
     * Both fragments are created once in trySetupData and kept so edit-mode calls reach the same
     * instances the adapter shows.
     */
    private CProductFragment mCProductFragment;
    private CShopFragment mCShopFragment;

    private FragmentAdapter mAdapter;
    private boolean isEdit = false;/**是否在编辑状态中*/


    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_collect;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText("我的收藏");
        mOtherText.setText("编辑");

        mCShopFragment = CShopFragment.instantiation(null);
        mCProductFragment = CProductFragment.instantiation(null);
        mTitleBack.setOnClickListener(this);
        mOtherText.setOnClickListener(this);

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // List order fixes the tab indexes: the product fragment is index 0, which the edit toggle
        // relies on when it checks currentId == 0.
        fragments.add(mCProductFragment);
        fragments.add(mCShopFragment);

        mAdapter= new FragmentAdapter(this, fragments, R.id.container, mRadioGroup, getSupportFragmentManager());
        mAdapter.setCheckedListener(this);

        // flag 2 opens the shop tab
        if(getIntent().getIntExtra("flag",-1)==2){
            // performClick selects the starting tab through the RadioGroup so the adapter shows
            // it; any flag other than 2, including a missing one (-1), opens the product tab.
            mRadioShop.performClick();
        }else{
            mRadioProduct.performClick();
        }
        mRadioProduct.setText("商品收藏");
        mRadioShop.setText("店铺收藏");
    }

    /**
     * Sets the edit button's text. After a deletion the fragments call setEnEdit, which also leaves
     * edit mode, so that the next tap on "编辑" enters it again.
     */
    public void setOtherText(String text){
       mOtherText.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.other_text:
                // Index 0 is the product tab; any other index is sent to the shop fragment.
                int currentId = mAdapter.getCurrentId();
                if(isEdit){
                    isEdit = false;
                    if(currentId==0) {
                        mCProductFragment.isEdit(false);
                    }else{
                        mCShopFragment.isEdit(false);
                    }
                    mOtherText.setText("编辑");
                }else{
                    isEdit = true;
                    if(currentId==0) {
                        mCProductFragment.isEdit(true);
                    }else{
                        mCShopFragment.isEdit(true);
                    }
                    mOtherText.setText("取消");
                }
                break;
        }
    }

    @Override
    public void onChecked(int currentItem) {
        // Only the activity's flag and label are reset here; neither fragment's isEdit is called.
        isEdit = false;
        mOtherText.setText("编辑");
    }

    /**
     * Called by the fragments after a delete and on pause, so the title button reads "编辑" and the
     * next tap enters edit mode.
     */
    public void setEnEdit(){
        isEdit = false;
        mOtherText.setText("编辑");
    }

}
