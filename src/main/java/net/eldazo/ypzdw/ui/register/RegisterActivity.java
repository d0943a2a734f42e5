/*
 * Takes the User built by RegPhoneActivity, asks for a username and password, and registers them
 * together with a business area code derived from the device location. trySetupData creates a
 * LocationClient configured by initLocation and starts it; each onReceiveLocation result sends the
 * province, city and district names to the api's areaCode call, whose response stores areacode.
 * The next button validates the credentials, submits only once areacode is set, then saves the
 * returned session and username and opens RegDetailActivity. onDestroy unregisters the listener
 * and stops the client.
 */
package net.eldazo.ypzdw.ui.register;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.User;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.ui.BaseActivity;

public class RegisterActivity extends BaseActivity implements BDLocationListener {

    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;

    @IOC(id = R.id.reg_username)
    private EditText mRegUsername;
    @IOC(id = R.id.reg_psd)
    private EditText mRegPsd;
    @IOC(id = R.id.reg_repsd)
    private EditText mRegRepsd;
    @IOC(id = R.id.reg_next)
    private TextView mRegNext;

    private User user;
    public LocationClient mLocationClient = null;
    /**
     * Written asynchronously by the areaCode response and read by the next button; it stays null
     * until a lookup succeeds.
     */
    private String areacode;  //经营范围编码

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_regsiter;
    }

    @Override
    protected void trySetupData() {
        // The User comes from RegPhoneActivity's intent extra and already holds the verified
        // phone; register later sends it with username and password added.
        user = (User) getIntent().getSerializableExtra("user");
        mTitleText.setText(R.string.register);
        mTitleBack.setOnClickListener(this);
        mRegNext.setOnClickListener(this);

        // The listener is registered and the options are set before start(), so results from the
        // first scan already reach onReceiveLocation.
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(this);
        initLocation();
        mLocationClient.start();
    }

    /**
     * 初始定位参数
     */
    private void initLocation(){

        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // The interval is 1000 ms, but onReceiveLocation stops the client after the first result
        // that names a province, so one areaCode request goes out per start once located.
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setOpenGps(true);//设置是否使用gps
        option.setLocationNotify(true);//设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位服务进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
        mLocationClient.setLocOption(option);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.reg_next:
                final String username = mRegUsername.getText().toString().trim();
                String password = mRegPsd.getText().toString().trim();
                String repassword = mRegRepsd.getText().toString().trim();
                if(StringUtil.isEmpty(username)){
                    Tips("用户名不能为空");
                    break;
                }
                if(!StringUtil.isUsername(username)){
                    Tips("用户名必须是英文或者数字");
                    break;
                }
                // Bounds are inclusive and measured after trim: 5 and 20 characters pass, 4 and 21
                // fail.
                if(username.length() > 20 || username.length() < 5){
                    Tips("用户名长度必须在5-20个字符之间");
                    break;
                }
                if(StringUtil.isEmpty(password)){
                    Tips("密码不能为空");
                    break;
                }
                // The password is bounded the same way, 6 to 18 characters after trim.
                if(password.length() < 6 || password.length() > 18){
                    Tips("密码长度必须在6-18个字符之间");
                    break;
                }
                if(StringUtil.isEmpty(repassword)){
                    Tips("确认密码不能为空");
                    break;
                }
                // On a mismatch only the confirmation field is cleared, so the user can retype it
                // without losing the password.
                if(!password.equals(repassword)){
                    Tips("输入错误，密码和确认密码不相同");
                    mRegRepsd.setText("");
                    break;
                }

                //检测经营范围编码
                if(StringUtil.isEmpty(areacode)){
                    break;
                }

                user.username = username;
                user.password = password;
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage("正在提交注册信息中...");
                dialog.show();
                // The progress dialog is dismissed first in both callbacks, so it closes whichever
                // way the request answers.
                mMedicinal.api.register(user, Integer.parseInt(areacode), new API.ResponseListener() {
                    @Override
                    public void onResponse(int result, String msg, String data) {
                        dialog.dismiss();
                        if(result == 1){
                            // Success data is a JSON array whose first object holds the session;
                            // it is saved under session, the key RegDetailActivity removes when
                            // the user backs out, along with the username.
                            JSONArray j = JSON.parseArray(data);
                            String session = j.getJSONObject(0).getString("session");
                            PreferenceUtil.commitString("session", session);
                            PreferenceUtil.commitString("username", username);
                            //注册成功
                            ToActivity(RegDetailActivity.class, true);
                            Tips("注册成功");
                        }else{
                            Tips(msg);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        dialog.dismiss();
                        Tips(error);
                    }
                });
                break;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // These branches only log which kind of fix or failure occurred; the code below runs for
        // every result.
        if (bdLocation.getLocType() == BDLocation.TypeGpsLocation){
            // GPS定位结果
            LogUtil.i("定位","GPS定位成功");
        } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation){
            // 网络定位结果
            LogUtil.i("定位","网络定位成功");
        } else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation){
            // 离线定位结果
            LogUtil.i("定位","离线定位成功，离线定位结果也是有效的");
        } else if (bdLocation.getLocType() == BDLocation.TypeServerError) {
            LogUtil.i("定位","服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
            LogUtil.i("定位","网络不同导致定位失败，请检查网络是否通畅");
        } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
            LogUtil.i("定位","无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        LogUtil.i("Province", bdLocation.getProvince());
        LogUtil.i("City", bdLocation.getCity());
        LogUtil.i("District", bdLocation.getDistrict());
        // Stopping at the first result that names a province turns the periodic scan into a
        // one-shot lookup; a failed one (no names) leaves the scan running for the next. The
        // request key joins the three names with "|": province "A", city "B" and district "C"
        // give "A|B|C".
        if(mLocationClient.isStarted() && StringUtil.isNotEmpty(bdLocation.getProvince())){
            mLocationClient.stop();
        }
        //请求经营范围编码
        mMedicinal.api.areaCode(String.format("%s|%s|%s", bdLocation.getProvince(), bdLocation.getCity(), bdLocation.getDistrict()), new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if(result == 1){
                    JSONArray j  = JSON.parseArray(data);
                    // Only the first object's areacode is kept, and each successful response
                    // overwrites the previous value.
                    areacode = j.getJSONObject(0).getString("areacode");
                }else{
                    Tips(msg);
                }
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //退出时注销定位监听
        mLocationClient.unRegisterLocationListener(this);
        mLocationClient.stop();
    }
}
