/*
 * Collects the company name, contact name, business area, optional referral code and a business
 * type, then submits them through the api's complete call. trySetupData starts a background thread
 * whose run() fills provinces, cityMap and districtMap from the three DAOs and then enables the
 * area field on the UI thread. Tapping the area field opens ChoiseAreaDialog over those maps, and
 * its onResult callback stores the chosen code in choiseArea. The next button checks the fields in
 * order, shows a tip and stops at the first failure, and sends the request only when every check
 * passes.
 */
package net.eldazo.ypzdw.ui.register;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.model.City;
import net.eldazo.ypzdw.model.CityDao;
import net.eldazo.ypzdw.model.District;
import net.eldazo.ypzdw.model.DistrictDao;
import net.eldazo.ypzdw.model.Province;
import net.eldazo.ypzdw.model.ProvinceDao;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.dialog.ChoiseAreaDialog;
import net.eldazo.ypzdw.ui.login.LoginActivity;

public class RegDetailActivity  extends BaseActivity implements Runnable,ChoiseAreaDialog.ResultListener{

    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;

    @IOC(id = R.id.reg_medicinal)
    private ImageView mRegMedicinal;
    @IOC(id = R.id.reg_org)
    private ImageView mRegOrg;
    @IOC(id = R.id.reg_square)
    private TextView mRegSquare;
    @IOC(id = R.id.reg_company)
    private EditText mRegCompany;
    @IOC(id = R.id.reg_contact)
    private EditText mRegContact;
    @IOC(id = R.id.reg_tcode)
    private EditText mRegTCode;
    @IOC(id = R.id.reg_next)
    private TextView mRegNext;


    /** 省份 */
    private List<Province> provinces;
    /** 城市*/
    private HashMap<Province,List<City>> cityMap;
    /** 区域*/
    private HashMap<City,List<District>> districtMap;

    /**
     * 类型标志
     */
    private boolean flag = false;

    /**
     * Code of the deepest area picked in the dialog, written by onResult; 0 means no valid area
     * was chosen and blocks submission.
     */
    private long choiseArea = 0;

    /**
     * Type sent to complete: 1 while the medicinal button is selected, 2 while the org button is;
     * it changes only together with flag.
     */
    private int type = 1;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_reg_detail;
    }

    @Override
    protected void trySetupData() {
        // loadData runs on this thread, so provinces, cityMap and districtMap are assigned off the
        // UI thread. The area field opens the dialog that reads them once run() has enabled it.
        mRegSquare.setEnabled(false);
        new Thread(this).start();
        mTitleText.setText("完善信息");
        mTitleBack.setOnClickListener(this);
        mRegNext.setOnClickListener(this);
        mRegMedicinal.setOnClickListener(this);
        mRegOrg.setOnClickListener(this);
        mRegSquare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                // Going back to login also deletes the stored session preference, the same key
                // RegisterActivity saves after a successful registration.
                ToActivity(LoginActivity.class,true);
                PreferenceUtil.removeKey("session");
                break;
            case R.id.reg_medicinal:
                // Each type button acts only when the other type is selected, so tapping the
                // current choice again leaves flag, type and both backgrounds unchanged.
                if(flag){
                    flag = false;
                    type = 1;
                    mRegOrg.setBackgroundResource(R.mipmap.btn_org);
                    mRegMedicinal.setBackgroundResource(R.mipmap.btn_medicinal_press);
                }
                break;
            case R.id.reg_org:
                if(!flag){
                    flag = true;
                    type = 2;
                    mRegOrg.setBackgroundResource(R.mipmap.btn_org_press);
                    mRegMedicinal.setBackgroundResource(R.mipmap.btn_medicinal);
                }
                break;
            case R.id.reg_square:
                ChoiseAreaDialog areaDialog = new ChoiseAreaDialog(this);
                areaDialog.setProvinces(provinces)
                        .setCitisDatasMap(cityMap)
                        .setDistrictDatasMap(districtMap)
                        .setResultListener(this);
                areaDialog.show();
                // The field stays disabled while the dialog is showing, and the dismiss listener
                // re-enables it, so repeated taps cannot open a second dialog.
                mRegSquare.setEnabled(false);
                areaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mRegSquare.setEnabled(true);
                    }
                });
                break;
            case R.id.reg_next:
                final String company = mRegCompany.getText().toString().trim();
                String contact = mRegContact.getText().toString().trim();
                String tCode = mRegTCode.getText().toString().trim();

                if(StringUtil.isEmpty(company)){
                    Tips("公司不能为空");
                    break;
                }
                if(!StringUtil.isCompany(company)){
                    Tips("公司名必须由中文、数字或英文组成");
                    break;
                }
                // Length is measured after trim, so a 30-character name passes and a 31-character
                // one is rejected.
                if(company.length() > 30){
                    Tips("公司名必须少于30个字符");
                    break;
                }

                if(StringUtil.isEmpty(contact)){
                    Tips("联系人不能为空");
                    break;
                }
                if(!StringUtil.isContact(contact)){
                    Tips("联系人必须由中文或英文组成");
                    break;
                }
                if(contact.length() > 15){
                    Tips("联系人必须少于15个字符");
                    break;
                }

                // choiseArea stays 0 until onResult has run with a non-null province.
                if(0 == choiseArea){
                    Tips("经营范围不能为空");
                    break;
                }

                // The referral code is optional: an empty value skips this check, while a
                // non-empty one must pass isMobilePhone.
                if(!StringUtil.isEmpty(tCode) && !StringUtil.isMobilePhone(tCode)){
                    Tips("推广码不存在");
                    break;
                }

                // On success the is_detail preference is set to true and the flow moves to
                // QualifyActivity; any other result code or an error response only shows the
                // message and leaves the form as entered.
                mMedicinal.api.complete(company, contact, choiseArea, tCode, type, new API.ResponseListener() {
                    @Override
                    public void onResponse(int result, String msg, String data) {
                        if(result == 1){
                            Tips("资料保存成功");
                            PreferenceUtil.commitBoolean("is_detail", true);
                            ToActivity(QualifyActivity.class, true);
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

    /**
     * 载入数据
     */
    private void loadData() {
        ProvinceDao provinceDao = mMedicinal.session.getProvinceDao();
        CityDao cityDao = mMedicinal.session.getCityDao();
        DistrictDao districtDao = mMedicinal.session.getDistrictDao();

        provinces = provinceDao.loadAll();
        cityMap = new HashMap<>();
        districtMap = new HashMap<>();

        for (Province province : provinces) {
            // Cities are found by matching their P property against the province's getC(), and
            // districts below match against each city's getC(), so loading costs one query per
            // province plus one per city.
            List<City> cities = cityDao.queryBuilder().where(CityDao.Properties.P.eq(province.getC())).list();
            // An empty list gets one placeholder entry built with -1 values, so every province
            // maps to at least one city and every city to at least one district; onResult ignores
            // a city or district whose getC() is -1.
            if(cities.size() == 0){
                //插入一条空数据
                cities.add(new City(-1l, "无", -1l));
            }
            cityMap.put(province, cities);

            for (City city : cities) {
                List<District> districts = districtDao.queryBuilder().where(DistrictDao.Properties.P.eq(city.getC())).list();
                if(districts.size() == 0){
                    //插入一条空数据
                    districts.add(new District(-1l, "无", -1l));
                }
                districtMap.put(city, districts);
            }
        }
    }

    @Override
    public void onResult(Province province, City city, District district) {
        // Walks from province down to district, keeping the code of the deepest real level and
        // appending each name after a space. For example, a province with code 11, a city with
        // code 1101 and a placeholder district give choiseArea 1101 and the province and city
        // names as text. With a null province, c stays 0.
        long c = 0;
        StringBuilder builder = new StringBuilder();
        if(province != null){
            c = province.getC();
            builder.append(province.getN());
        }
        if(city != null && city.getC() != -1){
            c = city.getC();
            builder.append(" ").append(city.getN());
        }
        if(district != null && district.getC() != -1){
            c = district.getC();
            builder.append(" ").append(district.getN());
        }
        choiseArea = c;

        mRegSquare.setText(builder.toString());
    }

    @Override
    public void run() {
        loadData();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRegSquare.setEnabled(true);
            }
        });
    }
}
