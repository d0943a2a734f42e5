/*
 * Verifies a phone number by SMS code before registration. The get-code button validates the
 * phone, starts a 60-second countdown on itself and asks the api to send a code for API.REGISTER.
 * The next button validates the phone and code, checks the code for the same purpose, and on
 * success passes a User carrying the phone to RegisterActivity.
 */
package net.eldazo.ypzdw.ui.register;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.User;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.tool.widget.CountDown;
import net.eldazo.ypzdw.ui.BaseActivity;

public class RegPhoneActivity extends BaseActivity {

    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;

    @IOC(id = R.id.reg_pNum)
    private EditText mRegPhone;
    @IOC(id = R.id.reg_code)
    private EditText mRegCode;
    @IOC(id = R.id.reg_get_code)
    private TextView mRegGetCode;
    @IOC(id = R.id.reg_next)
    private TextView mRegNext;

    private CountDown mCountDown;

    private User user;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_reg_phone;
    }

    @Override
    protected void trySetupData() {
        user = new User();
        mTitleText.setText("验证手机号");
        mTitleBack.setOnClickListener(this);
        mRegNext.setOnClickListener(this);
        mRegGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone field is read once per click because both the next and get-code branches
        // validate it the same way.
        final String phone = mRegPhone.getText().toString().trim();
        String code;
        switch (v.getId()){
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.reg_next :
                code = mRegCode.getText().toString().trim();
                if(StringUtil.isEmpty(phone)){
                    Tips("电话不能为空");
                    break;
                }
                if(!StringUtil.isMobilePhone(phone)){
                    Tips("请输入正确手机号码");
                    break;
                }
                if(StringUtil.isEmpty(code)){
                    Tips("验证码不能为空");
                    break;
                }
                // Only a minimum length of 6 is enforced here; whether the code is right is
                // decided by the checkCode response.
                if(code.length() < 6){
                    Tips("验证码输入不正确");
                    break;
                }
                //验证用户输入验证码是否正确
                mMedicinal.api.checkCode(phone, code, API.REGISTER, new API.ResponseListener() {
                    @Override
                    public void onResponse(int result, String msg, String data) {
                        if(result == 1){
                            //验证成功 跳转至注册页面
                            user.phone = phone;
                            Intent intent = new Intent();
                            // RegisterActivity reads this back with getSerializableExtra under the
                            // same key and fills in username and password before registering.
                            intent.putExtra("user", user);
                            ToActivity(intent, RegisterActivity.class, true);
                        }else{
                            Tips(msg);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Tips(error);
                    }
                });
                break;
            case R.id.reg_get_code:
                if(StringUtil.isEmpty(phone)){
                    Tips("电话不能为空");
                    break;
                }
                if(!StringUtil.isMobilePhone(phone)){
                    Tips("请输入正确手机号码");
                    break;
                }
                // The countdown is created once, running 60000 ms in 1000 ms ticks on the get-code
                // view, and is restarted on later taps; it starts before the send request,
                // whatever that request returns.
                if(null == mCountDown)
                    mCountDown = new CountDown(60000, 1000, mRegGetCode);
                mCountDown.start();
                //请求发送验证码
                mMedicinal.api.verifyCode(phone, API.REGISTER, new API.ResponseListener() {
                    @Override
                    public void onResponse(int result, String msg, String data) {
                        if(result == 1){
                            Tips("正在发送验证码");
                        }else{
                            Tips(msg);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Tips(error);
                    }
                });
                break;
        }
    }
}
