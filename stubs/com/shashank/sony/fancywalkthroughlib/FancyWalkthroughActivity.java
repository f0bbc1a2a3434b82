/*
 * Stand-in for the FancyWalkthrough library (not served by any registry): an activity showing the
 * cards in a ViewPager, with previous/next arrows, page dots and a finish button on the last card
 * that calls onFinishButtonPressed(). The UI is built in code when the pages are set (or in
 * onPostCreate), so the subclass may call the setters after super.onCreate.
 */
package com.shashank.sony.fancywalkthroughlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class FancyWalkthroughActivity extends AppCompatActivity {

    private final List<FancyWalkthroughCard> cards = new ArrayList<>();
    private String finishTitle;
    private boolean navigationShown = true;
    private int imageBackgroundRes;
    private int inactiveColorRes;
    private int activeColorRes;
    private boolean built;

    private ViewPager pager;
    private Button prevButton, nextButton, finishButton;
    private View dots;

    /** Called when the finish button of the last card is pressed. */
    public abstract void onFinishButtonPressed();

    public void setFinishButtonTitle(String title) {
        finishTitle = title;
        refresh();
    }

    public void showNavigationControls(boolean show) {
        navigationShown = show;
        refresh();
    }

    public void setImageBackground(int drawableRes) {
        imageBackgroundRes = drawableRes;
        refresh();
    }

    public void setInactiveIndicatorColor(int colorRes) {
        inactiveColorRes = colorRes;
        refresh();
    }

    public void setActiveIndicatorColor(int colorRes) {
        activeColorRes = colorRes;
        refresh();
    }

    public void setOnboardPages(List<FancyWalkthroughCard> pages) {
        cards.clear();
        if (pages != null) cards.addAll(pages);
        build();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!built) build();
    }

    private int color(int res, int fallback) {
        return res == 0 ? fallback : ContextCompat.getColor(this, res);
    }

    private int dp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics()));
    }

    private void build() {
        built = true;
        FrameLayout root = new FrameLayout(this);
        if (imageBackgroundRes != 0) root.setBackgroundResource(imageBackgroundRes);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        root.addView(column, new FrameLayout.LayoutParams(-1, -1));

        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return cards.size(); }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = cardView(cards.get(position));
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) { refresh(); }
        });
        column.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1f));

        FrameLayout bar = new FrameLayout(this);
        bar.setPadding(dp(8), dp(8), dp(8), dp(8));
        prevButton = button("\u2039", v -> pager.setCurrentItem(pager.getCurrentItem() - 1));
        nextButton = button("\u203A", v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        finishButton = button("", v -> onFinishButtonPressed());
        dots = new Dots(this);
        bar.addView(prevButton, new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.CENTER_VERTICAL));
        bar.addView(dots, new FrameLayout.LayoutParams(-1, dp(16), Gravity.CENTER));
        bar.addView(nextButton, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.CENTER_VERTICAL));
        bar.addView(finishButton, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.CENTER_VERTICAL));
        column.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
        refresh();
    }

    private Button button(String text, View.OnClickListener click) {
        Button b = new Button(this);
        b.setText(text);
        b.setAllCaps(false);
        b.setOnClickListener(click);
        return b;
    }

    private View cardView(FancyWalkthroughCard card) {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        page.setPadding(dp(24), dp(24), dp(24), dp(24));
        if (card.backgroundColorRes != 0) page.setBackgroundColor(color(card.backgroundColorRes, 0));

        ImageView icon = new ImageView(this);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setAdjustViewBounds(true);
        if (card.iconRes != 0) icon.setImageResource(card.iconRes);
        int[] l = card.iconLayout;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(l[0] > 0 ? l[0] : -2, l[1] > 0 ? l[1] : -2);
        lp.setMargins(l[3], l[2], l[4], l[5]);
        lp.weight = 0;
        page.addView(icon, lp);

        TextView title = new TextView(this);
        title.setText(card.title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(color(card.titleColorRes, 0xFF000000));
        title.setPadding(0, dp(16), 0, dp(8));
        page.addView(title, new LinearLayout.LayoutParams(-1, -2));

        TextView description = new TextView(this);
        description.setText(card.description);
        description.setGravity(Gravity.CENTER);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setTextColor(color(card.descriptionColorRes, 0xFF444444));
        page.addView(description, new LinearLayout.LayoutParams(-1, -2));
        return page;
    }

    /** Updates the buttons and dots for the current page and settings. */
    private void refresh() {
        if (pager == null) return;
        int current = pager.getCurrentItem();
        boolean last = cards.isEmpty() || current == cards.size() - 1;
        finishButton.setText(finishTitle != null ? finishTitle : getString(android.R.string.ok));
        finishButton.setVisibility(last ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(navigationShown && !last ? View.VISIBLE : View.GONE);
        prevButton.setVisibility(navigationShown && current > 0 ? View.VISIBLE : View.INVISIBLE);
        dots.invalidate();
    }

    /** One dot per card, the current one in the active colour. */
    private class Dots extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Dots(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int n = cards.size();
            if (n == 0) return;
            float r = getHeight() / 4f, step = r * 4f;
            float x = getWidth() / 2f - step * (n - 1) / 2f;
            int active = color(activeColorRes, 0xFF000000), inactive = color(inactiveColorRes, 0x66000000);
            for (int i = 0; i < n; i++, x += step) {
                paint.setColor(i == pager.getCurrentItem() ? active : inactive);
                canvas.drawCircle(x, getHeight() / 2f, r, paint);
            }
        }
    }
}
