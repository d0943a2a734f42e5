/*
 * Bottom-anchored sheet that offers camera, gallery or cancel when setting an avatar. Camera and
 * gallery taps are forwarded to the ItemClickListener, which must be set beforehand. Unlike
 * cancel, these two taps do not dismiss the dialog, so the listener is left to close it.
 */
package net.eldazo.ypzdw.ui.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.BaseDialog;

/**
 * 设置头像拍照/相册选择
 */
public class CameraDialog extends BaseDialog {

    @IOC(id = R.id.camera)
    private TextView mCamera;
    @IOC(id = R.id.galley)
    private TextView mGalley;
    @IOC(id = R.id.cancel)
    private TextView mCancel;

    private ItemClickListener mItemClickListener;

    public CameraDialog(BaseActivity context) {
        super(context, R.style.Dialog_Share);
    }

    @Override
    protected void trySetupData() {
        // Gravity is set on the window so the sheet sits at the bottom of the screen.
        getWindow().setGravity(Gravity.BOTTOM);

        mCamera.setOnClickListener(this);
        mGalley.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_camera;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            // No dismiss here; the dialog stays open until the listener or a cancel tap closes it.
            case R.id.camera:
                mItemClickListener.onCamera();
                break;
            case R.id.galley:
                mItemClickListener.onGalley();
                break;
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onCamera();

        void onGalley();
    }
}
