/*
 * Animation callback that stores a position at construction. When an animation ends, it reads that
 * position into a local and does nothing else.
 */
package app.main;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

public final class AnimationEndCallback extends Animatable2Compat.AnimationCallback {
    public final int position;
    public AnimationEndCallback(int position) {
        super();
        this.position = position;
    }

    private final void handleStart(Drawable drawable) {
    }

    private final void handleReset(Drawable drawable) {
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        int position = this.position;
    }
}
