/*
 * Edits the business address. The street is edited in a text field and sent to the server on save,
 * while the region picker gets province, city and district lists that are loaded on a worker
 * thread. trySetupData reads the Temp from the intent and starts run, which calls loadData, and
 * clicks go to onClick. onResult only changes the region text on screen, and the save request
 * sends just the street. On success the updated Temp goes back to the caller with result code 300.
 */
package net.eldazo.ypzdw.ui.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import net.eldazo.ypzdw.temp.Temp;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.api.API;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.util.StringUtil;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.dialog.ChoiseAreaDialog;

public class AddressActivity extends BaseActivity implements Runnable,
		ChoiseAreaDialog.ResultListener {
	@IOC(id = R.id.title_back)
	private TableRow mTitleBack;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	@IOC(id = R.id.other_text)
	private TextView mOtherText;
	@IOC(id = R.id.choise_area)
	private TextView mChoiseArea;
	@IOC(id = R.id.detail_address)
	private EditText mDetailAddress;
	private Temp temp;

	/**
	 * loadData fills these three collections on the worker thread, and the picker dialog reads
	 * them, so they stay null until that thread has run.
	 */
	private List<Province> provinces;
	/**
	 * Every province maps to a non-empty list, because loadData adds a placeholder city when the
	 * query finds none.
	 */
	private HashMap<Province, List<City>> cityMap;
	/**
	 * Every city maps to a non-empty list, because a city with no districts gets one placeholder
	 * district with code -1 named 无.
	 */
	private HashMap<City, List<District>> districtMap;

	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_address;
	}

	@Override
	protected void trySetupData() {
		mTitleText.setText("修改经营地址");
		mOtherText.setText("保存");
		// The intent must carry a Temp under the key temp with a non-null street, because the
		// street's length sets the cursor position.
		temp = (Temp) getIntent().getSerializableExtra("temp");
		mDetailAddress.setText(temp.street);
		// This puts the cursor after the existing text, so a 12-character street places it at
		// index 12.
		mDetailAddress.setSelection(temp.street.length());
		mDetailAddress.setFocusable(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(mDetailAddress.getWindowToken(), 0);
		
		mChoiseArea.setText(temp.other);
		mChoiseArea.setEnabled(false);
		new Thread(this).start();
		mTitleBack.setOnClickListener(this);
		mOtherText.setOnClickListener(this);
		mChoiseArea.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choise_area:
			final ChoiseAreaDialog areaDialog = new ChoiseAreaDialog(this);
			areaDialog.setProvinces(provinces).setCitisDatasMap(cityMap)
					.setDistrictDatasMap(districtMap).setResultListener(this);
			areaDialog.show();
			// The area field stays disabled while the dialog is open and the dismiss listener
			// enables it again, so a second tap cannot open another dialog on top.
			mChoiseArea.setEnabled(false);
			areaDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						public void onDismiss(DialogInterface dialog) {
							mChoiseArea.setEnabled(true);
						}
					});
			break;
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.other_text:
			final String detail = mDetailAddress.getText().toString().trim();
			if (StringUtil.isEmpty(detail)) {
				Tips("详细地址不能为空");
				break;
			}
			// The trimmed street may be at most 30 characters, so 30 is accepted and 31 is
			// rejected.
			if (detail.length() > 30) {
				Tips("详细地址长度必须少于30");
				break;
			}
			// The street is stored in temp before the request, but temp is only returned to the
			// caller on success.
			temp.street = detail;
			// For this edit type only the street slot is filled, and the other value slots are
			// null.
			mMedicinal.api
			.edit(API.EDIT_ADDRESS, null, null, detail, null, null,
					new API.ResponseListener() {

						public void onResponse(int result, String msg,
								String data) {
							if (result == 1) {
								Tips("修改成功");
								Intent intent = new Intent();
								intent.putExtra("temp", temp);
								setResult(300, intent);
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

	private void loadData() {
		ProvinceDao provinceDao = mMedicinal.session.getProvinceDao();
		CityDao cityDao = mMedicinal.session.getCityDao();
		DistrictDao districtDao = mMedicinal.session.getDistrictDao();
		provinces = provinceDao.loadAll();
		cityMap = new HashMap<Province, List<City>>();
		districtMap = new HashMap<City, List<District>>();
		// Cities are those whose P equals the province's C, and districts are matched in the same
		// way against the city's C.
		for (Province province : provinces) {
			List<City> cities = cityDao.queryBuilder()
					.where(CityDao.Properties.P.eq(province.getC())).list();
			if (cities.size() == 0) {
				// This placeholder has code -1 so the picker always has an entry, and onResult
				// skips code -1 when it builds the text.
				City city = new City(Long.valueOf(-1), "无", Long.valueOf(-1));
				cities.add(city);
			}
			cityMap.put(province, cities);
			for (City city : cities) {
				List<District> districts = districtDao.queryBuilder()
						.where(DistrictDao.Properties.P.eq(city.getC())).list();
				if (districts.size() == 0) {
					District district = new District(Long.valueOf(-1), "无",
							Long.valueOf(-1));
					districts.add(district);
				}
				districtMap.put(city, districts);
			}
		}

	}

	public void run() {
		loadData();
	}

	/**
	 * The text is built from each real level picked. For example, province A, city B and a
	 * placeholder district give "A B " and set c to B's code, and c is only logged.
	 */
	public void onResult(Province province, City city, District district) {
		long c = 0;
		StringBuilder builder = new StringBuilder();
		if (province != null) {
			c = province.getC();
			builder.append(province.getN());
		}
		if (city != null && city.getC() != -1) {
			c = city.getC();
			builder.append(" ").append(city.getN());
		}
		if (district != null && district.getC() != -1) {
			c = district.getC();
			builder.append(" ").append(district.getN());
		}

		builder.append(" ");
		LogUtil.i("结果", builder.toString() + " 区域代码：" + c);
		mChoiseArea.setText(builder.toString());
	}
}
