/*
 * A bottom-anchored action sheet for one Qualify entry, offering to view its large image, download
 * its template, delete its image, or cancel. trySetupData maps the entry's status and whether it
 * has a template to one of five layouts, using the codes in the comment there, and shows or hides
 * the three actions to match. The large-image action opens ImageActivity. The download action
 * shows a progress dialog and runs RunImage on a new thread, which reports back through handler.
 * The delete action calls the application's API and, on success, clears pic and refreshes the
 * adapter that owns the entry. Every click dismisses the sheet.
 */
package net.eldazo.ypzdw.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.eldazo.ypzdw.Medicinal;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.profile.QualifyAdapter;
import net.eldazo.ypzdw.temp.Qualify;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.other.RunImage;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.ui.BaseDialog;
import net.eldazo.ypzdw.ui.profile.ImageActivity;

public class QChoiseDialog extends BaseDialog {

    @IOC(id = R.id.large_image)
    private TextView mLargeImage;

    @IOC(id = R.id.download_temp)
    private TextView mDownloadTemp;

    @IOC(id = R.id.image_del)
    private TextView mImageDel;

    @IOC(id = R.id.cancel)
    private TextView mCancel;

    private ProgressDialog progressDialog;

    private Qualify qualify;

    private QualifyAdapter adapter;

    /**
     * Bound to the thread that builds the dialog. Any message closes the progress dialog and shows
     * the saved-file toast, whatever the message holds. In this class it is passed only to
     * RunImage, which is started after progressDialog has been assigned.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            Toast.makeText(mContext, "下载成功，文件地址为：/SD卡/YPZDW", Toast.LENGTH_LONG).show();
        };
    };

    public QChoiseDialog(Context context, Qualify qualify, QualifyAdapter adapter) {
        super(context, R.style.Dialog_Share);
        this.qualify = qualify;
        this.adapter = adapter;
    }

    @Override
    protected void trySetupData() {
        getWindow().setGravity(Gravity.BOTTOM);
        // With no Qualify the method returns before any listener is set, so none of the four views
        // reacts to clicks.
        if(qualify == null) return;
        /**
         * 0: 大图，模板，删除
         * 1：大图，删除
         * 2：模板
         * 3：大图，模板
         * 4：大图
         */
        int num = 0;
        // Statuses outside -3 to 1 leave num at 0, which shows all three actions. For example,
        // status 1 with an empty template gives 4, the large image only, and status -3 with a
        // template gives 2, the template only.
        switch (qualify.status) {
            case -3:
                num = (StringUtil.isNotEmpty(qualify.template)) ? 2 : 0;
                break;
            case -2:
                num = (StringUtil.isEmpty(qualify.template)) ? 1 : 0;
                break;
            case -1:
                num = (StringUtil.isEmpty(qualify.template)) ? 1 : 0;
                break;
            case 0:
                num = (StringUtil.isNotEmpty(qualify.template)) ? 2 : 1;
                break;
            case 1:
                num = (StringUtil.isEmpty(qualify.template)) ? 4 : 3;
                break;
        }
        switch (num) {
            case 0:
                mLargeImage.setVisibility(View.VISIBLE);
                mDownloadTemp.setVisibility(View.VISIBLE);
                mImageDel.setVisibility(View.VISIBLE);

                break;
            case 1:
                mLargeImage.setVisibility(View.VISIBLE);
                mDownloadTemp.setVisibility(View.GONE);
                mImageDel.setVisibility(View.VISIBLE);
                break;
            case 2:
                mLargeImage.setVisibility(View.GONE);
                mDownloadTemp.setVisibility(View.VISIBLE);
                mImageDel.setVisibility(View.GONE);

                break;
            case 3:
                mLargeImage.setVisibility(View.VISIBLE);
                mDownloadTemp.setVisibility(View.VISIBLE);
                mImageDel.setVisibility(View.GONE);
                break;
            case 4:
                mLargeImage.setVisibility(View.VISIBLE);
                mDownloadTemp.setVisibility(View.GONE);
                mImageDel.setVisibility(View.GONE);
                break;
        }
        mLargeImage.setOnClickListener(this);
        mDownloadTemp.setOnClickListener(this);
        mImageDel.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_qchoise;
    }

    public void onClick(View v) {
        // Built for every click but filled and used only in the large-image branch.
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.large_image:
                it.putExtra("pic", qualify.pic);
                it.putExtra("name", qualify.name);
                it.setClass(mContext, ImageActivity.class);
                mContext.startActivity(it);
                break;
            case R.id.download_temp:
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage("正在下载......");
                // The progress dialog is shown before the thread starts and stays up until handler
                // receives a message.
                progressDialog.show();
                //启动线程下载模板
                new Thread(new RunImage(mContext, qualify.template, qualify.name, handler)).start();
                break;
            case R.id.image_del:
                Medicinal application = (Medicinal) mContext.getApplicationContext();
                //删除图片
                application.api.deleteQuaily(qualify.aid, new API.ResponseListener() {

                    @Override
                    public void onResponse(int code, String message, String data) {
                        if(code == 1){
                            Tips("删除成功");
                            // Changes the shared Qualify object in place and tells the adapter to
                            // redraw, so the list shows the removed picture without a reload.
                            qualify.pic = "";
                            adapter.notifyDataSetChanged();
                        }else{
                            Tips(message);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Tips(error);
                    }
                });
                break;
        }
        // Runs for every branch, right after a download thread or a delete request has started,
        // and neither of those waits for the dialog.
        dismiss();
    }
}
