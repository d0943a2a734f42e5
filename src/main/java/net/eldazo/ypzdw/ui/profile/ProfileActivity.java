/*
 * Hosts ProfileFragment in R.id.container under the user-info title, with a back row that closes
 * the activity.
 */
package net.eldazo.ypzdw.ui.profile;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.ui.BaseActivity;

/**
 * 详情
 *
 */
public class ProfileActivity extends BaseActivity {

    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.other_text)
    private TextView mOtherText;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_profile;
    }

    @Override
    protected void trySetupData() {
        // The fragment starts its own edit screens for result, so their results reach the fragment
        // rather than being handled here.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ProfileFragment.instantiation(null))
                .commit();
        mTitleBack.setOnClickListener(this);
        mTitleText.setText(R.string.user_info);
    }

    @Override
    public void onClick(View v) {
        // Only the back row has a listener here; clicks on other ids do nothing.
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
        }

    }
}
