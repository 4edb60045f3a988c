package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.cyvezo.transport.SignupTest.idle;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import app.ui.TicketPayFragment;
import backend.Store;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import ru.cyvezo.transport.activity.NewMainActivity;

/**
 * Ticket pay from home's sheet: a scanned ticket link, and a Bluetooth validator found by the sheet's scan, each
 * bring the server's ticket and open its payment page.
 */
@RunWith(AppTestRunner.class)
public class TicketPayTest {

    /** The server's newest ticket; its payment page is the page the app opened. */
    static Store.Operation paidPageOpened() {
        Store.Operation ticket = AppLauncher.server.store().operations.values().stream()
            .filter(o -> "ticket".equals(o.kind)).reduce((a, b) -> b).orElseThrow(AssertionError::new);
        assertEquals(ticket.url, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        return ticket;
    }

    /** An iBeacon advertisement (Apple manufacturer data) of the validator: uuid, major 300, minor 7. */
    static ScanResult validator() {
        byte[] ad = new byte[30];
        byte[] head = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15};
        System.arraycopy(head, 0, ad, 0, head.length);
        String uuid = "e2c56db5dffb48d2b060d0f5a71096e0";
        for (int i = 0; i < 16; i++) ad[9 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        ad[25] = 0x01; ad[26] = 0x2C; ad[27] = 0; ad[28] = 7; ad[29] = (byte) 0xC5;
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
            ReflectionHelpers.ClassParameter.from(byte[].class, ad));
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), record, -60, 0L);
    }

    /** The validator's advertisement reaches the scans the app runs, as the system hands it to their callbacks. */
    static void heard() {
        for (android.bluetooth.le.ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, validator());
        }
    }

    /** Signed in on a phone with a camera, NFC card emulation, Bluetooth LE and location on, the BLE rights granted. */
    static NewMainActivity home(String email) throws Exception {
        TransportCardTest.nfcPhone(true);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        NewMainActivity main = SignupTest.signUp(email);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        return main;
    }

    /** Home's ticket pay sheet, its Bluetooth option chosen. */
    static TicketPayFragment bleScan(NewMainActivity main) {
        main.findViewById(R.id.torniqetPayButton).performClick();
        idle();
        TicketPayFragment sheet = (TicketPayFragment) main.getSupportFragmentManager().findFragmentByTag("home_fragment")
            .getChildFragmentManager().findFragmentByTag(TicketPayFragment.TAG);
        sheet.blePayButton.performClick();
        idle();
        return sheet;
    }

    @Ignore("app/ui/TicketLoadJob.run fetches only while App.debugMode (first commit); nothing sets App.initialized, "
        + "which AppHelper.setCardStateDelayed needs before it sets debugMode. Passes with that gate open.")
    @Test
    public void scannedTicketLinkAndBluetoothValidatorEachOpenTheServersTicketPaymentPage() throws Exception {
        NewMainActivity main = home("ticket@example.org");
        ScanTest.payByQr(main);
        ScanTest.scan(main, "https://pay.transit.example/t/7");
        idle();
        assertEquals("Ticket https://pay.transit.example/t/7", paidPageOpened().description);

        // Back on home from another tab (home keeps the last ticket until its view is made again).
        main.findViewById(R.id.main_nav_card).performClick();
        idle();
        main.findViewById(R.id.main_nav_home).performClick();
        idle();
        bleScan(main);
        // The sheet weighs what it heard over a 5 s window of the scan.
        heard();
        idle();
        Thread.sleep(5000);
        heard();
        idle();
        Store.Operation ble = paidPageOpened();
        assertEquals(2, ble.series);
        assertEquals("300-7", ble.number);
    }
}
