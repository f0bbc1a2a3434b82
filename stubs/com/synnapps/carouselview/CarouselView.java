/*
 * Stand-in for the CarouselView library (not served by any registry): a FrameLayout holding an
 * androidx ViewPager whose pages come from the ViewListener, with a row of dots at the bottom
 * marking the current page.
 */
package com.synnapps.carouselview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CarouselView extends FrameLayout {

    /** Builds the view of one page. */
    public interface ViewListener {
        View setViewForPosition(int position);
    }

    private final ViewPager viewPager;
    private final Dots indicator;
    private ViewListener viewListener;
    private int pageCount;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new Dots(context);
        int h = Math.round(24 * getResources().getDisplayMetrics().density);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, h, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.invalidate();
            }
        });
    }

    public void setViewListener(ViewListener listener) {
        viewListener = listener;
    }

    /** Sets the number of pages and (re)builds them through the ViewListener. */
    public void setPageCount(int count) {
        pageCount = count;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = viewListener == null ? null : viewListener.setViewForPosition(position);
                if (page == null) page = new FrameLayout(getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        indicator.invalidate();
    }

    public ViewPager getContainerViewPager() {
        return viewPager;
    }

    public void setIndicatorVisibility(int visibility) {
        indicator.setVisibility(visibility);
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /** One dot per page, the current one opaque. */
    private class Dots extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Dots(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (pageCount <= 1) return;
            float r = getHeight() / 6f, step = r * 4f;
            float x = getWidth() / 2f - step * (pageCount - 1) / 2f;
            for (int i = 0; i < pageCount; i++, x += step) {
                paint.setColor(i == viewPager.getCurrentItem() ? 0xFFFFFFFF : 0x80FFFFFF);
                canvas.drawCircle(x, getHeight() / 2f, r, paint);
            }
        }
    }
}
