/*
 * Lists the user's qualification documents above a postal-address block and lets one document's
 * image be replaced from the gallery or the camera. Setup sends two separate requests: one fills
 * the shared qualifies list that the adapter shows, and the other fills the address labels.
 * chosiePic and carmerPic are public entry points that take the Qualify to change, store it in
 * mClickQualify and launch the picker. onActivityResult then finds the picked or captured file and
 * chains upload, edit and reload requests. The refreshed item is put back at the same list
 * position, so mClickQualify must stay set until that chain finishes.
 */
package net.eldazo.ypzdw.ui.profile;

import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.profile.QualifyAdapter;
import net.eldazo.ypzdw.temp.Qualify;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.BaseActivity;

/**
 * 资质管理
 */
public class QManagerActivity extends BaseActivity implements RecyclerView.ItemClickListener {

    @IOC(id = R.id.title_text)
    private TextView mTitleText;

    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;

    @IOC(id = R.id.other_text)
    private TextView mOtherText;

    @IOC(id = R.id.post_address)
    private TextView mPostAddress;

    @IOC(id = R.id.post_number)
    private TextView mPostNumber;

    @IOC(id = R.id.post_people)
    private TextView mPostPeople;

    @IOC(id = R.id.post_phone)
    private TextView mPostPhone;

    @IOC(id = R.id.post_count)
    private TextView mPostCount;

    @IOC(id = R.id.qualify_view)
    private RecyclerView mQualifyView;

    @IOC(id = R.id.qualify_scroll)
    private ScrollView mQualifyScroll;

    private QualifyAdapter mAdapter;

    /**
     * 资质列表更新数据源
     */
    private ArrayList<Qualify> qualifies;

    //当前点击的资质
    private Qualify mClickQualify;
    /**
     * Upload progress dialog shared by every step of one upload chain; each step checks isShowing
     * before dismissing, so whichever step ends the chain can close it.
     */
    private ProgressDialog mDialog;

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery result.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    /**
     * Output file for the camera. Its name is computed once, when the activity object is
     * constructed, so every photo taken in one instance overwrites the same IMG_ timestamp .jpg
     * file in external storage.
     */
    private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_qualify_manager;
    }

    @Override
    protected void trySetupData() {

        mTitleText.setText("资质管理");
        mOtherText.setText("收货地址");

        mTitleBack.setOnClickListener(this);

        qualifies = new ArrayList<>();

        // Custom measure so the list has a fixed height inside the ScrollView. With no items the
        // default measure runs; otherwise the height is the first row's height times the item
        // count. For example, a 120 px row and 5 items give 600 px, with the width taken from the
        // incoming spec. This assumes every row is as tall as the first.
        mQualifyView.setLayoutManager(new LinearLayoutManager(this) {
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
                        int measuredHeight = view.getMeasuredHeight();
                        setMeasuredDimension(measuredWidth, qualifies.size() * measuredHeight);
                    }
                }
            }
        });

        mAdapter = new QualifyAdapter(this, this, R.layout.layout_qualify_item, qualifies);
        mQualifyView.setAdapter(mAdapter);

        // Local dialog, separate from mDialog; the qualifies onResponse dismisses it after either
        // branch.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在获取资质中...");
        dialog.show();

        // A result of 1 means success: data is a JSON array that is parsed into Qualify objects,
        // which replace the list contents before the adapter is notified.
        mMedicinal.api.qualifies(new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (result == 1) {
                    qualifies.clear();
                    qualifies.addAll(JSON.parseArray(data, Qualify.class));
                    mAdapter.notifyDataSetChanged();
                } else {
                    Tips(msg);
                }
                dialog.dismiss();
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
            }
        });


        // The address data is read as a JSON array and only its first object is used; its address,
        // post, linkman, phone and num fields fill the five labels.
        mMedicinal.api.postAddress(new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (result == 1) {
                    JSONObject object = JSON.parseArray(data).getJSONObject(0);
                    mPostAddress.setText(String.format("邮寄地址：%s", object.getString("address")));
                    mPostNumber.setText(String.format("邮编：%s", object.getString("post")));
                    mPostPeople.setText(String.format("收件人：%s", object.getString("linkman")));
                    mPostPhone.setText(String.format("收件人电话：%s", object.getString("phone")));
                    mPostCount.setText(String.format("资质份数：%s 份", object.getString("num")));
                } else {
                    Tips(msg);
                }
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
            }
        });

        mAdapter.setItemClickListener(this);
        mOtherText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back://返回
                onBackPressed();
                break;
            case R.id.other_text://滚动到收货地址
                mQualifyScroll.fullScroll(ScrollView.FOCUS_DOWN);
                break;
        }
    }

    @Override
    public void onRecyclerItemClick(View v, int position) {


    }

    /**
     * 获取照片文件名称
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal text and the rest is the date and time down to seconds in the
        // default time zone, so two calls within the same second return the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Records the item to update, then opens the image gallery; the picked content URI comes back
     * in onActivityResult under PHOTO_REQUEST_GALLERY.
     */
    public void chosiePic(Qualify qualify) {
        mClickQualify = qualify;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * Records the item, then asks the camera app to write the photo to tempFile. onActivityResult
     * uses that file rather than the returned intent.
     */
    public void carmerPic(Qualify qualify) {
        mClickQualify = qualify;
        // 激活相机
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(cameraintent, PHOTO_REQUEST_TAKEPHOTO);
    }

    /**
     * For the camera path, a cancelled shot (resultCode not OK) and the exists() check below stop
     * an upload when no picture was taken.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception while resolving the file or starting the upload is caught and printed, for
        // example getColumnIndexOrThrow failing on a URI without a DATA column.
        try {
            File file = null;
            // Gallery branch: the content URI becomes a file path by reading the MediaStore DATA
            // column of the cursor's first row. This branch checks only that data is non-null, not
            // resultCode.
            if (requestCode == PHOTO_REQUEST_GALLERY && data != null) {
                // 从相册返回的数据
                Uri uri = data.getData();
                // Up to Android 4.2 the query runs through a CursorLoader called synchronously
                // with loadInBackground; later versions query the ContentResolver directly and
                // close the cursor themselves.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {// 4.2及以下
                    String[] datas = {MediaStore.Images.Media.DATA};
                    CursorLoader loader = new CursorLoader(this, uri, datas, null, null, null);
                    Cursor imageCursor = loader.loadInBackground();
                    int imageColumnIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    imageCursor.moveToFirst();
                    String filePath = imageCursor.getString(imageColumnIndex);
                    file = new File(filePath);
                } else {// 4.2以上
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String filePath = cursor.getString(column_index);
                    cursor.close();
                    file = new File(filePath);
                }
            } else if (requestCode == PHOTO_REQUEST_TAKEPHOTO && resultCode == RESULT_OK) {
                // 从相机返回的数据
                file = tempFile;
            }

            // Stops when neither branch gave a file or when the resolved path does not exist on
            // disk.
            if (file == null || !file.exists()) return;
            mDialog = new ProgressDialog(QManagerActivity.this);
            mDialog.setMessage("正在上传资质中......");
            mDialog.show();
            // Three-step chain, with each step starting only when the previous one returns 1.
            // First, upload the file to get a pic value. Second, save that pic with editQualify
            // under the item's aid and typeid. Third, fetch that one qualify again and swap it
            // into the list.
            mMedicinal.api.uploadImage(file, new API.ResponseListener() {
                @Override
                public void onResponse(int result, String msg, String data) {
                    // mDialog is dismissed at the first response; later steps dismiss it again
                    // only if it is still showing.
                    if (mDialog.isShowing()) mDialog.dismiss();
                    if (result == 1) {
                        JSONObject jsonObject = JSON.parseObject(data);
                        mClickQualify.pic = jsonObject.getString("pic");
                        // The position is captured before the async edit so the reloaded object
                        // can replace the old one at the same place in qualifies.
                        final int index = qualifies.indexOf(mClickQualify);
                        mMedicinal.api.editQualify(mClickQualify.aid, mClickQualify.typeid, mClickQualify.pic, new API.ResponseListener() {
                            @Override
                            public void onResponse(int result, String msg, String data) {
                                if (result == 1) {
                                    Tips("资质信息修改成功");
                                    JSONObject jsonAID = JSON.parseObject(data);
                                    // The edit response carries the aid the item now has; it is
                                    // stored first so the reload request asks for the saved
                                    // record.
                                    mClickQualify.aid = jsonAID.getLongValue("aid");
                                    mMedicinal.api.qualify(mClickQualify.aid, mClickQualify.typeid, new API.ResponseListener() {
                                        @Override
                                        public void onResponse(int result, String msg, String data) {
                                            if (result == 1) {
                                                // Only the first element of the returned array is
                                                // used; it becomes the new mClickQualify and
                                                // replaces the entry at index.
                                                String json = JSON.parseArray(data).getString(0);
                                                mClickQualify = JSON.parseObject(json, Qualify.class);
                                                qualifies.remove(index);
                                                qualifies.add(index, mClickQualify);
                                                mAdapter.notifyDataSetChanged();
                                            } else {
                                                Tips(msg);
                                            }
                                            if (mDialog.isShowing()) mDialog.dismiss();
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
                    if (mDialog.isShowing()) mDialog.dismiss();
                    Tips(error);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getFilePath() {

    }
}
