/*
 * Recovers the usernames registered to a phone number. Like the password screen, get-code checks
 * the phone, starts a 60-second countdown and requests a code tagged API.FORGET_USER. The next
 * button checks the phone and code, calls checkCode, and only on a result of 1 calls forgetUser.
 * That call returns a JSON array of accounts, which becomes a list of User objects shown in a
 * ChoiseUserDialog. When the dialog is dismissed, the chosen name goes back to the calling
 * activity with result code 300, and this screen closes.
 */
package net.eldazo.ypzdw.ui.forget;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.User;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.tool.widget.CountDown;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.dialog.ChoiseUserDialog;

/**
 * @Describe 找回用户名
 */
public class ForgetUserActivity extends BaseActivity {

    @IOC(id = R.id.title_back)
    private TableRow mTitelBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText; //title
    @IOC(id = R.id.reg_pNum)
    private EditText mRegPhone; //手机号
    @IOC(id = R.id.reg_code)
    private EditText mRegCode; //验证码
    @IOC(id = R.id.reg_get_code)
    private TextView mRegGetCode; //获取验证码
    @IOC(id = R.id.reg_next)
    private TextView mRegNext; //下一步

    /**
     * Created lazily on the first valid get-code tap. Each later tap calls start on the same
     * instance.
     */
    private CountDown mCountDown; //计时

    @Override
    protected int getLayoutResouce() {
        // The phone-registration layout is reused, which is why the ids carry the reg_ prefix.
        // trySetupData relabels the title and the next button.
        return R.layout.activity_reg_phone;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText("找回用户名");
        mRegNext.setText("获取账号");
        mTitelBack.setOnClickListener(this);
        mRegGetCode.setOnClickListener(this);
        mRegNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read before the switch because the get-code and next paths both use the phone number.
        final String phone = mRegPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.reg_get_code:
                if(StringUtil.isEmpty(phone)){ Tips("电话不能为空"); break;}
                if(!StringUtil.isMobilePhone(phone)){ Tips("请输入正确手机号码"); break;}
                // The countdown runs for 60000 ms in 1000 ms ticks on the get-code button, and it
                // starts before the server replies.
                if (mCountDown == null) mCountDown = new CountDown(60000,1000, mRegGetCode);
                mCountDown.start();
                mMedicinal.api.verifyCode(phone, API.FORGET_USER, new API.ResponseListener() {
                    @Override
                    public void onResponse(int result, String msg, String data) {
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
            case R.id.reg_next:
                final String code = mRegCode.getText().toString().trim();
                if(StringUtil.isEmpty(phone)){ Tips("电话不能为空"); break;}
                if(!StringUtil.isMobilePhone(phone)){ Tips("请输入正确手机号码"); break;}
                // Only emptiness is checked for the code here. There is no minimum length, unlike
                // the password screen, so short codes go straight to the server.
                if(StringUtil.isEmpty(code)){ Tips("验证码不能为空"); break;}

                // The API.FORGET_USER type matches the one sent in verifyCode. forgetUser runs
                // only when this check returns 1.
                mMedicinal.api.checkCode(phone, code, API.FORGET_USER, new API.ResponseListener() {
                    @Override
                    public void onResponse(int result, String msg, String data) {
                        if(result == 1) {
                            mMedicinal.api.forgetUser(phone, code, new API.ResponseListener() {
                                @Override
                                public void onResponse(int result, String msg, String data) {
                                    if(result == 1) {
                                        Tips("验证成功");
                                        ArrayList<User> users = new ArrayList<>();
                                        // The data is expected to be a JSON array of objects with
                                        // a "name" field. For example, [{"name":"a"},{"name":"b"}]
                                        // gives two users, with "a" preselected.
                                        JSONArray jsonArray = JSON.parseArray(data);
                                            for (int i = 0; i < jsonArray.size(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                User user = new User();
                                                    // Only index 0 is flagged, so the dialog opens with
                                                    // exactly one account selected when the list is not
                                                    // empty.
                                                    if(i == 0) user.isCheck=true;
                                                user.username = jsonObject.getString("name");
                                                users.add(user);
                                            }

                                        ChoiseUserDialog choiseUserDialog = new ChoiseUserDialog(ForgetUserActivity.this, users);
                                        // The dismiss listener is attached after show, and the
                                        // selection is read only once the dialog closes.
                                        choiseUserDialog.show();
                                        choiseUserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // The cast holds because this listener is registered
                                                // on the ChoiseUserDialog itself.
                                                String result = ((ChoiseUserDialog) dialog).result();

                                                Intent intent = new Intent();
                                                intent.putExtra("name", result);
                                                // The caller must check result code 300 and read the
                                                // "name" extra. Every dismissal sends this result
                                                // and closes the screen.
                                                setResult(300, intent);
                                                onBackPressed();
                                            }
                                        });
                                    } else {
                                        // A non-1 result from forgetUser shows the server's
                                        // message and leaves the screen open.
                                        Tips(msg);
                                    }
                                }
                                @Override
                                public void onErrorResponse(String error) {
                                    Tips(error);
                                }
                            });
                        } else {
                            // A failed code check stops the chain before forgetUser is called.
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
