/*
 * Draws a row of bottom-aligned views in which the latest entry shows as text and earlier ones
 * show as plain dots. updateDots takes the running count: a larger count adds a text view and
 * turns the previous text into a dot, and a smaller count removes a view. Past maxDots the row
 * slides instead of growing. Each new text view gets a delayed shrink animation whose listener is
 * told its position.
 */
package ru.cyvezo.transport.utils.padHelper;

import anim.DotAnimationListener;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppHelper;

import fonts.FontLoader;

import ru.cyvezo.transport.App;
import ru.cyvezo.transport.R;

import app.compat.ActivityLauncher;

public class IndicatorDots extends LinearLayout {
    private static final int DEFAULT_ANIMATION_DURATION = 200;
    /**
     * Holds the count from the last updateDots call; the next count is compared with it to choose
     * between adding and removing views.
     */
    public int currentCount;
    public final Typeface typeface;
    public int maxDots;
    public int numSize;
    public int diameter;
    public int spacing;
    public int indicatorType;
    public final int dotBackground;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    /**
     * Lets other classes reach the private dot factory; each call builds a new view.
     */
    public static View createDot(IndicatorDots dots) {
        return dots.getDot();
    }

    /**
     * Shrinks the view to nothing about its own centre over 200 ms, starting 300 ms after the
     * animation begins; the listener is given position i.
     */
    public final ScaleAnimation createShrinkAnimation(int i) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 1, 0.5f, 1, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setStartOffset(300);
        scaleAnimation.setAnimationListener(new DotAnimationListener(this, i, 1));
        return scaleAnimation;
    }

    // Shows the new count as text at the last position; older positions become plain dots
    public final void updateDots(int count, String text) {
        if (count > 0) {
            if (count > this.currentCount) {
                View dot = getDot();
                TextView textView = new TextView(getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                // 81 is Gravity.BOTTOM | CENTER_HORIZONTAL, and -2 is WRAP_CONTENT.
                layoutParams.gravity = 81;
                int margin = this.spacing;
                layoutParams.setMargins(margin, 0, margin, 0);
                textView.setTypeface(this.typeface);
                textView.setLayoutParams(layoutParams);
                textView.setText(text);
                AppHelper helper = App.helper;
                textView.setTextColor(ActivityLauncher.getColor(AppHelper.getContext(), R.color.grey_level_1));
                textView.setIncludeFontPadding(false);
                textView.setSingleLine();
                // Unit 0 is pixels, so numSize is used as a raw pixel size.
                textView.setTextSize(0, this.numSize);
                textView.setPadding(0, 0, 0, 0);
                // Past the cap the row slides. With maxDots 5 and five views, view 0 is dropped,
                // the old text now at index 3 becomes a dot, and the new text goes in at 4, so the
                // number of views stays the same.
                if (count > this.maxDots) {
                    removeViewAt(0);
                    int index = this.maxDots - 2;
                    if (index > 0) {
                        removeViewAt(index);
                        addView(dot, this.maxDots - 2);
                    }
                    textView.startAnimation(createShrinkAnimation(this.maxDots - 1));
                    addView(textView, this.maxDots - 1);
                } else {
                    // Below the cap, for example count 3 after count 2, the text at index 1
                    // becomes a dot and the new text is added at index 2; for count 1 there is no
                    // earlier view to swap.
                    int index = count - 2;
                    if (index >= 0) {
                        removeViewAt(index);
                        addView(getDot(), count - 2);
                    }
                    textView.startAnimation(createShrinkAnimation(count - 1));
                    addView(textView, count - 1);
                }
            } else {
                int max = this.maxDots;
                // At or above the cap, the last view is dropped and a dot is added in front, so
                // the number of views is unchanged; below the cap, for example count 2, the view
                // at index 2 is removed.
                if (count >= max) {
                    removeViewAt(max - 1);
                    addView(getDot(), 0);
                } else {
                    removeViewAt(count);
                }
            }
            this.currentCount = count;
            return;
        }
        // A count of zero or less clears the row.
        removeAllViews();
        this.currentCount = 0;
    }

    public int getIndicatorType() {
        return this.indicatorType;
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.indicatorType != 0) {
            getLayoutParams();
            requestLayout();
        }
    }

    /**
     * This setter only stores the value, so dots already in the row keep their old size.
     */
    public void setDiameter(int i) {
        this.diameter = i;
    }

    public void setIndicatorType(int i) {
        this.indicatorType = i;
        removeAllViews();
        getContext();
        // Type 2 animates added and removed views over 200 ms, with appearing views starting
        // without delay.
        if (this.indicatorType == 2) {
            LayoutTransition layoutTransition = new LayoutTransition();
            layoutTransition.setDuration(200);
            layoutTransition.setStartDelay(2, 0L);
            setLayoutTransition(layoutTransition);
        }
    }

    public void setMaxDots(int i) {
        this.maxDots = i;
    }

    public void setNumSize(int i) {
        this.numSize = i;
    }

    public void setSpacing(int i) {
        this.spacing = i;
    }

    private View getDot() {
        View view = new View(getContext());
        view.setBackgroundResource(this.dotBackground);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.diameter, this.diameter);
        int margin = this.spacing;
        // The bottom margin is 45% of numSize, truncated to an int: 18 px for the default of 40.
        layoutParams.setMargins(margin, 0, margin, (int) (this.numSize * 0.45d));
        layoutParams.gravity = 81;
        view.setLayoutParams(layoutParams);
        return view;
    }

    public IndicatorDots(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public IndicatorDots(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        AppHelper helper = App.helper;
        this.typeface = FontLoader.loadFont(AppHelper.getContext(), R.font.sf_pro_text_regular);
        // The defaults are at most five views, 40 px text, 12 px dots with 12 px side margins, and
        // type 1.
        this.maxDots = 5;
        this.numSize = 40;
        this.diameter = 12;
        this.spacing = 12;
        this.indicatorType = 1;
        this.dotBackground = R.drawable.indicator_dot_background;
    }
}
