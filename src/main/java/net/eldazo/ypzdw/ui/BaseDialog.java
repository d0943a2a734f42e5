/*
 * Base of the app's dialogs. The dialog's own onCreate, which runs at the first show(), removes
 * the title, sets the layout, fills the @IOC fields and then calls trySetupData. Fields set up in
 * trySetupData are therefore not ready before that first show.
 */
package net.eldazo.ypzdw.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

/**
 * Base of the dialogs: the layout, the @IOC fields and trySetupData are set up in onCreate, that is
 * at the first show().
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so Tips can show a toast with the context the dialog was built from.
     */
    protected Context mContext;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    protected abstract int getLayoutResouce();

    protected abstract void trySetupData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, as Android requires window features to be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getLayoutResouce() != 0) {
            setContentView(getLayoutResouce());
        }
        // The search stops at BaseDialog, so only the subclass's fields are injected.
        BaseActivity.inject(this, BaseDialog.class, getWindow().getDecorView());
        trySetupData();
    }

    @Override
    public void onClick(View v) {
    }

    protected void Tips(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
