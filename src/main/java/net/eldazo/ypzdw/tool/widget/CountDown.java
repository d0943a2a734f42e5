package net.eldazo.ypzdw.tool.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on a "get code" button: disabled and showing the seconds left, then back to its
 * own text.
 */
public class CountDown extends CountDownTimer {

    private TextView mView;
    private CharSequence mText;

    public CountDown(long millisInFuture, long countDownInterval, TextView view) {
        super(millisInFuture, countDownInterval);
        this.mView = view;
        this.mText = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mView.setEnabled(false);
        mView.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        mView.setText(mText);
        mView.setEnabled(true);
    }
}
