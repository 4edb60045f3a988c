package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.cyvezo.transport.SignupTest.idle;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import app.ui.TicketPayFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import ru.cyvezo.transport.activity.NewMainActivity;

/** The ticket pay sheet's Bluetooth receiver: Bluetooth turned on while the sheet shows it off starts the validator scan. */
@RunWith(AppTestRunner.class)
public class TicketPayBluetoothTest {

    @Test
    public void bluetoothTurnedOnWhileTheSheetWaitsStartsTheValidatorScan() throws Exception {
        NewMainActivity main = TicketPayTest.home("bt@example.org");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        TicketPayFragment sheet = TicketPayTest.bleScan(main);
        assertEquals(main.getString(R.string.ticket_bluetooth_off), sheet.nfcStateDescription.getText().toString());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
    }
}
