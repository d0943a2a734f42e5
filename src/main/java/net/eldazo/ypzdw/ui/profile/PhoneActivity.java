/*
 * Changes the user's phone number in two server steps. First it requests a verification code for
 * the new number. Then, on save, it checks that code and only on success submits the new number
 * with API.EDIT_PHONE. The old number comes in the "phone" extra and is used to block sending a
 * code to an unchanged number. A successful change returns result code 200 with the new number in
 * a "phone" extra, which ProfileFragment reads in onActivityResult.
 */
package net.eldazo.ypzdw.ui.profile;

import android.content.Intent;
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
 * 修改手机号码
 *
 */
public class PhoneActivity extends BaseActivity {

    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.other_text)
    private TextView mOtherText;
    @IOC(id = R.id.reg_pNum)
    private EditText mNewPhone;
    @IOC(id = R.id.reg_code)
    private EditText mCode;
    @IOC(id = R.id.reg_get_code)
    private TextView mGetCode;
    @IOC(id = R.id.reg_next)
    private TextView mNext;

    /**
     * The number passed in by the caller. If the extra is absent it is null, and
     * phone.equals(null) is false, so every number counts as changed.
     */
    private String oldPhone;
    /**
     * Created on the first code request and reused afterwards, so later requests restart the same
     * countdown on mGetCode.
     */
    private CountDown mCountDown;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_reg_phone;
    }

    @Override
    protected void trySetupData() {
        // The next button from the shared registration layout is hidden; the title bar's
        // other_text acts as the save action.
        mNext.setVisibility(View.GONE);
        mTitleText.setText("修改手机号码");
        mOtherText.setText("保存");
        oldPhone = getIntent().getStringExtra("phone");
        mTitleBack.setOnClickListener(this);
        mOtherText.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The trimmed new number is read on every click, including back, because both the code and
        // save branches need it.
        final String phone = mNewPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.reg_get_code:
                // Checks run in order (empty, then format, then unchanged), and only the first
                // failure is shown.
                if (StringUtil.isEmpty(phone)) {
                    Tips("电话不能为空");
                } else if (!StringUtil.isMobilePhone(phone)) {
                    Tips("请输入正确手机号码");
                } else if (phone.equals(oldPhone)) {
                    Tips("手机号并无改动，无需发送验证码");
                } else {
                    if (mCountDown == null) {
                        // A 60-second countdown ticking every second is shown on the get-code
                        // view. It starts before the request is sent, so it runs whatever the
                        // request returns.
                        mCountDown = new CountDown(60000, 1000, mGetCode);
                    }
                    mCountDown.start();
                    mMedicinal.api.verifyCode(phone, API.FIX_PHONE, new API.ResponseListener() {
                        @Override
                        public void onResponse(int result, String msg, String data) {
                            if (result == 1) {
                                // Result 1 means the server accepted the send request.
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
                }
                break;
            //确认保存修改
            case R.id.other_text:
                final String code = mCode.getText().toString().trim();
                if (StringUtil.isEmpty(phone)) {
                    Tips("电话不能为空");
                } else if (!StringUtil.isMobilePhone(phone)) {
                    Tips("请输入正确手机号码");
                } else if (StringUtil.isEmpty(code)) {
                    Tips("验证码不能为空");
                } else if (phone.equals(oldPhone)) {
                    onBackPressed();
                } else {
                    mMedicinal.api.checkCode(phone, code, API.FIX_PHONE, new API.ResponseListener() {
                        @Override
                        public void onResponse(int result, String msg, String data) {
                            // The edit call is made only inside a successful checkCode response,
                            // so the number is submitted only after the code is accepted.
                            if (result == 1) {
                                //修改手机号码步骤2
                                mMedicinal.api.edit(API.EDIT_PHONE, null, phone, null,
                                        null, null, new API.ResponseListener() {
                                            @Override
                                            public void onResponse(int result, String msg, String data) {
                                                if (result == 1) {
                                                    Tips("修改成功");
                                                    Intent intent = new Intent();
                                                    intent.putExtra("phone", phone);
                                                    // Result code 200 is the value ProfileFragment's
                                                    // onActivityResult matches to update the displayed
                                                    // phone.
                                                    setResult(200, intent);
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
                }
                break;
        }
    }
}
