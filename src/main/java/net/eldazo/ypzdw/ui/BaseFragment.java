/*
 * Base of the fragments. onCreateView wraps the inflated layout in a frame together with an
 * empty-text view and a progress bar, resets both state flags, applies visibility and injects @IOC
 * fields from that frame. trySetup runs after the activity is created. updateViews turns the two
 * flags, shown and empty, into exactly one visible child. Every state setter uses views made in
 * onCreateView, so none of them can be called before it.
 */
package net.eldazo.ypzdw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import net.eldazo.ypzdw.Medicinal;

/**
 * Base of the screens' fragments. The layout sits in a frame with a progress view and an empty
 * view: the progress shows until setContentShown(true), the empty view while setContentEmpty(true).
 */
public abstract class BaseFragment<T extends BaseActivity> extends Fragment {

    /**
     * Cast without a check when attached; if T does not match the host, the error appears only
     * where mActivity is used as a T.
     */
    public T mActivity;
    protected Medicinal mMedicinal;

    private View mContentView;
    private ProgressBar mProgressView;
    private TextView mEmptyView;
    private boolean mContentShown;
    private boolean mContentEmpty;

    protected abstract int getLayoutResouce();

    protected abstract void trySetup(Bundle savedInstanceState);

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (T) getActivity();
        mMedicinal = (Medicinal) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        // The frame is passed as the parent so the layout's own layout params apply, but it is
        // attached only by the addView below.
        mContentView = inflater.inflate(getLayoutResouce(), root, false);
        root.addView(mContentView);

        mEmptyView = new TextView(getActivity());
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setCompoundDrawablePadding(20);
        // Children are added as content, then empty view, then progress, so the progress bar is
        // drawn on top.
        root.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mProgressView = new ProgressBar(getActivity());
        root.addView(mProgressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The flags are reset each time a view is made, so a recreated view starts again with the
        // progress bar.
        mContentShown = false;
        mContentEmpty = false;
        updateViews();
        // The search starts from the frame, so @IOC ids are looked up within this fragment's
        // layout.
        BaseActivity.inject(this, BaseFragment.class, root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the injected fields and the state views already exist here.
        trySetup(savedInstanceState);
    }

    public void setContentShown(boolean shown) {
        mContentShown = shown;
        updateViews();
    }

    public void setContentEmpty(boolean empty) {
        mContentEmpty = empty;
        updateViews();
    }

    public void setEmptyText(String text) {
        mEmptyView.setText(text);
    }

    public void setEmptyTextAndImage(String text, int imageRes) {
        mEmptyView.setText(text);
        mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0);
    }

    /**
     * If shown is false, only the progress bar is visible. If shown is true and empty is false,
     * only the content is visible. If both are true, only the empty view is visible. The empty
     * flag has no effect until content is shown.
     */
    private void updateViews() {
        mProgressView.setVisibility(mContentShown ? View.GONE : View.VISIBLE);
        mContentView.setVisibility(mContentShown && !mContentEmpty ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(mContentShown && mContentEmpty ? View.VISIBLE : View.GONE);
    }

    protected void Tips(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    public void ToActivity(Class<?> cls, boolean finishThis) {
        ToActivity(new Intent(), cls, finishThis);
    }

    public void ToActivity(Intent intent, Class<?> cls, boolean finishThis) {
        intent.setClass(mActivity, cls);
        startActivity(intent);
        if (finishThis) {
            // Finishes the host activity, not just this fragment.
            mActivity.finish();
        }
    }
}
