/*
 * Runs a form screen that creates or edits a delivery address, chosen by the "status" extra (1
 * add, 2 edit). trySetupData fills the form from intent extras and turns a stored area code into
 * province, city and district names through the DAO session. At the same time a worker thread runs
 * loadData to build the full province, city and district tables. Tapping the area field hands
 * those tables to ChoiseAreaDialog, whose onResult stores the chosen code in choiseArea. Save
 * checks the fields and sends that code to the add or update API, closing the screen when the
 * server returns 1.
 */
package net.eldazo.ypzdw.ui.address;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.model.City;
import net.eldazo.ypzdw.model.CityDao;
import net.eldazo.ypzdw.model.DaoSession;
import net.eldazo.ypzdw.model.District;
import net.eldazo.ypzdw.model.DistrictDao;
import net.eldazo.ypzdw.model.Province;
import net.eldazo.ypzdw.model.ProvinceDao;
import net.eldazo.ypzdw.temp.Temp;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.dialog.ChoiseAreaDialog;

public class AddAddrActivity extends BaseActivity implements Runnable, ChoiseAreaDialog.ResultListener {

    @IOC(id = R.id.title_text)
    private TextView mTitle;
    @IOC(id = R.id.title_back)
    private TableRow mBack;
    @IOC(id = R.id.other_text)
    private View mOtherText;

    @IOC(id = R.id.add_addr_check_layout)
    private View mCheckLayout;
    @IOC(id = R.id.add_addr_check)
    private CheckBox mIsCheck;
    @IOC(id = R.id.add_addr_name)
    private EditText mName;
    @IOC(id = R.id.add_addr_phone)
    private EditText mPhone;
    @IOC(id = R.id.add_addr_area)
    private TextView mArea;
    @IOC(id = R.id.add_addr_area_name)
    private EditText mAreaName;
    @IOC(id = R.id.add_addr_save)
    private View mSave;

    /**
     * Written by loadData on the worker thread and read on the UI thread when the area dialog
     * opens; cityMap is keyed by Province and districtMap by City.
     */
    private List<Province> provinces;
    private HashMap<Province, List<City>> cityMap;
    private HashMap<City, List<District>> districtMap;

    private int status;//1=添加，2=编辑
    private int id;//地址ID
    /**
     * Code of the most specific area chosen, with 0 meaning none; it starts as the "area" extra in
     * edit mode and is replaced by onResult.
     */
    private long choiseArea = 0l;

    private ProgressDialog mClearingDialog;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_add_addr;
    }

    /**
     * Holds the province, city and district names resolved from the stored area code, used only to
     * build the area text in edit mode.
     */
    private Temp temp;

    @Override
    protected void trySetupData() {
        temp = new Temp();
        // The tables load off the UI thread, so provinces, cityMap and districtMap stay null until
        // loadData() returns. The area field opens the dialog that reads them once run() enables it.
        mArea.setEnabled(false);
        new Thread(this).start();
        // A missing extra gives -3, which matches neither case, so the title stays unset and save
        // later does nothing.
        status = getIntent().getIntExtra("status", -3);
        switch (status) {
            case 1:
                mTitle.setText(getString(R.string.add_address));
                break;
            case 2:
                id = getIntent().getIntExtra("id", -2);
                String name = getIntent().getStringExtra("name");
                String phone = getIntent().getStringExtra("phone");
                long area = getIntent().getLongExtra("area", 0l);
                String areaName = getIntent().getStringExtra("areaName");
                int isdefault = getIntent().getIntExtra("isdefault", -1);// 是否默认地址 1为默认
                if (isdefault == 1) {
                    mIsCheck.setChecked(true);
                    // An address that is already the default keeps the box checked but hidden, so
                    // save always sends isDefault 1 for it; INVISIBLE keeps the row's space in the
                    // layout.
                    mCheckLayout.setVisibility(View.INVISIBLE);
                } else {
                    mIsCheck.setChecked(false);
                    mCheckLayout.setVisibility(View.VISIBLE);
                }
                mTitle.setText(getString(R.string.edit_address));

                mName.setText(name);
                // Moves the cursor to the end of the name, which needs the "name" extra to be
                // present in edit mode.
                mName.setSelection(name.length());
                mPhone.setText(phone);
                choiseArea = area;
                if (area != 0) {
                    DaoSession session = mMedicinal.session;
                    // Walks up from the stored code: a district's P gives its city code and a
                    // city's P gives its province code. When a level is not found, the area code
                    // itself is tried at the next level. So a code that only names a province
                    // misses as a district and as a city, then loads the province, leaving city
                    // and district blank.
                    District district = session.getDistrictDao().load(area);
                    long districtP;
                    if (district != null) {
                        temp.district = district.getN();//县名称
                        districtP = district.getP();
                    } else {
                        districtP = area;
                        temp.district = "";//县名称
                    }

                    City city = session.getCityDao().load(districtP);
                    long cityP;
                    if (city != null) {
                        temp.city = city.getN();//市名称
                        cityP = city.getP();
                    } else {
                        cityP = area;
                        temp.city = "";//市名称
                    }

                    Province province = session.getProvinceDao().load(cityP);
                    if (province != null) {
                        temp.province = province.getN();//省名称
                    } else {
                        temp.province = "";//省名称
                    }

                } else {
                    temp.province = "";
                    temp.city = "";
                    temp.district = "";
                }
                // Empty levels still get their separating spaces, for example "Province  " when
                // only the province resolved.
                mArea.setText(String.format("%s %s %s", temp.province, temp.city, temp.district));
                mAreaName.setText(areaName);
                break;
        }

        mOtherText.setVisibility(View.GONE);
        mArea.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mSave.setOnClickListener(this);

        mClearingDialog = new ProgressDialog(this);
        mClearingDialog.setMessage("操作中");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.add_addr_area:
                // The dialog receives the tables as they are when tapped. The field is disabled
                // while the dialog is open so a second tap cannot stack another dialog, and the
                // dismiss listener enables it again.
                ChoiseAreaDialog areaDialog = new ChoiseAreaDialog(AddAddrActivity.this);
                areaDialog
                        .setProvinces(provinces)
                        .setCitisDatasMap(cityMap)
                        .setDistrictDatasMap(districtMap)
                        .setResultListener(this);
                areaDialog.show();
                mArea.setEnabled(false);
                areaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mArea.setEnabled(true);
                    }
                });
                break;
            case R.id.add_addr_save:
                String name = mName.getText().toString();
                if (StringUtil.isEmpty(name)) {
                    Tips("收货姓名不能为空");
                    return;
                }
                String phone = mPhone.getText().toString();
                if (StringUtil.isEmpty(phone)) {
                    Tips("手机号码不能为空");
                    return;
                }
                // Accepts exactly 11 digits starting with 1 whose second digit is 3, 4, 5 or 8;
                // for example 13812345678 passes and 17012345678 fails.
                if (!phone.matches("1[3548]{1}\\d{9}")) {
                    Tips("请输入正确的手机号码！");
                    return;
                }
                // Checks the text shown in the area field, not choiseArea, so the value sent comes
                // from the last dialog result or the edit extra.
                String area = mArea.getText().toString();
                if (StringUtil.isEmpty(area)) {
                    Tips("所在地区不能为空");
                    return;
                }
                String areaName = mAreaName.getText().toString();
                if (StringUtil.isEmpty(areaName)) {
                    Tips("地址不能为空");
                    return;
                }
                int isDefault = mIsCheck.isChecked() ? 1 : 0;

                switch (status) {
                    case 1:
                        // choiseArea is a long but the API takes an int, so the code is cast down
                        // here and in the update call.
                        addAddress(name, phone, areaName, isDefault, (int) choiseArea);
                        break;
                    case 2:
                        updateAddress(id, name, phone, areaName, isDefault, (int) choiseArea);
                        break;
                }
                break;
        }
    }

    /**
     * 添加收货地址
     *
     * @param name
     * @param phone
     * @param addr
     */
    private void addAddress(String name, String phone, String addr, int isDefault, int area) {
        // The progress dialog stays up until one of the two callbacks dismisses it. A result of 1
        // closes the screen; any other result shows the server message and keeps the form open for
        // another try.
        mClearingDialog.show();
        mMedicinal.api.addAddress(name, phone, addr, isDefault, area, new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                mClearingDialog.dismiss();
                if (result == 1) {
                    Tips("添加地址成功！");
                    finish();
                } else {
                    Tips(msg);
                }
            }

            @Override
            public void onErrorResponse(String error) {
                mClearingDialog.dismiss();
                Tips(error);
            }
        });
    }

    /**
     * 修改收货地址
     *
     * @param id
     * @param name
     * @param phone
     * @param addr
     * @param isDefault
     */
    private void updateAddress(int id, String name, String phone, String addr, int isDefault, int area) {
        // Same flow as addAddress, with the address id from the intent added so the server updates
        // that record.
        mClearingDialog.show();
        mMedicinal.api.updateAddress(id, name, phone, addr, isDefault, area, new API.ResponseListener() {
            @Override
            public void onResponse(int result, String msg, String data) {
                mClearingDialog.dismiss();
                if (result == 1) {
                    Tips("修改地址成功！");
                    finish();
                } else {
                    Tips(msg);
                }
            }

            @Override
            public void onErrorResponse(String error) {
                mClearingDialog.dismiss();
                Tips(error);
            }
        });
    }

    /**
     * Loads every province, then runs one query per province for cities whose P equals the
     * province code C, and one query per city for districts whose P equals the city code. An empty
     * list gets a placeholder named "无" with code -1, so each province and city has at least one
     * entry for the dialog to show. onResult skips these placeholders.
     */
    private void loadData() {
        ProvinceDao provinceDao = mMedicinal.session.getProvinceDao();
        CityDao cityDao = mMedicinal.session.getCityDao();
        DistrictDao districtDao = mMedicinal.session.getDistrictDao();

        provinces = provinceDao.loadAll();

        cityMap = new HashMap<Province, List<City>>();
        districtMap = new HashMap<City, List<District>>();

        for (Province province : provinces) {
            List<City> cities = cityDao.queryBuilder().where(CityDao.Properties.P.eq(province.getC())).list();
            if (cities.size() == 0) {
                cities.add(new City(-1l, "无", -1l));
            }
            cityMap.put(province, cities);

            for (City city : cities) {
                List<District> districts = districtDao.queryBuilder().where(DistrictDao.Properties.P.eq(city.getC())).list();
                if (districts.size() == 0) {
                    districts.add(new District(-1l, "无", -1l));
                }
                districtMap.put(city, districts);
            }
        }
    }

    /**
     * Runs on the thread started in trySetupData and enables the area field on the UI thread only
     * after loadData has filled all three tables.
     */
    @Override
    public void run() {
        loadData();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mArea.setEnabled(true);
            }
        });
    }

    /**
     * Keeps the code of the deepest real level chosen and joins the names with spaces. Example:
     * province code 5, city code 50, district placeholder -1 gives choiseArea 50 and the text
     * "province city". A null province leaves the code at 0.
     */
    @Override
    public void onResult(Province province, City city, District district) {
        long c = 0l;
        StringBuilder builder = new StringBuilder();
        if (province != null) {
            c = province.getC();
            builder.append(province.getN());
        }

        if (city != null && city.getC() != -1l) {
            c = city.getC();
            builder.append(" ").append(city.getN());
        }

        if (district != null && district.getC() != -1l) {
            c = district.getC();
            builder.append(" ").append(district.getN());
        }
        choiseArea = c;
        mArea.setText(builder.toString());
    }
}
