package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.Store;
import org.junit.Test;
import org.junit.runner.RunWith;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Job 11: a favourite card added from the card screen, renamed, moved and removed; the server holds each change. */
@RunWith(AppTestRunner.class)
public class FavoriteCardsTest {

    /** A finger on row 0's drag handle, moved down past row 1. */
    static void dragFirstRowDown(RecyclerView list) {
        View row = list.findViewHolderForAdapterPosition(0).itemView, handle = row.findViewById(R.id.cardSearchToggleButton);
        float x = list.getWidth() / 2f, y0 = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0);
        list.dispatchTouchEvent(down);
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + row.getHeight() * 1.5f * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y0 + row.getHeight() * 1.5f, 0));
        SignupTest.idle();
    }

    @Test
    public void favouriteIsAddedRenamedMovedAndRemoved() throws Exception {
        TransportCardTest.nfcPhone(false);
        NewMainActivity a = TransportCardTest.openCardTab("fav@example.org");
        Store.Account account = AppLauncher.server.store().accountByEmail("fav@example.org");
        Store.Favorite other = new Store.Favorite();
        other.number = "5200000000027";
        account.favorites.add(other);
        ((TextView) a.findViewById(R.id.fragment_card_number_edit_text)).setText("5200000000019");
        a.findViewById(R.id.fragment_card_number_type_info_button).performClick();
        SignupTest.idle();
        a.findViewById(R.id.star).performClick();
        SignupTest.idle();
        assertEquals("5200000000019", account.favorites.get(1).number);

        a.navigation.setSelectedItemId(R.id.main_nav_more);
        SignupTest.idle();
        a.findViewById(R.id.favorites_button).performClick();
        SignupTest.idle();
        RecyclerView list = a.findViewById(R.id.card_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        // Rename: a swipe to the left opens the card's sheet.
        PaymentJobsTest.swipe(list, 1, true);
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.cardNameEditText)).setText("Daughter");
        sheet.findViewById(R.id.button_code_accept).performClick();
        SignupTest.idle();
        assertEquals("Daughter", account.favorites.get(1).name);

        dragFirstRowDown(list);
        assertEquals("5200000000019", account.favorites.get(0).number);

        // A tap on a row asks whether to remove it.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cardSearchBackground).performClick();
        SignupTest.idle();
        PaymentJobsTest.confirm(R.id.dialog_negative_button);
        assertEquals(1, account.favorites.size());
        assertEquals("5200000000019", account.favorites.get(0).number);
        assertTrue(list.getAdapter().getItemCount() == 1);
    }
}
