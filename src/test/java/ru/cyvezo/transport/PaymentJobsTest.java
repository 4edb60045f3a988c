package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import backend.Store;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Job 10: saved pay methods and linked devices, each removed by a swipe and its confirmation. */
@RunWith(AppTestRunner.class)
public class PaymentJobsTest {

    /** A finger swipe across row [position] of [list], to the left or right. */
    static void swipe(RecyclerView list, int position, boolean left) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f, x0 = list.getWidth() / 2f, x1 = left ? 1 : list.getWidth() - 1;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y, 0));
        SignupTest.idle();
    }

    static void confirm(int buttonId) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(buttonId).performClick();
        SignupTest.idle();
    }

    @Test
    public void payMethodAndDeviceAreRemoved() throws Exception {
        NewMainActivity a = SignupTest.signUp("cards@example.org");
        Store.Account account = AppLauncher.server.store().accountByEmail("cards@example.org");
        Store.PayMethod pm = new Store.PayMethod();
        pm.id = "pm7"; pm.type = 0; pm.name = "220000******1234"; pm.expdate = Store.inYears(2);
        account.payMethods.add(pm);
        Store.Device phone = new Store.Device();
        phone.id = 77; phone.deviceId = "other"; phone.vendor = "Acme"; phone.model = "Phone 2"; phone.platform = 2; phone.version = "14"; phone.access = Store.now();
        account.devices.add(phone);

        a.navigation.setSelectedItemId(R.id.main_nav_more);
        SignupTest.idle();
        a.findViewById(R.id.paymethods_button).performClick();
        SignupTest.idle();
        swipe(a.findViewById(R.id.recycler_view), 0, true);
        confirm(R.id.dialog_negative_button);
        assertTrue(account.payMethods.isEmpty());

        a.navigation.setSelectedItemId(R.id.main_nav_more);
        SignupTest.idle();
        a.findViewById(R.id.devices_button).performClick();
        SignupTest.idle();
        swipe(a.findViewById(R.id.ticket_list), 1, true);
        confirm(R.id.dialog_negative_button);
        assertEquals(1, account.devices.size());
        assertTrue(account.devices.stream().noneMatch(d -> d.id == 77));
    }
}
