package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.cyvezo.transport.SignupTest.idle;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import app.ui.TicketPayFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Home's ticket pay sheet: its Bluetooth receiver starts the validator scan once Bluetooth is turned on. */
@RunWith(AppTestRunner.class)
public class TicketPayTest {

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

    @Test
    public void bluetoothTurnedOnWhileTheSheetWaitsStartsTheValidatorScan() throws Exception {
        NewMainActivity main = home("bt@example.org");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        TicketPayFragment sheet = bleScan(main);
        assertEquals(main.getString(R.string.ticket_bluetooth_off), sheet.nfcStateDescription.getText().toString());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
    }
}
