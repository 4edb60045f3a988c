package app.ui;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2.PageTransformer;

/**
 * Declares no members; implementing it adds no methods to provide.
 */
public final class PageScaleTransformer
implements PageTransformer {
    public final int mode;

    public PageScaleTransformer(int mode) {
        this.mode = mode;
    }

    @Override
    public final void transformPage(View view, float position) {
        switch (this.mode) {
            case 0: {
                // Nearly flat: 0.999 at one page away and 1.0 centred, so position 0.5 gives
                // 0.9995.
                view.setScaleY((1.0f - Math.abs(position)) * 0.001f + 0.999f);
                return;
            }
            case 1: {
                // Centred gives 1.0 by 1.0. One page away gives 0.9 wide and 0.85 tall, and pages
                // farther out keep shrinking.
                float factor = 1.0f - Math.abs(position);
                view.setScaleY(factor * 0.15f + 0.85f);
                view.setScaleX(factor * 0.1f + 0.9f);
                return;
            }
            case 2: {
                float factor = 1.0f - Math.abs(position);
                view.setScaleY(factor * 0.15f + 0.85f);
                view.setScaleX(factor * 0.1f + 0.9f);
                return;
            }
        }
        // Any other mode scales the same way as modes 1 and 2.
        float factor = 1.0f - Math.abs(position);
        view.setScaleY(factor * 0.15f + 0.85f);
        view.setScaleX(factor * 0.1f + 0.9f);
    }
}
