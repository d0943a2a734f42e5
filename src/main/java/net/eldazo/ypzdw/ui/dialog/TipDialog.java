/*
 * A dialog in the dialog style that returns layout resource 0 and does nothing in its setup step,
 * adding no views or listeners.
 */
package net.eldazo.ypzdw.ui.dialog;

import android.content.Context;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.ui.BaseDialog;

public class TipDialog extends BaseDialog {

    public TipDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void trySetupData() {
    }

    @Override
    protected int getLayoutResouce() {
        return 0;
    }

}
