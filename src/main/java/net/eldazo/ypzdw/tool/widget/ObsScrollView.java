/*
 * A ScrollView that passes every change of its scroll position to the callbacks that were added,
 * in the order they were added.
 */
package net.eldazo.ypzdw.tool.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView that reports its scroll position to callbacks.
 */
public class ObsScrollView extends ScrollView {

    /**
     * Nothing removes entries, and the same callback added twice is called twice.
     */
    private List<Callbacks> mCallbacks = new ArrayList<>();

    public ObsScrollView(Context context) {
        super(context);
    }

    public ObsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallbacks(Callbacks callbacks) {
        mCallbacks.add(callbacks);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after the superclass handling, and gives only the new x and y positions.
        for (Callbacks c : mCallbacks) {
            c.onScrollChanged(l, t);
        }
    }

    public interface Callbacks {
        void onScrollChanged(int scrollX, int scrollY);
    }
}
