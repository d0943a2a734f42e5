/*
 * Bottom sheet with one wheel of order-state strings supplied by setOrderState. That setter must
 * be called with a non-empty list before setup, since entry 0 is read as the initial choice. Wheel
 * changes update currentOrderState, and sure passes it to the ResultListener, if one is set,
 * before dismissing.
 */
package net.eldazo.ypzdw.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.wheel.OnWheelChangedListener;
import net.eldazo.ypzdw.tool.wheel.WheelView;
import net.eldazo.ypzdw.tool.wheel.adapters.AbstractWheelTextAdapter;
import net.eldazo.ypzdw.ui.BaseDialog;

/**
 * 订单状态选择
 */
public class ChoiseOrderDialog extends BaseDialog implements OnWheelChangedListener {

    @IOC(id = R.id.order)
    private WheelView mOrder;
    @IOC(id = R.id.cancel)
    private TextView mCancel;
    @IOC(id = R.id.sure)
    private TextView mSure;

    private ResultListener mResultListener;

    /**
     * Same list object the caller passed to setOrderState; it is not copied here.
     */
    private List<String> list ;
    private String currentOrderState ;

    public ChoiseOrderDialog(Context context) {
        super(context, R.style.Dialog_Share);
    }

    @Override
    protected void trySetupData() {
        getWindow().setGravity(Gravity.BOTTOM);

        mOrder.setWheelBackground(R.color.white_clr);
        mOrder.setWheelForeground(R.color.white_clr);

        // Before any wheel change, sure reports the first state.
        currentOrderState = list.get(0) ;

        mOrder.addChangingListener(this);
        mSure.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        mOrder.setViewAdapter(new Adapter(mContext, list));
        // The wheel shows as many rows as there are states, so all of them are visible at once.
        mOrder.setVisibleItems(list.size());
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.layout_choise_order;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mOrder){
            // The index comes from the wheel's current item, not from newValue.
            int pCurrent = mOrder.getCurrentItem() ;
            currentOrderState = list.get(pCurrent) ;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sure:
                // Without a listener, sure just closes the dialog.
                if (mResultListener != null) {
                    mResultListener.onResult(currentOrderState);
                }
                dismiss();
                break;
        }
    }

    public void setResultListener(ResultListener resultListener) {
        this.mResultListener = resultListener;
    }

    public ChoiseOrderDialog setOrderState(List<String> list){
        this.list = list ;
        return this ;
    }

    public interface ResultListener {
        public void onResult(String orderState);
    }

    /**
     * Shows each entry as it is; an out-of-range index or a non-String item shows as an empty
     * string.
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
            if (index >= 0 && index < items.size()) {
                Object o = items.get(index);
                if (o instanceof String) {
                    s = (String)o ;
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
