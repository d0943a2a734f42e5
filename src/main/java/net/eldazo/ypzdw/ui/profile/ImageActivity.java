/*
 * Shows one image from the pic extra with the name extra as its title. Only when the name is 资质图片
 * does the header offer a download, which runs RunImage on a new thread and waits for a message on
 * handler before closing the progress dialog.
 */
package net.eldazo.ypzdw.ui.profile;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.UUID;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.other.RunImage;
import net.eldazo.ypzdw.tool.util.ImageUitl;
import net.eldazo.ypzdw.ui.BaseActivity;

public class ImageActivity extends BaseActivity {

	@IOC(id = R.id.title_back)
	private TableRow mTitleBack;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	@IOC(id = R.id.other_text)
	private TextView mOtherText;
	@IOC(id = R.id.qualify_item_image)
	private SimpleDraweeView mItemImage;
	private ProgressDialog dialog;
	private String pic;

	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_large_image;
	}

	@Override
	protected void trySetupData() {
		pic = getIntent().getStringExtra("pic");
		final String name = getIntent().getStringExtra("name");
		ImageUitl.load(pic, mItemImage);
		mTitleText.setText(name);
		mTitleBack.setOnClickListener(this);
		if ("资质图片".equals(name)) {
			mOtherText.setText("下载");
			mOtherText.setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.other_text:
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在下载......");
			dialog.show();
			// Each tap makes a fresh random UUID string and passes it to RunImage together with
			// the image URL and the handler.
			new Thread(new RunImage(this, pic, UUID.randomUUID().toString(),handler)).start();
			break;
		}
	}
	
	/**
	 * The handler is created during construction on the UI thread, so handleMessage runs there and
	 * can touch the dialog, and it treats any message as success.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			dialog.dismiss();
			Tips("下载成功，文件地址为：/SD卡/YPZDW");
		}
	};

}
