/*
 * Bottom sheet with three linked wheels: pick a province, then a city within it, then a district
 * within that city. The data comes from the chainable setters setProvinces, setCitisDatasMap and
 * setDistrictDatasMap, which must all be called before setup runs. Turning a wheel rebuilds the
 * wheels below it and resets them to their first entry, keeping currnetProvince, currentCity and
 * currentDistrict in step. Sure hands these three to the ResultListener and dismisses.
 */
package net.eldazo.ypzdw.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.model.City;
import net.eldazo.ypzdw.model.District;
import net.eldazo.ypzdw.model.Province;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.wheel.OnWheelChangedListener;
import net.eldazo.ypzdw.tool.wheel.WheelView;
import net.eldazo.ypzdw.tool.wheel.adapters.AbstractWheelTextAdapter;
import net.eldazo.ypzdw.ui.BaseDialog;

/**
 * 区域选择
 */
public class ChoiseAreaDialog extends BaseDialog implements OnWheelChangedListener {

    @IOC(id = R.id.province)
    private WheelView mProvince;
    @IOC(id = R.id.city)
    private WheelView mCity;
    @IOC(id = R.id.district)
    private WheelView mDistrict;
    @IOC(id = R.id.cancel)
    private TextView mCancel;
    @IOC(id = R.id.sure)
    private TextView mSure;

    private ResultListener mResultListener;

    protected List<Province> mProvinces;
    /**
     * Lookups use the Province and City objects as keys, so the maps must be keyed by the same
     * objects held in the lists, or by objects equal to them.
     */
    protected HashMap<Province, List<City>> mCitisDatasMap;
    protected HashMap<City, List<District>> mDistrictDatasMap;

    /**
     * Current selection, updated on every wheel change and reported by sure.
     */
    protected Province currnetProvince;
    protected City currentCity;
    protected District currentDistrict;

    public ChoiseAreaDialog(Context context) {
        super(context, R.style.Dialog_Share);
    }

    @Override
    protected void trySetupData() {
        getWindow().setGravity(Gravity.BOTTOM);

        mProvince.setWheelBackground(R.color.white_clr);
        mProvince.setWheelForeground(R.color.white_clr);

        // Every province must map to a non-empty city list and every city to a non-empty district
        // list, because entry 0 is read at each level. An empty province list closes the dialog
        // without wiring any listeners.
        if (mProvinces.size() != 0) {
            currnetProvince = mProvinces.get(0);
            currentCity = mCitisDatasMap.get(currnetProvince).get(0);
            currentDistrict = mDistrictDatasMap.get(currentCity).get(0);

            mProvince.addChangingListener(this);
            mCity.addChangingListener(this);
            mDistrict.addChangingListener(this);
            mSure.setOnClickListener(this);
            mCancel.setOnClickListener(this);

            mProvince.setViewAdapter(new Adapter(mContext, mProvinces));
            mProvince.setVisibleItems(7);
            mCity.setVisibleItems(7);
            mDistrict.setVisibleItems(7);

            updateCities();
            updateDistrict();
        } else {
            dismiss();
        }
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.layout_choise_area;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mProvince) {
            updateCities();
        } else if (wheel == mCity) {
            updateDistrict();
        } else if (wheel == mDistrict) {
            // Only the district wheel uses newValue directly; the other two read the wheel's
            // current item in their update methods.
            currentDistrict = mDistrictDatasMap.get(currentCity).get(newValue);
        }
    }

    private void updateCities() {
        int pCurrent = mProvince.getCurrentItem();
        currnetProvince = mProvinces.get(pCurrent);
        List<City> cities = mCitisDatasMap.get(currnetProvince);
        mCity.setViewAdapter(new Adapter(mContext, cities));
        mCity.setCurrentItem(0);
        updateDistrict();
    }

    private void updateDistrict() {
        int pCurrent = mCity.getCurrentItem();
        // The city is looked up in the current province's list, so updateCities must set
        // currnetProvince first.
        currentCity = mCitisDatasMap.get(currnetProvince).get(pCurrent);
        List<District> districts = mDistrictDatasMap.get(currentCity);
        mDistrict.setViewAdapter(new Adapter(mContext, districts));
        currentDistrict = mDistrictDatasMap.get(currentCity).get(0);
        mDistrict.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sure:
                if (mResultListener != null) {
                    mResultListener.onResult(currnetProvince, currentCity, currentDistrict);
                }
                dismiss();
                break;
        }
    }

    public void setResultListener(ResultListener resultListener) {
        this.mResultListener = resultListener;
    }

    public ChoiseAreaDialog setProvinces(List<Province> mProvinces) {
        this.mProvinces = mProvinces;
        return this;
    }

    public ChoiseAreaDialog setCitisDatasMap(HashMap<Province, List<City>> mCitisDatasMap) {
        this.mCitisDatasMap = mCitisDatasMap;
        return this;
    }

    public ChoiseAreaDialog setDistrictDatasMap(HashMap<City, List<District>> mDistrictDatasMap) {
        this.mDistrictDatasMap = mDistrictDatasMap;
        return this;
    }

    public interface ResultListener {
        public void onResult(Province province, City city, District district);
    }

    /**
     * One generic adapter serves all three wheels, taking each item's text from its getN().
     */
    class Adapter<T> extends AbstractWheelTextAdapter {
        private List<T> items;

        protected Adapter(Context context, List<T> items) {
            super(context);
            this.items = items;
        }

        @Override
        protected CharSequence getItemText(int index) {
            String s = "";
            // An out-of-range index gives an empty string. Any item that is neither a Province nor
            // a City is cast to District, so the lists must hold only these three types.
            if (index >= 0 && index < items.size()) {
                Object o = items.get(index);
                if (o instanceof Province) {
                    s = ((Province) o).getN();
                } else if (o instanceof City) {
                    s = ((City) o).getN();
                } else {
                    s = ((District) o).getN();
                }
            }
            return s;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }
    }

}
