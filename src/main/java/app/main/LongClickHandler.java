/*
 * Long-press listener for a PIN fragment. It vibrates, clears the input, and returns false, so the
 * long click is not reported as consumed.
 */
package app.main;

import android.view.View;

public final class LongClickHandler implements View.OnLongClickListener {
    public final PinFragment target;

    public LongClickHandler(PinFragment pinFragment) {
        this.target = pinFragment;
    }

    @Override
    public final boolean onLongClick(View view) {
        PinFragment pinFragment = this.target;
        pinFragment.vibrateKeyPress();
        pinFragment.resetInput();
        return false;
    }
}
