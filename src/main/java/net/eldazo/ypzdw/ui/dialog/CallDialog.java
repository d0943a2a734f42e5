/*
 * Asks the user to confirm a phone call: tapping sure dismisses the dialog and then calls the
 * OnCommitListener's call(), while tapping cancel only dismisses. setCommitListener must have been
 * called before sure is tapped, because the listener is used without a check.
 */
package net.eldazo.ypzdw.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.ui.BaseDialog;

/**
 * 拨打电话确认
 */
public class CallDialog extends BaseDialog {

    @IOC(id = R.id.cancel)
    private TextView mCancel;
    @IOC(id = R.id.sure)
    private TextView mSure;
    private OnCommitListener mOnCommitListener;

    public CallDialog(Context context) {
        super(context);
    }

    @Override
    protected void trySetupData() {
        mSure.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_call;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            // Dismisses first, so the dialog is already closing when the listener acts.
            case R.id.sure:
                dismiss();
                mOnCommitListener.call();
                break;
        }
    }

    public void setCommitListener(OnCommitListener listener) {
        this.mOnCommitListener = listener;
    }

    public interface OnCommitListener {
        void call();
    }
}
