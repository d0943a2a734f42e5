/*
 * Lets a user reset a forgotten password by proving control of a phone number. trySetupData makes
 * this activity the click listener for the back, get-code and confirm views, and onClick
 * dispatches on the clicked view's id. The get-code path checks the phone number, starts a
 * 60-second countdown on the button and asks the server to send a code tagged API.FORGET_PWD. The
 * confirm path checks every field in turn, then chains two server calls: checkCode first, and
 * forgetPwd only if that returns 1.
 */
package net.eldazo.ypzdw.ui.forget;

import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.tool.widget.CountDown;
import net.eldazo.ypzdw.ui.BaseActivity;

/**
 * @Describe 找回密码
 */
public class ForgetPsdActivity extends BaseActivity {

    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitelText; //title
    @IOC(id = R.id.forget_username)
    private EditText mForgetUsername; //用户名
    @IOC(id = R.id.forget_newpsd)
    private EditText mForgetNewPsd; //新密码
    @IOC(id = R.id.forget_phone)
    private EditText mForgetPhone; //手机号
    @IOC(id = R.id.forget_get_code)
    private TextView mForgetGetCode; //获取验证码
    @IOC(id = R.id.forget_code)
    private EditText mForgetCode; //验证码
    @IOC(id = R.id.forget_sure)
    private TextView mForgetSure; //确定

    /**
     * Created on the first valid get-code tap and reused after that, so repeat taps restart the
     * same countdown.
     */
    private CountDown mCountDown;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_forget_psd;
    }

    @Override
    protected void trySetupData() {
        mTitelText.setText("找回密码");
        // One listener serves all three views, and onClick tells them apart by view id.
        mTitleBack.setOnClickListener(this);

        mForgetSure.setOnClickListener(this);
        mForgetGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone is read before the switch because both the get-code and confirm paths need it.
        final String phone = mForgetPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.forget_get_code:
                // Each failed check shows a tip and breaks out of the switch, which skips the
                // countdown and the request.
                if(StringUtil.isEmpty(phone)){ Tips("电话不能为空"); break;}
                if(!StringUtil.isMobilePhone(phone)){ Tips("请输入正确手机号码"); break;}
                // 60000 ms in total with a 1000 ms step gives 60 one-second ticks. It starts
                // before the server replies, so it runs even if the request fails.
                if (mCountDown == null) mCountDown = new CountDown(60000,1000, mForgetGetCode);
                mCountDown.start();
                mMedicinal.api.verifyCode(phone, API.FORGET_PWD, new API.ResponseListener() {
                    @Override
                    public void onResponse(int result, String msg, String data) {
                        // A result of 1 means the server accepted the send request. Any other
                        // result shows the server's message.
                        if(result == 1) {
                            Tips("正在发送验证码");
                        } else {
                            Tips(msg);
                        }
                    }
                    @Override
                    public void onErrorResponse(String error) {
                        Tips(error);
                    }
                });
                break;
            case R.id.forget_sure:
                final String username = mForgetUsername.getText().toString().trim();
                final String newPsd = mForgetNewPsd.getText().toString().trim();
                final String code = mForgetCode.getText().toString().trim();

                if(StringUtil.isEmpty(username) ){Tips("用户名不能为空"); break;}
                if(!StringUtil.isUsername(username)) {Tips("用户名必须是英文或者数字");break;}
                // The bounds are inclusive: "abcd" (4 characters) is rejected and "abcde" (5)
                // passes.
                if(username.length()>20 || username.length()<5){ Tips("用户名长度必须在5-20个字符之间"); break;}
                if(StringUtil.isEmpty(phone)){ Tips("电话不能为空"); break;}
                if(!StringUtil.isMobilePhone(phone)){Tips("请输入正确手机号码");break;}
                if(StringUtil.isEmpty(code)){ Tips("验证码不能为空");break;}
                // Only codes shorter than 6 characters are rejected here. Longer codes go on to
                // the server check.
                if(code.length()<6){ Tips("验证码不正确");break;}
                if(StringUtil.isEmpty(newPsd)){ Tips("新密码不能为空");break;}

                // The code type passed here must match the API.FORGET_PWD used in verifyCode. The
                // locals are final because the nested listeners capture them.
                mMedicinal.api.checkCode(phone, code, API.FORGET_PWD, new API.ResponseListener() {
                    @Override
                    public void onResponse(int result, String msg, String data) {
                        if(result == 1) {
                            // The reset runs only inside a successful checkCode reply, so it never
                            // runs with an unverified code.
                            mMedicinal.api.forgetPwd(username, phone, code, newPsd, new API.ResponseListener() {
                                @Override
                                public void onResponse(int result, String msg, String data) {
                                    if(result == 1) {
                                        Tips("修改密码成功");
                                        // After a successful reset the activity goes back to the
                                        // previous screen.
                                        onBackPressed();
                                    } else {
                                        Tips(msg);
                                    }
                                }
                                @Override
                                public void onErrorResponse(String error) {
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
                    }
                });

                break;

            case R.id.title_back:
                onBackPressed();
                break;
        }
    }
}
