/*
 * Click listener whose behaviour depends on the mode passed at construction. Each branch only
 * reads a static value into a local and returns, so a click changes no state.
 */
package app.main;

import android.view.View;

import app.cardlist.ServiceMenuAdapter;
import ru.cyvezo.transport.activity.FastPayActivity;
import ru.cyvezo.transport.activity.NewMainActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final int mode;

    public ActivityClickListener(int mode) {
        this.mode = mode;
    }

    private final void onClickNoop(View view) {
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                int initialState = FastPayActivity.INITIAL_STATE;
                return;
            }
            case 1: {
                int initialValue = NewMainActivity.initialValue;
                return;
            }
            case 2:
                return;
            // Any mode other than 0, 1 or 2, negatives included, lands here.
            default: {
                int unknownItem = ServiceMenuAdapter.UNKNOWN_ITEM;
                return;
            }
        }
    }
}
