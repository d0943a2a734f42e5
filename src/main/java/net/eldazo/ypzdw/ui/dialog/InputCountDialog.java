/*
 * A dialog for picking a purchase count between a minimum and a maximum, either by typing in
 * countEt or by tapping the add and subtract icons. Callers set the starting count, bounds and
 * pack multiplier through setInitData. The text watcher and both buttons keep buyNum in step with
 * the field, and getBuyNum or getNum read it back. The confirm click calls OnCommitListener.update
 * with no arguments and then dismisses, so a listener has to read the chosen count from this
 * dialog itself.
 */
package net.eldazo.ypzdw.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.ui.BaseDialog;

public class InputCountDialog extends BaseDialog {

    @IOC(id = R.id.cancel)
    private TextView mCancel;

    @IOC(id = R.id.sure)
    private TextView mSure;

    @IOC(id = R.id.count_del_iv)
    private ImageView delCountBtn;

    @IOC(id = R.id.count_et)
    private EditText countEt;

    @IOC(id = R.id.count_add_iv)
    private ImageView addCountBtn;

    @IOC(id = R.id.incremental)
    private TextView incrementalView;

    /**
     * Pack multiplier. A value above 1 is shown as " X n"; the counts here are all in packs.
     */
    private int incremental;

    /**
     * 最小购买数量
     */
    private int minNum;

    /**
     * 最大购买数量
     */
    private int maxNum;

    /**
     * 当前购买的数量
     */
    private int buyNum;

    private Context mContext;

    private OnCommitListener mOnCommitListener;

    public InputCountDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;

    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_input_count;
    }

    @Override
    protected void trySetupData() {

        mSure.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        addCountBtn.setOnClickListener(this);
        delCountBtn.setOnClickListener(this);


        // Fires on every edit, including the setText calls made by setInitData, addCount, delCount
        // and this watcher's own clamp. Each of those writes digits only.
        countEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                if (!TextUtils.isEmpty(cs)) {
                    // Nothing catches errors from this parse, so it relies on the field holding
                    // decimal digits that fit in an int.
                    int num = Integer.parseInt(cs.toString());
                    //比最大值还大
                    if(num > maxNum) {
                        Tips("库存紧张,最多只能买" + maxNum
                                + "件哦！");
                        // This setText re-enters onTextChanged with num equal to maxNum, which
                        // takes the final branch and stops. For example, with max 50, typing 120
                        // shows the tip, and the text becomes "50".
                        countEt.setText(maxNum+"");
                        buyNum = maxNum;
                    } else if(num < minNum) {
                        Tips("至少购买" + minNum
                                + "件哦！");
                    }else {
                        buyNum = Integer.parseInt(cs.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable cs) {
            }
        });
    }

    /**
     * The bounds and incremental are assigned before setText because setText fires the watcher,
     * which compares against them.
     */
    public void setInitData(int num, int max, int min, int incremental) {
        this.buyNum = num;
        this.maxNum = max;
        this.minNum = min;
        this.incremental = incremental;
        // The watcher runs here; for a num within the bounds it simply stores num into buyNum
        // again.
        countEt.setText("" + num);
        String data = countEt.getText().toString();
        if (!TextUtils.isEmpty(data)) {
            // Puts the cursor after the last digit so that typing appends to the count.
            countEt.setSelection(data.length());
        }
        // An incremental of 0 or below matches neither branch, so the label keeps its layout
        // visibility.
        if (this.incremental == 1) {
            incrementalView.setVisibility(View.GONE);
        } else if (this.incremental > 1) {
            incrementalView.setVisibility(View.VISIBLE);
            incrementalView.setText(" X " + this.incremental);
        }
    }

    public void setCommitListener(OnCommitListener mOnCommitListener) {
        this.mOnCommitListener = mOnCommitListener;
    }

    public int getBuyNum() {
        return buyNum;
    }

    /**
     * Receives clicks from the four views registered in trySetupData.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sure:
                if (mOnCommitListener != null) {
                    // update runs before dismiss, so the listener can still read the count while
                    // the dialog is showing.
                    mOnCommitListener.update();
                }
                dismiss();
                break;
            case R.id.count_del_iv:
                delCount();
                break;
            case R.id.count_add_iv:
                addCount();
                break;
        }

    }

    private void addCount() {
        // Equivalent to buyNum < maxNum. With max 10, a count of 9 steps to 10, and a second tap
        // then shows the limit toast.
        if (buyNum <= maxNum - 1) {
            buyNum++;
            countEt.setText("" + buyNum);
            setStatus();
        } else {
            Toast.makeText(mContext, "数量已达上限啦", Toast.LENGTH_SHORT).show();
        }
    }

    private void delCount() {
        // Decrements only while the count is above minNum. At minNum the same tip as the watcher's
        // is shown.
        if (buyNum > minNum) {
            buyNum--;
            countEt.setText("" + buyNum);
            setStatus();
        } else {
            Tips("至少购买" + minNum
                    + "件哦！");
        }
    }

    public int getNum() {
        return buyNum;
    }

    private void setStatus() {
        // The add icon is drawn as enabled while the count is below maxNum. The subtract icon
        // compares against 1 rather than minNum.
        if (buyNum <= maxNum - 1) {
            addCountBtn.setImageResource(R.mipmap.ic_count_add_enable);
        } else {
            addCountBtn.setImageResource(R.mipmap.ic_count_add_unable);
        }

        if (buyNum > 1) {
            delCountBtn.setImageResource(R.mipmap.ic_count_del_enable);
        } else {
            delCountBtn.setImageResource(R.mipmap.ic_count_del_unable);
        }
    }

    /**
     * @param context
     * @param view    输入文本框
     * @param pop     弹出与隐藏
     */
    public void popSoftkeyboard(Context context, View view, boolean pop) {
        // pop true focuses the view before asking for the keyboard, since showSoftInput acts on
        // the view given. pop false hides it using the view's window token.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //显示或者隐藏输入法
        if (pop) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void close(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Callback for the confirm button; it carries no value.
     */
    public interface OnCommitListener {
        public void update();
    }
}
