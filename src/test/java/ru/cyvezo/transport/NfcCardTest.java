package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.nfc.NfcAdapter;
import androidx.test.platform.app.InstrumentationRegistry;
import backend.Store;
import devices.StandInMifareCard;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Transport card by NFC: a stand-in card tapped is read, and a paid top-up waiting for it is written. */
@RunWith(AppTestRunner.class)
@Config(shadows = NfcCardTest.TagTechnology.class)
public class NfcCardTest {

    /** Robolectric's stand-in tag technology only flips a flag; the real one connects through the tag, as the card needs. */
    @Implements(className = "android.nfc.tech.BasicTagTechnology")
    public static class TagTechnology { }

    /** The card laid on the phone: Android hands the tag to the activity's foreground dispatch as a new intent. */
    static void tap(NewMainActivity activity, StandInMifareCard card) {
        Intent dispatch = Shadows.shadowOf(Shadows.shadowOf(NfcAdapter.getDefaultAdapter(activity)).getIntent()).getSavedIntent();
        Intent intent = new Intent(dispatch).setAction(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.tag());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent);
        SignupTest.idle();
    }

    /** The seeded card 5200000000019: chip uid 04A1B2C3, key B of sector 1 a0a1a2a3a4a5. */
    static StandInMifareCard seededCard() {
        return new StandInMifareCard(new byte[] {4, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3})
            .sector(1, new byte[] {(byte) 0xA0, (byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4, (byte) 0xA5}, Base64.getDecoder().decode("AAECAwQFBgcICQoLDA0ODw=="))
            .sector(2, new byte[] {(byte) 0xB0, (byte) 0xB1, (byte) 0xB2, (byte) 0xB3, (byte) 0xB4, (byte) 0xB5}, new byte[0]);
    }

    /** A wallet top-up of the seeded card read by NFC (mode 2), paid: it waits to be written to the card. */
    static Store.Operation paidTopUp(String email) {
        Store.Operation topUp = new Store.Operation();
        topUp.id = AppLauncher.server.store().nextOperationId++;
        topUp.account = AppLauncher.server.store().accountByEmail(email).id;
        topUp.kind = "topup"; topUp.number = "5200000000019"; topUp.sector = 1; topUp.mode = 2; topUp.type = 1;
        topUp.amount = 5000; topUp.description = "Wallet top-up"; topUp.created = Store.now(); topUp.timeout = 900;
        AppLauncher.server.store().operations.put(topUp.id, topUp);
        AppLauncher.server.markPaid(topUp.id);
        return topUp;
    }

    @Test
    public void standInCardTappedIsReadAndWritten() throws Exception {
        TransportCardTest.nfcPhone(true);
        NewMainActivity activity = TransportCardTest.openCardTab("nfc@example.org");
        StandInMifareCard card = seededCard();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(activity);
        Shadows.shadowOf(nfc).setEnabled(true);
        tap(activity, card);
        assertEquals("Wallet: 150.00", TransportCardTest.text(activity, R.id.card_check_description));

        Store.Operation topUp = paidTopUp("nfc@example.org");
        assertEquals(1, topUp.status);

        tap(activity, card);
        assertEquals(200, topUp.status);
        assertEquals("balance written to the card", 20000, java.nio.ByteBuffer.wrap(card.blocks[5]).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals("Wallet: 200.00", TransportCardTest.text(activity, R.id.card_check_description));
    }
}
