/*
 * Handles sign-in. trySetupData labels the title bar and routes every clickable view to onClick,
 * which dispatches by view id. The login branch trims both fields, rejects empty ones, shows a
 * progress dialog and, on a result of 1, stores the returned session and the username in
 * preferences before opening MainActivity. The forgot-username screen is started for a result, and
 * a result code of 300 puts the returned name into the username field. The activity registers
 * itself with mMedicinal in onStart and unregisters in onDestroy.
 */
package net.eldazo.ypzdw.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.forget.ForgetPsdActivity;
import net.eldazo.ypzdw.ui.forget.ForgetUserActivity;
import net.eldazo.ypzdw.ui.main.MainActivity;
import net.eldazo.ypzdw.ui.register.RegPhoneActivity;

public class LoginActivity extends BaseActivity {
	
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	@IOC(id = R.id.title_back)
	private TableRow mTitleBack;
	@IOC(id = R.id.other_text)
	private TextView mOtherText;
	@IOC(id = R.id.login_username)
	private EditText mLoginUsername;
	@IOC(id = R.id.login_psd)
	private EditText mLoginPsd;
	@IOC(id = R.id.forget_username)
	private TextView mForgetUsername;
	@IOC(id = R.id.forget_psd)
	private TextView mForgetPsd;
	@IOC(id = R.id.login)
	private TextView mLogin;

	
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_login;
	}

	@Override
	protected void trySetupData() {
		LogUtil.i("OnCreate LoginActivity", "ON");
		mOtherText.setText(R.string.register);
		mTitleText.setText(R.string.login);

		mTitleBack.setOnClickListener(this);
		mOtherText.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mForgetUsername.setOnClickListener(this);
		mForgetPsd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_username:
			Intent intent = new Intent(this, ForgetUserActivity.class);
			// Request code 0; the reply is matched in onActivityResult by its result code only.
			startActivityForResult(intent, 0);
			break;

		case R.id.login:
			// Final so the login callback can store it in preferences after success.
			final String username=mLoginUsername.getText().toString().trim();
			String password=mLoginPsd.getText().toString().trim();
			if(StringUtil.isEmpty(username)){
				Tips("用户名不能为空");				
			}else if(StringUtil.isEmpty(password)){
				Tips("密码不能为空");
			}else{
				final ProgressDialog dialog=new ProgressDialog(this);
				dialog.setMessage("正在登录中...");
				dialog.show();
				mMedicinal.api.login(username, password, new API.ResponseListener() {
					@Override
					public void onResponse(int result, String msg, String jsonObject) {
						if(result==1){
							Tips("登录成功");
							JSONArray jsonArray=JSON.parseArray(jsonObject);
							// The session token is read from the first object of the returned
							// array.
							JSONObject jsonObject2=jsonArray.getJSONObject(0);
							String session=jsonObject2.getString("session");
							PreferenceUtil.commitString("session", session);
							PreferenceUtil.commitString("username", username);
							ToActivity(MainActivity.class,true);
							
						}else{
							Tips(msg);
						}
						// The dialog is dismissed after either outcome of onResponse; the error
						// path dismisses it before showing the message.
						dialog.dismiss();
					}
					@Override
					public void onErrorResponse(String error) {
						dialog.dismiss();
						Tips(error);
					}
				});
			}
			break;
		case R.id.forget_psd:
			ToActivity(ForgetPsdActivity.class, false);
			break;
		case R.id.title_back:
			onBackPressed();
			break;

		case R.id.other_text:
			ToActivity(RegPhoneActivity.class, false);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 300 is handled, reading "name" from the returned intent; any other code
		// leaves the username field unchanged.
		switch (resultCode) {
		case 300:
			String name=data.getStringExtra("name");
			mLoginUsername.setText(name);
			break;
	}

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back on this screen ends the whole app process, not just this activity.
		android.os.Process.killProcess(android.os.Process.myPid());
		Constant.FLAG = false;
	}
	@Override
	protected void onStart() {
		super.onStart();
		mMedicinal.addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMedicinal.finishActivity(this);
	}
}
