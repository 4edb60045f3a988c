/*
 * Feeds each frame of a ValueAnimator into a CodeInputView. The action code given at construction
 * picks which view field receives the animated value, and every branch then invalidates the view
 * so that the next draw uses it. Actions 0 and 1 cast the value to Integer, while 2 and any other
 * code cast it to Float, so the animator must produce the matching type or the cast throws.
 */
package codeinput2;

import android.animation.ValueAnimator;
import android.text.Layout;

import com.raycoarana.codeinputview.CodeInputView;

public final class CodeInputAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final int action;

    public final CodeInputView view;

    public CodeInputAnimator(CodeInputView codeInputView, int action) {
        this.action = action;
        this.view = codeInputView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (action) {
            case 0:
                int intValue = (Integer) valueAnimator.getAnimatedValue();
                CodeInputView codeInputView = view;
                codeInputView.d.setColor(intValue);
                codeInputView.invalidate();
                break;
            case 1:
                Integer num = (Integer) valueAnimator.getAnimatedValue();
                CodeInputView codeInputView2 = view;
                codeInputView2.S1.setAlpha(num);
                Layout layout = codeInputView2.f2;
                // When the layout f2 is null, only S1 receives the new alpha and the text paint is
                // left alone.
                if (layout != null) {
                    layout.getPaint().setAlpha(num);
                }
                codeInputView2.invalidate();
                break;
            case 2:
                float floatValue = (Float) valueAnimator.getAnimatedValue();
                CodeInputView codeInputView3 = view;
                codeInputView3.M1 = floatValue;
                codeInputView3.invalidate();
                break;
            // Any code other than 0, 1 or 2 lands here; for example, 3 writes the animated float
            // into v.
            default:
                float floatValue2 = (Float) valueAnimator.getAnimatedValue();
                CodeInputView codeInputView4 = view;
                codeInputView4.v = floatValue2;
                codeInputView4.invalidate();
                break;
        }
    }
}
