/*
 * Shows one picture in a dialog: the string given to the constructor is kept and, when setup runs,
 * handed to ImageUitl.loadOri together with the drawee view.
 */
package net.eldazo.ypzdw.ui.dialog;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.util.ImageUitl;
import net.eldazo.ypzdw.ui.BaseDialog;

/**
 * 图片展示
 */
public class ImageDialog extends BaseDialog {

    @IOC(id = R.id.qualify_item_image)
    private SimpleDraweeView mSimpleDrawee;

    private String pic;

    public ImageDialog(Context context,String pic) {
        super(context);
        this.pic = pic;
    }

    @Override
    protected void trySetupData() {

        ImageUitl.loadOri(pic, mSimpleDrawee);
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_image;
    }
}
