package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.nfc.NfcAdapter;
import androidx.test.platform.app.InstrumentationRegistry;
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

    @Test
    public void standInCardTappedIsReadAndWritten() throws Exception {
        TransportCardTest.nfcPhone(true);
        NewMainActivity activity = TransportCardTest.openCardTab("nfc@example.org");
        // The seeded card 5200000000019: chip uid 04A1B2C3, key B of sector 1 a0a1a2a3a4a5.
        StandInMifareCard card = new StandInMifareCard(new byte[] {4, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3})
            .sector(1, new byte[] {(byte) 0xA0, (byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4, (byte) 0xA5}, Base64.getDecoder().decode("AAECAwQFBgcICQoLDA0ODw=="))
            .sector(2, new byte[] {(byte) 0xB0, (byte) 0xB1, (byte) 0xB2, (byte) 0xB3, (byte) 0xB4, (byte) 0xB5}, new byte[0]);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(activity);
        Shadows.shadowOf(nfc).setEnabled(true);
        System.out.println("DBG map=" + App.mapEnabled + " fd=" + activity.getForegroundDispatchEnabledFlag() + " reader=" + Shadows.shadowOf(nfc).isInReaderMode());
        tap(activity, card);
        SignupTest.idle();
        SignupTest.idle();
        System.out.print(ScreenTools.tree(activity.getWindow().getDecorView()));
        assertEquals("Wallet: 150.00", TransportCardTest.text(activity, R.id.card_check_description));
    }
}
