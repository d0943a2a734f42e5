/*
 * Changes the password. The two fields are trimmed and checked in turn, and the edit request is
 * sent only when every check passes. A result of 1 closes the screen, and any other result shows
 * the server message.
 */
package net.eldazo.ypzdw.ui.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.ui.BaseActivity;

public class EditPsdActivity extends BaseActivity {

	@IOC(id = R.id.title_back)
	private TableRow mTitleBack;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	@IOC(id = R.id.other_text)
	private TextView mOtherText;
	@IOC(id = R.id.old_psd)
	private EditText mOldPsd;
	@IOC(id = R.id.new_psd)
	private EditText mNewPsd;

	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_edit_psd;
	}

	@Override
	protected void trySetupData() {
		mTitleText.setText("修改密码");
		mOtherText.setText("保存");
		mTitleBack.setOnClickListener(this);
		mOtherText.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.other_text:
			// Both values are trimmed, so spaces at either end are never part of the password that
			// is sent.
			final String oldPsd = mOldPsd.getText().toString().trim();
			final String newPsd = mNewPsd.getText().toString().trim();
			if (StringUtil.isEmpty(oldPsd)) {
				Tips("原密码不能为空");
				break;
			}
			// Each password must be 6 to 18 characters, so lengths 5 or 19 are rejected, and the
			// first check that fails shows its message and stops.
			if (oldPsd.length() < 6 || oldPsd.length() > 18) {
				Tips("密码长度必须在6-18个字符之间");
				break;
			}

			if (StringUtil.isEmpty(newPsd)) {
				Tips("新密码不能为空");
				break;
			}
			if (newPsd.length() < 6 || newPsd.length() > 18) {
				Tips("密码长度必须在6-18个字符之间");
				break;
			}
			
			// The comparison happens after trimming, so " abc123" and "abc123" count as the same
			// password.
			if(oldPsd.equals(newPsd)){
				Tips("新密码和原密码不能相同");
				break;
			}
			// The old and new passwords fill the last two value slots, and no result is set for
			// the caller.
			mMedicinal.api.edit(API.EDIT_PASSWORD, null, null, null, oldPsd,
					newPsd, new API.ResponseListener() {

						public void onResponse(int result, String msg,
								String data) {
							if (result == 1) {
								Tips("修改密码成功");
								onBackPressed();
							} else {
								Tips(msg);
							}
						}

						public void onErrorResponse(String error) {
							Tips(error);
						}
					});
			break;
		}
	}

}
