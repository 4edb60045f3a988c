package ru.cyvezo.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import ru.cyvezo.transport.virtualcard.HCEService;
import ru.cyvezo.transport.workmanager.VirtualCardStatusWorkManager;

/** Card emulation of an issued virtual card: a terminal stand-in sends a payment's APDUs to the HCE service. */
@RunWith(AppTestRunner.class)
public class VirtualCardHceTest {

    /** A terminal pays with the issued card: SELECT, GET CHALLENGE, MUTUAL AUTHENTICATE (cryptograms under the
     *  card's key), then the image, IDF and value record come back with 9000; once the server blocks the card, the
     *  next status check stores it and the terminal is refused (6A82). */
    @Test
    public void terminalPaymentAnsweredAndBlockedRefused() throws Exception {
        VirtualCardTest.onlineHcePhone();
        devices.StandInKeyStore.install();
        app.ui.HomeFragment home = VirtualCardIssueTest.issueFromHome(SignupTest.signUp("hce@example.org"));
        backend.Store.Card card = AppLauncher.server.store().card(AppLauncher.server.store().accountByEmail("hce@example.org").cards.get(0));
        ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker worker = home.getVirtualCardViewModel().getCityExport().getVirtualCipurseCardWorker();
        for (int i = 0; i < 50 && !worker.cardFullDataPresent(card.vid); i++) SignupTest.idle();
        assertTrue("card data stored", worker.cardFullDataPresent(card.vid));

        HCEService service = Robolectric.buildService(HCEService.class).create().get();
        byte[] mf = ok(service.processCommandApdu(hex("00A4040007A0000005070100"), null));
        byte[] uid = java.util.Arrays.copyOfRange(mf, 13, 23);
        assertArrayEquals(backend.Crypto.unhex(card.uid), java.util.Arrays.copyOf(uid, 7));
        byte[] pR = ok(service.processCommandApdu(hex("0084000016"), null));
        byte[] key = backend.Crypto.processingKey(backend.Crypto.unb64(card.key));
        byte[] tR = new byte[22];
        new java.util.Random(7).nextBytes(tR);
        byte[] auth = java.nio.ByteBuffer.allocate(59).put(hex("0082000036")).put(tR).put(aes(key, mix(uid, pR, true))).array();
        assertArrayEquals(aes(key, mix(uid, tR, false)), ok(service.processCommandApdu(auth, null)));
        ok(service.processCommandApdu(hex("00A40000025F01"), null));
        byte[] image = backend.StandInServer.virtualImage(card);
        for (int r = 1; r <= 3; r++) assertArrayEquals(java.util.Arrays.copyOfRange(image, 16 * r - 16, 16 * r), ok(service.processCommandApdu(hex("00B2" + "0" + r + "0400"), null)));
        ok(service.processCommandApdu(hex("00A40000025F02"), null));
        assertEquals(card.number, new String(ok(service.processCommandApdu(hex("00B0000000"), null)), "UTF-8"));

        card.status = 3;
        OneTimeWorkRequest status = new OneTimeWorkRequest.Builder(VirtualCardStatusWorkManager.class)
            .setInputData(new Data.Builder().putStringArray("cards", new String[] {card.vid}).build()).build();
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(status);
        VirtualCardTest.await(WorkManager.getInstance(RuntimeEnvironment.getApplication()), status);
        assertEquals(3, worker.getCardLastStatus(card.vid));
        HCEService again = Robolectric.buildService(HCEService.class).create().get();
        assertArrayEquals(hex("6A82"), again.processCommandApdu(hex("00A4040007A0000005070100"), null));
    }

    /** The data of an answer ending in 9000. */
    static byte[] ok(byte[] answer) {
        assertArrayEquals(hex("9000"), java.util.Arrays.copyOfRange(answer, answer.length - 2, answer.length));
        return java.util.Arrays.copyOf(answer, answer.length - 2);
    }

    static byte[] hex(String h) {
        return backend.Crypto.unhex(h);
    }

    /** The terminal's CIPURSE cryptogram input: the random's byte pairs interleaved with the UID's bytes
     *  (the card's random reversed with the UID in order for the terminal's cryptogram, else in order with the UID reversed). */
    static byte[] mix(byte[] uid, byte[] random, boolean terminal) {
        byte[] d = new byte[32];
        for (int k = 0; k < 10; k++) {
            d[3 * k] = terminal ? random[21 - 2 * k] : random[2 * k];
            d[3 * k + 1] = terminal ? random[20 - 2 * k] : random[2 * k + 1];
            d[3 * k + 2] = terminal ? uid[k] : uid[9 - k];
        }
        d[30] = terminal ? random[1] : random[20];
        d[31] = terminal ? random[0] : random[21];
        return d;
    }

    static byte[] aes(byte[] key, byte[] data) throws Exception {
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/NoPadding");
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(new byte[16]));
        return c.doFinal(data);
    }
}
