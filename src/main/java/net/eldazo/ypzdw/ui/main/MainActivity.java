/*
 * Hosts the four bottom tabs: checking a radio button asks a FragmentPagerAdapter for the fragment
 * keyed by that button's view id and makes it the primary item in one container. The adapter looks
 * for an existing fragment by tag before it calls getItem, so each tab's fragment is created once
 * and then reattached. setPrimaryItem toggles menu visibility, and the fragments use that to show
 * or hide their own views. The starting tab comes from the "main_click" intent extra.
 */
package net.eldazo.ypzdw.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.BaseFragment;
import net.eldazo.ypzdw.ui.cart.CartFragment;
import net.eldazo.ypzdw.ui.message.MessageFragment;
import net.eldazo.ypzdw.ui.profile.MyFragment;

public class MainActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {


    @IOC(id = R.id.container)
    private FrameLayout mContainer;

    @IOC(id = R.id.radio_main)
    private RadioButton mRadioMain;
    @IOC(id = R.id.radio_message)
    private RadioButton mRadioMessage;
    @IOC(id = R.id.radio_profile)
    private RadioButton mRadioProfile;
    @IOC(id = R.id.radio_cart)
    private RadioButton mRadioCart;

    /**
     * getItem receives a radio button id rather than an index, because onCheckedChanged passes
     * getId() as the position. Any id other than profile, message or cart, including the main
     * button's, yields a MainFragment.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {

            BaseFragment fragment = null;

            switch (position) {
                case R.id.radio_profile:
                    fragment = MyFragment.instantiation(null);
                    break;
                case R.id.radio_message:
                    fragment = MessageFragment.instantiation(null);
                    break;
                case R.id.radio_cart:
                    fragment = CartFragment.instantiation(null);
                    break;
                default:
                    fragment = MainFragment.instantiation(null);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_main;
    }

    @Override
    protected void trySetupData() {
        mRadioMain.setOnCheckedChangeListener(this);
        mRadioMessage.setOnCheckedChangeListener(this);
        mRadioProfile.setOnCheckedChangeListener(this);
        mRadioCart.setOnCheckedChangeListener(this);

        // A missing extra gives -1, which falls to the main tab like any value other than 2 or 3.
        // performClick checks the button and so fires onCheckedChanged, which is why the listeners
        // are set first.
        int id = getIntent().getIntExtra("main_click", -1);
        if (id == 2) {
            mRadioProfile.performClick();
        } else if (id == 3) {
            mRadioCart.performClick();
        } else {
            mRadioMain.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // instantiateItem reuses the fragment tagged with this id or else calls getItem and
            // adds it. The fragment itself is handed to setPrimaryItem, so the 0 position does not
            // pick it, and finishUpdate commits the pending transaction.
            final BaseFragment<MainActivity> fragment = (BaseFragment<MainActivity>) mFragmentPagerAdapter
                    .instantiateItem(mContainer, buttonView.getId());
            mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
            mFragmentPagerAdapter.finishUpdate(mContainer);

            switch (buttonView.getId()) {
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMedicinal.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMedicinal.finishActivity(this);
    }

}
