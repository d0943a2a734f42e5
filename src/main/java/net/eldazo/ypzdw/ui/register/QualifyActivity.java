/*
 * Registration step where the user attaches an image to each required qualification before
 * reaching the main screen. Setup loads the qualification list into qualifies. A row click stores
 * that row in mClickQualify and opens a CameraDialog that offers the camera or the gallery.
 * onActivityResult finds the chosen file and runs an upload, edit and reload chain that replaces
 * the row in place. Submitting goes to MainActivity only when at least one qualification has a
 * non-empty pic; the later button leaves without that check.
 */
package net.eldazo.ypzdw.ui.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.profile.ReQualifyAdapter;
import net.eldazo.ypzdw.temp.Qualify;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.tool.util.UIUtil;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.dialog.CameraDialog;
import net.eldazo.ypzdw.ui.main.MainActivity;

/**
 * 提交资质
 */
public class QualifyActivity extends BaseActivity implements RecyclerView.ItemClickListener {

    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;

    @IOC(id = R.id.title_text)
    private TextView mTitleText;

    @IOC(id = R.id.commit_later)
    private TextView mCommitLater;

    @IOC(id = R.id.commit_qualify)
    private TextView mCommitQualify;

    @IOC(id = R.id.layout_recycler)
    private RecyclerView mRecycler;

    private ReQualifyAdapter mAdapter;

    private int typeid = -1;
    private ArrayList<Qualify> qualifies;

    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    /**
     * Camera output file whose name is fixed when the activity object is constructed, so repeated
     * shots in one instance overwrite the same file.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());

    //当前点击的资质
    private Qualify mClickQualify;

    private ProgressDialog mDialog;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_qualify;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText("提交资质");

        qualifies = new ArrayList<>();

        // Sizes the list to the first row's height times the item count, reading that height after
        // both measureChild and UIUtil.measureView. For example, 4 items with an 80 px first row
        // give 320 px; with no items the default measure runs.
        mRecycler.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public void onMeasure(android.support.v7.widget.RecyclerView.Recycler recycler, android.support.v7.widget.RecyclerView.State state, int widthSpec, int heightSpec) {
                if (qualifies.size() == 0) {
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                } else {
                    // 以第一项的高度乘以项数作为列表高度
                    View view = recycler.getViewForPosition(0);
                    if (view != null) {
                        measureChild(view, 0, 0);
                        int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                        UIUtil.measureView(view);
                        int measuredHeight = view.getMeasuredHeight();
                        setMeasuredDimension(measuredWidth, qualifies.size() * measuredHeight);
                    }
                }
            }
        });

        mAdapter = new ReQualifyAdapter(this, R.layout.layout_requalify_item, qualifies);
        mRecycler.setAdapter(mAdapter);
        mAdapter.setItemClickListener(this);

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("获取资质中...");
        dialog.show();

        // The dialog is dismissed before the result is checked, so a response closes it whether it
        // succeeded or failed.
        mMedicinal.api.qualifies(new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                dialog.dismiss();
                if (result == 1) {
                    qualifies.clear();
                    qualifies.addAll(JSON.parseArray(data, Qualify.class));
                    mAdapter.notifyDataSetChanged();
                } else {
                    Tips(msg);
                }
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
            }
        });


        mCommitLater.setOnClickListener(this);
        mCommitQualify.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            // Any one qualification with a pic that StringUtil.isNotEmpty accepts is enough. For
            // example, 3 items with a single uploaded image let the user through, while an empty
            // list or no pics shows the upload hint.
            case R.id.commit_qualify://提交资质
                boolean flag = false;
                for (Qualify qualify : qualifies) {
                    if (StringUtil.isNotEmpty(qualify.pic)) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    ToActivity(MainActivity.class, true);
                } else {
                    Tips("请先上传资质");
                }
                break;
            // Leaves for MainActivity without checking for uploaded images.
            case R.id.commit_later://暂不提交资质
                onBackPressed();
                ToActivity(MainActivity.class, true);
                break;
        }
    }


    /**
     * Takes no argument: the item to update is whatever onRecyclerItemClick last stored in
     * mClickQualify.
     */
    private void chosiePic() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the profile screen there is no try/catch here, so a failing gallery query
        // propagates out of this method.
        File file = null;
        if (requestCode == PHOTO_REQUEST_GALLERY && data != null) {
            // 从相册返回的数据
            Uri uri = data.getData();
            String[] datas = {MediaStore.Images.Media.DATA};
            // managedQuery ties the cursor to the activity's lifecycle, which is why it is not
            // closed here.
            Cursor imageCursor = managedQuery(uri, datas, null, null, null);
            int imageColumnIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            imageCursor.moveToFirst();
            String filePath = imageCursor.getString(imageColumnIndex);
            file = new File(filePath);
        } else if (requestCode == PHOTO_REQUEST_TAKEPHOTO && resultCode == RESULT_OK) {
            // 从相机返回的数据
            file = tempFile;
        }

        // A cancelled camera leaves file null, so nothing is uploaded.
        if (file != null) {
            mDialog = new ProgressDialog(this);
            mDialog.setMessage("正在上传资质中......");
            mDialog.show();
            // Same chain as the profile screen: upload the image to get pic, save it with
            // editQualify, then reload the qualify by its new aid and swap it in at index. Each
            // step runs only when the previous one returns 1.
            mMedicinal.api.uploadImage(file, new API.ResponseListener() {
                @Override
                public void onResponse(int result, String msg, String data) {
                    if (mDialog.isShowing()) mDialog.dismiss();
                    if (result == 1) {
                        JSONObject jsonObject = JSON.parseObject(data);
                        mClickQualify.pic = jsonObject.getString("pic");
                        // Captured before the async calls so the reloaded object lands at the
                        // clicked row's position.
                        final int index = qualifies.indexOf(mClickQualify);
                        mMedicinal.api.editQualify(mClickQualify.aid, mClickQualify.typeid, mClickQualify.pic, new API.ResponseListener() {
                            @Override
                            public void onResponse(int result, String msg, String data) {
                                if (mDialog.isShowing()) mDialog.dismiss();
                                if (result == 1) {
                                    JSONObject jsonAID = JSON.parseObject(data);
                                    // The aid from the edit response is stored before the reload,
                                    // so the qualify request fetches the saved record.
                                    mClickQualify.aid = jsonAID.getLongValue("aid");
                                    mMedicinal.api.qualify(mClickQualify.aid, mClickQualify.typeid, new API.ResponseListener() {
                                        @Override
                                        public void onResponse(int result, String msg, String data) {
                                            if (mDialog.isShowing()) mDialog.dismiss();
                                            if (result == 1) {
                                                Tips("资质信息修改成功");
                                                // Only the first element of the returned array is
                                                // used; it replaces both mClickQualify and the list
                                                // entry at index.
                                                String json = JSON.parseArray(data).getString(0);
                                                mClickQualify = JSON.parseObject(json, Qualify.class);
                                                qualifies.remove(index);
                                                qualifies.add(index, mClickQualify);
                                                mDialog.dismiss();
                                                mAdapter.notifyDataSetChanged();
                                            } else {
                                                Tips(msg);
                                            }
                                        }

                                        @Override
                                        public void onErrorResponse(String error) {
                                            if (mDialog.isShowing()) mDialog.dismiss();
                                            Tips(error);
                                        }
                                    });
                                } else {
                                    Tips(msg);
                                }
                            }

                            @Override
                            public void onErrorResponse(String error) {
                                if (mDialog.isShowing()) mDialog.dismiss();
                                Tips(error);
                            }
                        });

                    } else {
                        Tips(msg);
                    }
                }

                @Override
                public void onErrorResponse(String error) {
                    Tips(error);
                    if (mDialog.isShowing()) mDialog.dismiss();
                }
            });
        }

    }

    /**
     * 获取照片文件名称
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Writes the photo to tempFile through EXTRA_OUTPUT; onActivityResult reads that file when
     * resultCode is RESULT_OK.
     */
    public void carmerPic() {
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(cameraintent, PHOTO_REQUEST_TAKEPHOTO);
    }

    @Override
    public void onRecyclerItemClick(View v, int position) {
        // Ignores clicks while the list is empty; otherwise position indexes qualifies directly.
        if(qualifies.size() == 0) return;
        // Set before the dialog opens, because the camera and gallery results know which item to
        // update only through this field.
        mClickQualify = qualifies.get(position);
        final CameraDialog dialog = new CameraDialog(this);
        dialog.setItemClickListener(new CameraDialog.ItemClickListener() {
            @Override
            public void onCamera() {
                // The picker is launched before the dialog is dismissed; both camera and gallery
                // results come back to onActivityResult.
                carmerPic();
                dialog.dismiss();
            }

            @Override
            public void onGalley() {
                chosiePic();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
