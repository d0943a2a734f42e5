package net.eldazo.ypzdw.tool.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.ViewPagerItem;

/**
 * A smarttablayout page made from a view already built, instead of a layout resource.
 */
public class MyViewPagerItem extends ViewPagerItem {

    private View mView;

    protected MyViewPagerItem(CharSequence title, View view) {
        super(title, 1f, 0);
        this.mView = view;
    }

    public static MyViewPagerItem ofView(CharSequence title, View view) {
        return new MyViewPagerItem(title, view);
    }

    @Override
    public View initiate(LayoutInflater inflater, ViewGroup container) {
        return mView;
    }
}
