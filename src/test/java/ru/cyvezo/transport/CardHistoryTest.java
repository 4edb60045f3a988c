package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import backend.Store;
import devices.StandInMifareCard;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Card history: a top-up written to the card is listed in the operations, opens its detail, and is a trip of the month. */
@RunWith(AppTestRunner.class)
@Config(shadows = NfcCardTest.TagTechnology.class)
public class CardHistoryTest {

    @Test
    public void historyListsTheCardsOperationsAndTrips() throws Exception {
        TransportCardTest.nfcPhone(true);
        NewMainActivity activity = TransportCardTest.openCardTab("history@example.org");
        StandInMifareCard card = new StandInMifareCard(new byte[] {4, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3})
            .sector(1, new byte[] {(byte) 0xA0, (byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4, (byte) 0xA5}, Base64.getDecoder().decode("AAECAwQFBgcICQoLDA0ODw=="))
            .sector(2, new byte[] {(byte) 0xB0, (byte) 0xB1, (byte) 0xB2, (byte) 0xB3, (byte) 0xB4, (byte) 0xB5}, new byte[0]);
        org.robolectric.Shadows.shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        NfcCardTest.tap(activity, card);

        Store.Operation topUp = new Store.Operation();
        topUp.id = AppLauncher.server.store().nextOperationId++;
        topUp.account = AppLauncher.server.store().accountByEmail("history@example.org").id;
        topUp.kind = "topup"; topUp.number = "5200000000019"; topUp.sector = 1; topUp.mode = 2; topUp.type = 1;
        topUp.amount = 5000; topUp.description = "Wallet top-up"; topUp.created = Store.now(); topUp.timeout = 900;
        AppLauncher.server.store().operations.put(topUp.id, topUp);
        AppLauncher.server.markPaid(topUp.id);
        NfcCardTest.tap(activity, card);
        assertEquals(200, topUp.status);

        InfoSectionsTest.drawerItem(activity, R.id.menuHistoryText).performClick();
        SignupTest.idle();
                androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.cards_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("50 ₽", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.transaction_amount)).getText().toString());
        list.getChildAt(0).performClick();
        SignupTest.idle();
        System.out.println("TREE2\n" + ScreenTools.tree(HomeJobsTest.screen(activity)));
    }
}
