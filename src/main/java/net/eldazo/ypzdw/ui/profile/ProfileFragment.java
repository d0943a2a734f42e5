/*
 * Shows the profile details (company, contact, phone and region), loaded once from profileDetail,
 * and opens a screen to edit the contact, phone, region or password. The contact, phone and region
 * editors are started for result. onActivityResult tells them apart by result code (100 contact,
 * 200 phone, 300 region), not by request code, which is always 0. temp carries the region name and
 * street to AddressActivity and is replaced by the Temp it sends back.
 */
package net.eldazo.ypzdw.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.temp.Temp;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.ui.BaseFragment;
import net.eldazo.ypzdw.ui.main.MainActivity;

/**
 * 详情Fragment
 *
 */
public class ProfileFragment extends BaseFragment<MainActivity> implements
        View.OnClickListener {

    @IOC(id = R.id.profile_company)
    private TableRow mProfileCompany;
    @IOC(id = R.id.profile_contact)
    private TableRow mProfileContact;
    @IOC(id = R.id.profile_phone)
    private TableRow mProfilePhone;
    @IOC(id = R.id.profile_psd)
    private TableRow mProfilePsd;
    @IOC(id = R.id.profile_company_name)
    private TextView mProfileCompanyName;
    @IOC(id = R.id.profile_contact_name)
    private TextView mProfileContactName;
    @IOC(id = R.id.profile_phone_content)
    private TextView mProfilePhoneContent;
    @IOC(id = R.id.profile_address)

    private TableRow mProfileAddress;
    @IOC(id = R.id.profile_address_content)
    private TextView mProfileAddressContent;

    /**
     * Holds the region name in other and the street, both from the profile response; it is passed
     * whole as a Serializable extra.
     */
    private Temp temp;

    public static ProfileFragment instantiation(Bundle args) {
        ProfileFragment f = new ProfileFragment();
        if (args != null) {
            f.setArguments(args);
        }
        return f;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_profile;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        // Created before the request, so opening the address screen before the response arrives
        // sends a Temp with no values filled in.
        temp = new Temp();
        // 企业名称 非必填非必编辑
        mProfileCompany.setOnClickListener(this);
        // 联系人
        mProfileContact.setOnClickListener(this);
        // 电话
        mProfilePhone.setOnClickListener(this);
        // 修改密码跳转
        mProfilePsd.setOnClickListener(this);
        // 地址
        mProfileAddress.setOnClickListener(this);

        // 获取用户当前信息详情
        mMedicinal.api.profileDetail(new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                if (result == 1) {
                    // The profile is the first object of the returned array; each missing key
                    // makes getString return null for that field.
                    JSONObject jsonObject = JSON.parseArray(data).getJSONObject(0);
                    String linkname = jsonObject.getString("linkname");
                    String mobile = jsonObject.getString("mobile");
                    String company = jsonObject.getString("company");
                    String areaname = jsonObject.getString("areaname");
                    mProfileCompanyName.setText(company);
                    mProfileContactName.setText(linkname);
                    mProfilePhoneContent.setText(mobile);
                    // The region name is both displayed and stored in temp.other so the address
                    // editor starts from it.
                    temp.other = areaname;
                    mProfileAddressContent.setText(areaname);
                    temp.street = jsonObject.getString("street");
                } else {
                    Tips(msg);
                }
                // The content is shown once the request ends, after success, server failure or
                // network error.
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
                setContentShown(true);
            }
        });
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent act = new Intent();
        switch (v.getId()) {
            case R.id.profile_contact:
                act.setClass(mActivity, ContactActivity.class);
                // The displayed contact is passed so the editor starts from the current value.
                act.putExtra("linkman", mProfileContactName.getText());
                // Because the fragment itself starts the activity, the result comes back to this
                // fragment's onActivityResult.
                startActivityForResult(act, 0);
                break;
            case R.id.profile_phone: //修改联系号码
                act.setClass(mActivity, PhoneActivity.class);
                // PhoneActivity reads this "phone" extra as the old number and compares the new
                // one against it.
                act.putExtra("phone", mProfilePhoneContent.getText());
                startActivityForResult(act, 0);
                break;
            //省市县
            case R.id.profile_address:
                act.setClass(mActivity, AddressActivity.class);
                // temp is sent as a Serializable extra; AddressActivity returns its own copy under
                // the same key.
                act.putExtra("temp", temp);
                startActivityForResult(act, 0);
                break;
            case R.id.profile_psd: //修改密码
                // Password editing returns no result, so it is started without a request code.
                ToActivity(EditPsdActivity.class, false);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result codes 100, 200 and 300 read data. Any other code, such as the 0 sent when an
        // editor is closed with back and no result, is ignored, so data is never read when it may
        // be null.
        switch (resultCode) {
            case 100:
                String linkman = data.getStringExtra("linkman");
                mProfileContactName.setText(linkman);
                break;
            case 200:
                String phone = data.getStringExtra("phone");
                mProfilePhoneContent.setText(phone);
                break;
            case 300:
                // temp is replaced by the returned object, so the next AddressActivity launch
                // starts from the returned values.
                temp = (Temp) data.getSerializableExtra("temp");
                break;
        }
    }
}
