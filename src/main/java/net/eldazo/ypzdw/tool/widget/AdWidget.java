/*
 * Builds a ViewPager of Fresco images and a row of dots over its bottom edge, both from the list
 * passed to setData. Automatic turning is a Runnable on the view's Handler that advances one page,
 * wrapping to the first, and posts itself again. startScroll posts it only while attached and when
 * there is more than one image. A page-change listener updates the selected dot, forwards the
 * position, and pauses turning during a drag, resuming when the pager comes to rest.
 */
package net.eldazo.ypzdw.tool.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.ypzdw.temp.GoodsViewPager;

/**
 * An image pager with a row of dots that turns to the next image every few seconds.
 */
public class AdWidget extends FrameLayout {

    /**
     * Milliseconds between turns; also the wait after a drag ends or the view is attached.
     */
    private static final long DELAY = 4000;

    private ViewPager mPager;
    private LinearLayout mDots;
    /**
     * Starts empty so mData.size() works before setData is called.
     */
    private List<GoodsViewPager> mData = new ArrayList<>();
    private int mDotSelRes;
    private int mDotRes;
    /**
     * Set on attach and cleared on detach, so no turn is scheduled for a view that is off screen.
     */
    private boolean mAttached;
    /**
     * Uses the looper of the constructing thread, which is normally the main thread.
     */
    private Handler mHandler = new Handler();
    private OnItemClickListener mItemClickListener;
    private OnItemSelectedListener mItemSelectedListener;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps the last page back to the first: with 3 images, page 2 goes to (2 +
            // 1) % 3 = 0.
            mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mData.size());
            // Posts itself again, so turning continues until startScroll, a drag or a detach
            // removes it.
            mHandler.postDelayed(this, DELAY);
        }
    };

    public AdWidget(Context context) {
        this(context, null);
    }

    public AdWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new LinearLayout(context);
        mDots.setGravity(Gravity.CENTER);
        int pad = dp(8);
        mDots.setPadding(pad, pad, pad, pad);
        // Added second, so the dots are drawn over the pager and pinned to its bottom edge.
        addView(mDots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
                if (mItemSelectedListener != null) {
                    // Called after the dots are updated, for swipes and automatic turns alike.
                    mItemSelectedListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // No turning while the user drags.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeCallbacks(mNext);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Also reached when an automatic turn settles, so the pending turn is
                    // rescheduled and the delay counts from when the page comes to rest.
                    startScroll();
                }
            }
        });
    }

    private int dp(int value) {
        // Truncates rather than rounds: 8 dp at density 2.75 gives 22 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** The list may be null (no images). Pics may be http or res://pkg/id URIs. */
    public void setData(List<GoodsViewPager> data, int dotSelRes, int dotRes, int defaultImgRes) {
        // A null list becomes empty, which means no pages, no dots and no automatic turning.
        mData = data == null ? new ArrayList<GoodsViewPager>() : data;
        mDotSelRes = dotSelRes;
        mDotRes = dotRes;
        final List<View> pages = new ArrayList<>();
        // Old dots are removed so repeated calls do not stack them; the page list is built fresh
        // each time.
        mDots.removeAllViews();
        for (int i = 0; i < mData.size(); i++) {
            SimpleDraweeView image = new SimpleDraweeView(getContext());
            image.getHierarchy().setPlaceholderImage(defaultImgRes);
            image.setImageURI(Uri.parse(mData.get(i).getPic()));
            // Copied to a final local so each click handler keeps its own position.
            final int index = i;
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // Reads mData when clicked, so it uses the list from the latest setData.
                        mItemClickListener.onItemClick(index, mData.get(index).getPic());
                    }
                }
            });
            pages.add(image);
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(dp(3), 0, dp(3), 0);
            // Dots are added without an image; showDot sets the image on each one.
            mDots.addView(dot, lp);
        }
        // A new adapter on each call. The pages are built in advance, so instantiateItem only adds
        // the stored view and destroyItem only removes it, keeping it for reuse.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The first dot is marked directly rather than waiting for a page-selected callback.
        showDot(0);
        startScroll();
    }

    private void showDot(int position) {
        // Only the dot at position gets the selected image; all others get the plain one.
        for (int i = 0; i < mDots.getChildCount(); i++) {
            ((ImageView) mDots.getChildAt(i)).setImageResource(i == position ? mDotSelRes : mDotRes);
        }
    }

    /** Lifts the dots higher, clear of buttons at the bottom of a full-screen pager. */
    public void setPadding() {
        int pad = dp(8);
        // Only the bottom padding grows, to 80 dp; the other sides keep 8 dp.
        mDots.setPadding(pad, pad, pad, dp(80));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.mItemSelectedListener = listener;
    }

    private void startScroll() {
        // Removing first keeps at most one turn pending, however often this is called.
        mHandler.removeCallbacks(mNext);
        // A single image never turns, and nothing is scheduled before the view is attached.
        if (mAttached && mData.size() > 1) {
            mHandler.postDelayed(mNext, DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        startScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        // Removes the pending turn so nothing runs while the view is detached.
        mHandler.removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }

    public interface OnItemClickListener {
        /**
         * obj is the pic string of the clicked item.
         */
        void onItemClick(int index, String obj);
    }

    public interface OnItemSelectedListener {
        void onPageSelected(int select);
    }
}
