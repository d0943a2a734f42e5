/*
 * Switches tab fragments in one container from a radio group: the constructor registers itself as
 * the group's listener and shows fragment 0, and each check maps the checked view's id to its
 * child index, which picks the fragment with the same index. Switching hides the other fragments
 * instead of removing them, so each one is added once and keeps its state. The child order of the
 * group and the order of the fragment list must match.
 */
package net.eldazo.ypzdw.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Shows fragment i in the container when the i-th child of the radio group is checked; the
 * others are hidden, each added on its first showing.
 */
public class FragmentAdapter implements RadioGroup.OnCheckedChangeListener {

    private List<Fragment> fragments;
    private int containerId;
    private RadioGroup radioGroup;
    private FragmentManager fragmentManager;
    /**
     * Index of the shown fragment in the list, not a view id.
     */
    private int currentId;
    private OnCheckedListener checkedListener;

    public FragmentAdapter(Activity activity, List<Fragment> fragments, int containerId,
                           RadioGroup radioGroup, FragmentManager fragmentManager) {
        this.fragments = fragments;
        this.containerId = containerId;
        this.radioGroup = radioGroup;
        this.fragmentManager = fragmentManager;
        radioGroup.setOnCheckedChangeListener(this);
        // Shows the first fragment without checking any radio button.
        showFragment(0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            // Only direct children are matched; an id not among them, such as -1 after a cleared
            // check, changes nothing.
            if (radioGroup.getChildAt(i).getId() == checkedId) {
                showFragment(i);
                if (checkedListener != null) {
                    // Runs after the fragment is already shown.
                    checkedListener.onChecked(i);
                }
                break;
            }
        }
    }

    private void showFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (i == index) {
                if (!fragment.isAdded()) {
                    transaction.add(containerId, fragment);
                }
                transaction.show(fragment);
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
        // Runs it now, so that isAdded() is right for the next check.
        fragmentManager.executePendingTransactions();
        currentId = index;
    }

    public int getCurrentId() {
        return currentId;
    }

    public void setCheckedListener(OnCheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    public interface OnCheckedListener {
        void onChecked(int currentItem);
    }
}
