/*
 * Binds Qualify records to upload rows that show the name, an upload caption, the current picture
 * if there is one, an example link and a template download link. A single ClickListener per row
 * handles both links. The example link opens an image dialog. The download link shows a progress
 * dialog and starts a RunImage thread, which is given the template, the name and the handler. On
 * any message, the handler dismisses the progress dialog and shows a success toast, so a message
 * sent to it is what ends the wait.
 */
package net.eldazo.ypzdw.adapter.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.BaseAdapter;
import net.eldazo.ypzdw.temp.Qualify;
import net.eldazo.ypzdw.tool.other.RunImage;
import net.eldazo.ypzdw.tool.util.ImageUitl;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.ui.dialog.ImageDialog;

public class ReQualifyAdapter extends BaseAdapter {


    /**
     * Created on each download click and dismissed by the handler; it stays null until the first
     * download.
     */
    private ProgressDialog progressDialog;
    //Handler 更新主线程
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            Toast.makeText(mContext, "下载成功，文件地址为：/SD卡/YPZDW", Toast.LENGTH_LONG).show();
        }
    };
    private ArrayList<Qualify> qualifies;

    public ReQualifyAdapter(Context context, int resId, ArrayList<Qualify> qualifies) {
        super(context, resId);
        this.qualifies = qualifies;
    }

    @Override
    protected int getCount() {
        return qualifies.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        Qualify qualify = qualifies.get(position);
        //资质名称
        holder.holder(R.id.qualify_item_name,TextView.class).setText(qualify.name);
        //资质上传文字
        holder.holder(R.id.qualify_item_upload,TextView.class).setText(String.format("上传%s",qualify.name));
        //资质上传图片
        SimpleDraweeView image = holder.holder(R.id.qualify_item_image,SimpleDraweeView.class);
        // Without a pic the image view is hidden rather than showing a placeholder.
        if(StringUtil.isEmpty(qualify.pic)){
            image.setVisibility(View.GONE);
        }else{
            image.setVisibility(View.VISIBLE);
            ImageUitl.load(qualify.pic,image);
        }
        //点击监听
        ClickListener listener =new ClickListener(position);
        //范例
        String exam = qualify.example;
        if(StringUtil.isNotEmpty(exam)){
            holder.holder(R.id.qualify_item_exam).setVisibility(View.VISIBLE);
            holder.holder(R.id.qualify_item_exam).setOnClickListener(listener);
        }else{
            holder.holder(R.id.qualify_item_exam).setVisibility(View.GONE);
        }
        //模板
        String temp = qualify.template;
        if(StringUtil.isEmpty(temp)){
            holder.holder(R.id.download_layout).setVisibility(View.GONE);
        }else{
            holder.holder(R.id.download_layout).setVisibility(View.VISIBLE);
            // Only download_temp gets the listener, not the whole download_layout.
            holder.holder(R.id.download_temp).setOnClickListener(listener);
            holder.holder(R.id.download_name,TextView.class).setText(qualify.name);
        }
    }

    @Override
    public ViewHolder newHolder(View convertView) {
        ViewHolder holder = new ViewHolder(convertView);
        holder.holder(R.id.qualify_item_name);
        holder.holder(R.id.qualify_item_exam);
        holder.holder(R.id.qualify_item_upload);
        holder.holder(R.id.qualify_item_image);
        holder.holder(R.id.download_layout);
        holder.holder(R.id.download_temp);
        holder.holder(R.id.download_name);
        return holder;
    }

    class ClickListener implements View.OnClickListener{

        /**
         * The index is captured at bind time.
         */
        private int position;

        public ClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            // The record is read again by index when the tap happens. If the list changes after
            // binding, the tap acts on whatever record is then at that index; for example,
            // removing item 0 makes a listener bound at position 2 act on the former item 3.
            Qualify qualify = qualifies.get(position);
            switch (v.getId()) {
                case R.id.download_temp: {//下载模板
                    progressDialog = new ProgressDialog(mContext);
                    progressDialog.setMessage("正在下载......");
                    progressDialog.show();
                    // The download runs off the calling thread, and RunImage is handed the
                    // context, template, name and handler.
                    new Thread(new RunImage(mContext,qualify.template,qualify.name,handler)).start();
                    break;
                }
                case R.id.qualify_item_exam:{//显示对话框
                    ImageDialog imageDialog = new ImageDialog(mContext,qualify.example);
                    imageDialog.show();
                    break;
                }
            }
        }
    }

}
