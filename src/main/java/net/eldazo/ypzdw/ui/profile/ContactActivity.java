/*
 * Edits the contact name. The current name arrives in the intent extra linkman and is shown for
 * editing. On save it is validated and sent to the server, and on success the new name goes back
 * to the caller with result code 100.
 */
package net.eldazo.ypzdw.ui.profile;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.ui.BaseActivity;

public class ContactActivity extends BaseActivity {

	@IOC(id = R.id.title_back)
	private TableRow mTitleBack;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	@IOC(id = R.id.other_text)
	private TextView mOtherText;
	@IOC(id = R.id.edit_contact)
	private EditText mEditContact;
	private String linkman;

	@Override
	protected int getLayoutResouce() {
		return R.layout.layout_contact;
	}

	@Override
	protected void trySetupData() {
		mTitleText.setText("修改联系人");
		mOtherText.setText("保存");
		linkman = getIntent().getStringExtra("linkman");
		mEditContact.setText(linkman);
		// The cursor goes after the prefilled name, so the linkman extra must be present.
		mEditContact.setSelection(linkman.length());
		mEditContact.setFocusable(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(mEditContact.getWindowToken(), 0);
		
		mTitleBack.setOnClickListener(this);
		mOtherText.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.other_text:
			final String contactName = mEditContact.getText().toString()
					.trim();
			if (StringUtil.isEmpty(contactName)) {
				Tips("修改的联系人不能为空");
				break;
			}
			// Length is counted in chars after trimming and must be 2 to 10 inclusive, so a
			// one-character name is rejected and a 10-character name is accepted.
			if (contactName.length() < 2 || contactName.length() > 10) {
				Tips("联系人姓名必须在2~10个字符之间");
				break;
			}
			// An unchanged name closes the screen without sending a request and without setting a
			// result.
			if (contactName.equals(linkman)) {//联系人没修改
				onBackPressed();
				break;
			}
			// For this edit type only the contact slot of edit is filled.
			mMedicinal.api
					.edit(API.EDIT_CONTACT, contactName, null, null, null,
							null, new API.ResponseListener() {

								public void onResponse(int result, String msg,
										String data) {
									if (result == 1) {
										Tips("修改成功");
										Intent intent = new Intent();
										intent.putExtra("linkman", contactName);
										// The new name goes back under the same key it arrived
										// with.
										setResult(100, intent);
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
