/*
 * Activity subclass whose layout resource is 0 and whose data setup does nothing.
 */
package net.eldazo.ypzdw.ui.assess;

import net.eldazo.ypzdw.ui.BaseActivity;

public class AssessActivity extends BaseActivity {
    @Override
    protected int getLayoutResouce() {
        return 0;
    }

    @Override
    protected void trySetupData() {

    }
}
