package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;

import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.Store;
import devices.StandInMifareCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Card history: a top-up written to the card is listed in the operations, opens its detail, and is listed in the card's trips. */
@RunWith(AppTestRunner.class)
@Config(shadows = NfcCardTest.TagTechnology.class)
public class CardHistoryTest {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheCardsOperationsAndTrips() throws Exception {
        TransportCardTest.nfcPhone(true);
        NewMainActivity activity = TransportCardTest.openCardTab("history@example.org");
        StandInMifareCard card = NfcCardTest.seededCard();
        Shadows.shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        NfcCardTest.tap(activity, card);
        // A paid top-up of the card, written to it on the next tap.
        Store.Operation topUp = NfcCardTest.paidTopUp("history@example.org");
        NfcCardTest.tap(activity, card);
        assertEquals(200, topUp.status);

        // The drawer's history: the operation is listed and its detail opens.
        InfoSectionsTest.drawerItem(activity, R.id.menuHistoryText).performClick();
        SignupTest.idle();
        RecyclerView list = activity.findViewById(R.id.cards_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("50 ₽", text(list.getChildAt(0), R.id.transaction_amount));
        list.getChildAt(0).performClick();
        SignupTest.idle();
        assertEquals("Wallet top-up", TransportCardTest.text(activity, R.id.description_detail));
        assertEquals("5200000000019", TransportCardTest.text(activity, R.id.card_number));

        // The card's trips, from the card screen's trips item.
        activity.findViewById(R.id.main_nav_card).performClick();
        SignupTest.idle();
        NfcCardTest.tap(activity, card);
        Shadows.shadowOf(activity).clickMenuItem(R.id.sectors);
        SignupTest.idle();
        View trips = activity.findViewById(R.id.navigation_host_container);
        assertEquals("50 ₽", text(trips, R.id.trip_extra));
        assertEquals(true, text(trips, R.id.trip_title).endsWith("Wallet top-up"));
    }
}
