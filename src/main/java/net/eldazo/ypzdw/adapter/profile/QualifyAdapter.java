/*
 * Binds a list of Qualify records to rows that show a picture, a name, a review status and either
 * a validity period or a rejection reason. onBindHolder maps each status code to a label, a colour
 * and the visibility of the more button, then fills in the period text only when both timestamps
 * are set. Taps on the picture and on the more button open dialogs that pass the row's Qualify
 * back to the owning QManagerActivity or to this adapter. newHolder looks up the six view ids that
 * onBindHolder later reads.
 */
package net.eldazo.ypzdw.adapter.profile;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.BaseAdapter;
import net.eldazo.ypzdw.temp.Qualify;
import net.eldazo.ypzdw.tool.util.DateUtil;
import net.eldazo.ypzdw.tool.util.ImageUitl;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.ui.dialog.CameraDialog;
import net.eldazo.ypzdw.ui.dialog.QChoiseDialog;
import net.eldazo.ypzdw.ui.profile.QManagerActivity;

public class QualifyAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, so getCount and onBindHolder see any later changes on
     * the next bind.
     */
    private ArrayList<Qualify> qualifies;
    /**
     * Receives the camera and gallery requests from the picture dialog.
     */
    private QManagerActivity activity;

    public QualifyAdapter(Context context, QManagerActivity activity, int resId, ArrayList<Qualify> qualifies) {
        super(context, resId);
        this.qualifies = qualifies;
        this.activity = activity;
    }

    @Override
    protected int getCount() {
        return qualifies.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        final Qualify qualify = qualifies.get(position);

        TextView itemTime = holder.holder(R.id.item_time,TextView.class);
        // A reused row drops the previous qualification's period or reason and hiding.
        itemTime.setText("");
        itemTime.setVisibility(View.VISIBLE);

        SimpleDraweeView imageView = holder.holder(R.id.qualify_item_image,SimpleDraweeView.class);

        //根据状态变化状态
        TextView itemState = holder.holder(R.id.item_state,TextView.class);
        // These defaults apply to any status other than the five handled codes: a blank label,
        // text2_clr and a visible more button.
        String state = "";
        int color = R.color.text2_clr;
        int visible = View.VISIBLE;
        if (qualify.status == -1) {
            state = "审核未通过";
            // For status -1 the note becomes the time line, prefixed with "原因：".
            itemTime.setText("原因：".concat(qualify.note));
            color = R.color.red_clr;
        }else if (qualify.status == -2) {
            state = "资质过期";
            color = R.color.red_clr;
        }else if (qualify.status == 1) {
            state = "审核通过";
            color = R.color.blue_clr;
        }else if (qualify.status == -3) {
            state = "未上传";
            // Rows that are not uploaded hide the more button unless the record has a template.
            visible = View.GONE;
            if(StringUtil.isNotEmpty(qualify.template))
                visible = View.VISIBLE;
        } else if (qualify.status == 0) {
            state = "待审核";
        }
        itemState.setText(state);
        itemState.setTextColor(mContext.getResources().getColor(color));
        //更多选项
        holder.holder(R.id.item_more).setVisibility(visible);

        String path = qualify.pic;
        //如果未上传文件,编辑按钮隐藏,否则显示
        if(StringUtil.isEmpty(path)){
            holder.holder(R.id.item_edit).setVisibility(View.GONE);
            path = "res://"+mContext.getPackageName()+"/"+R.mipmap.ic_empty_pic;
        }else{
            holder.holder(R.id.item_edit).setVisibility(View.VISIBLE);
        }
        ImageUitl.load(path,imageView);

        //资质名称
        holder.holder(R.id.item_name, TextView.class).setText(qualify.name);
        //有效期选项
        if(qualify.starttime!=0 && qualify.endtime!=0){
            String start = DateUtil.dateFormat(qualify.starttime,"yyyy.MM.dd");
            String end = DateUtil.dateFormat(qualify.endtime,"yyyy.MM.dd");
            // A rejected row keeps its reason in item_time instead.
            if(qualify.status==0){
                // Pending rows hide the time line entirely, overriding the VISIBLE set at the top
                // of the bind.
                holder.holder(R.id.item_time, TextView.class).setVisibility(View.GONE);
            }else if(qualify.status!=-1)
                holder.holder(R.id.item_time, TextView.class).setText(String.format("有效期：%s~%s", start, end));
        }

        // Listeners are recreated on every bind, so the captured final qualify always matches the
        // record now bound to this row.
        holder.holder(R.id.qualify_item_image).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final CameraDialog dialog = new CameraDialog(activity);
                dialog.setItemClickListener(new CameraDialog.ItemClickListener() {
                    // Each option forwards the record to the activity and then dismisses the
                    // dialog.
                    public void onCamera() {
                        activity.carmerPic(qualify);
                        dialog.dismiss();
                    }
                    public void onGalley() {
                        activity.chosiePic(qualify);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        holder.holder(R.id.item_more).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog receives both this record and this adapter.
                QChoiseDialog dialog = new QChoiseDialog(mContext,qualify,QualifyAdapter.this);
                dialog.show();
            }
        });
    }

    @Override
    public ViewHolder newHolder(View convertView) {
        ViewHolder holder = new ViewHolder(convertView);
        holder.holder(R.id.qualify_item_image);
        holder.holder(R.id.item_name);
        holder.holder(R.id.item_time);
        holder.holder(R.id.item_state);
        holder.holder(R.id.item_edit);
        holder.holder(R.id.item_more);
        return holder;
    }

}
