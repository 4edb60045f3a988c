package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import app.analytics2.AppUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Transport card: by number, by an NFC read, and its history. */
@RunWith(AppTestRunner.class)
public class TransportCardTest {

    /** The phone has an NFC reader or not (the app caches what it found). */
    static void nfcPhone(boolean present) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, present);
        AppUtils.nfcReaderCache = null;
        AppUtils.nfcStateCache = null;
    }

    static NewMainActivity openCardTab(String email) throws Exception {
        NewMainActivity activity = SignupTest.signUp(email);
        activity.findViewById(R.id.main_nav_card).performClick();
        SignupTest.idle();
        return activity;
    }

    static String text(NewMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cardNumberTypedInShowsTheServersBalance() throws Exception {
        nfcPhone(false);
        NewMainActivity activity = openCardTab("number@example.org");
        TextView number = activity.findViewById(R.id.fragment_card_number_edit_text);
        number.setText("520000000001");
        activity.findViewById(R.id.fragment_card_number_type_info_button).performClick();
        SignupTest.idle();
        assertTrue("length check", text(activity, R.id.textinput_error).length() > 0);

        number.setText("5200000000019");
        activity.findViewById(R.id.fragment_card_number_type_info_button).performClick();
        SignupTest.idle();
        assertEquals("Wallet: 150.00", text(activity, R.id.card_check_description));
        assertEquals("5200000000019", text(activity, R.id.card_hashcode));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.star).getVisibility());
    }
}
