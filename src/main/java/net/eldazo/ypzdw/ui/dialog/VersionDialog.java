/*
 * A dialog that shows the current and newest version numbers, the update time and the release
 * notes, and forwards its sure and cancel clicks to listeners the caller may set. Neither click
 * dismisses the dialog here, so closing it is left to the listeners or the caller. setVersionCode
 * writes into the @IOC-bound text views, so those views must be bound before it is called.
 */
package net.eldazo.ypzdw.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.ui.BaseDialog;

public class VersionDialog extends BaseDialog {

    @IOC(id = R.id.version_code)
    private TextView mVersionCode;

    @IOC(id = R.id.version_newcode)
    private TextView mVersionNewCode;

    @IOC(id = R.id.version_time)
    private TextView mVersionTime;

    @IOC(id = R.id.version_intro)
    private TextView mVersionIntro;

    @IOC(id = R.id.cancel)
    private TextView mCancel;

    @IOC(id = R.id.sure)
    private TextView mSure;

    private OnSureListener onSureListener;

    private OnCancelListener onCancelListener;

    /**
     * Uses BaseDialog's single-argument constructor, with no explicit style, unlike the other
     * dialogs here.
     */
    public VersionDialog(Context context) {
        super(context);
    }

    @Override
    protected void trySetupData() {
        mSure.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_version;
    }

    /**
     * A click with no listener set does nothing, and the dialog stays open.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }
                break;
            case R.id.sure:
                if (onSureListener != null) {
                    onSureListener.onSure();
                }
                break;
        }

    }

    public void setVersionCode(String code, String newCode, String time, String intro) {
        // Each field is formatted with its own label prefix. The intro text is shown as given.
        mVersionCode.setText(String.format("当前版本：%s", code));
        mVersionNewCode.setText(String.format("最新版本：%s", newCode));
        mVersionTime.setText(String.format("更新时间：%s", time));
        mVersionIntro.setText(intro);

    }

    public void setOnSureListener(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public interface OnSureListener {
        public void onSure();
    }

    /**
     * This nested interface is separate from Android's DialogInterface.OnCancelListener. Inside
     * this class, the name refers to this one.
     */
    public interface OnCancelListener {
        public void onCancel();
    }
}
