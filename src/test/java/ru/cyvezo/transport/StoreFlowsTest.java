package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import app.main.SplashFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ru.cyvezo.transport.activity.NewMainActivity;

/** The splash's in-app update check (RuStore's, no Play services here) reports no update; the card tab's rate dialog runs the review flow once. */
@RunWith(AppTestRunner.class)
public class StoreFlowsTest {

    @Test
    public void updateCheckAndReviewPrompt() throws Exception {
        TransportCardTest.nfcPhone(true);
        NewMainActivity activity = SignupTest.signUp("stores@example.org");
        activity.finish();
        app.analytics2.AppState.ctrlMagic = null;
        activity = Robolectric.buildActivity(NewMainActivity.class, AppLauncher.launcherIntent()).setup().get();
        SplashFragment splash = activity.getSplashFragment();
        SignupTest.idle();
        assertNotNull("RuStore's update manager was asked", splash.getAppUpdateManagerRustore());
        assertTrue("the update phase is over", splash.getUpdateFallbackDone());
        assertEquals("no update on offer", 0, splash.getAvailableVersionCode());
        SignupTest.enterPin(activity, "1984");
        SignupTest.idle();
        assertEquals("Anna Petrova", ((TextView) activity.findViewById(R.id.userName)).getText().toString());

        // The transport-card tab asks once to rate the app; its button runs the app's own RuStore review manager
        // over the store's review service (the phone's stand-in).
        org.robolectric.Shadows.shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        activity.findViewById(R.id.main_nav_card).performClick();
        SignupTest.idle();
        android.app.Dialog rate = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("the rate dialog shows", rate != null && rate.isShowing());
        TextView button = rate.findViewById(R.id.dialog_positive_button);
        assertEquals(activity.getString(R.string.review_dialog_button), button.getText().toString());
        button.performClick();
        SignupTest.idle();
        assertFalse(rate.isShowing());
        assertEquals("the review flow ran to its end", 1, devices.StandInRuStore.finishedFlows.size());

        activity.findViewById(R.id.main_nav_home).performClick();
        SignupTest.idle();
        activity.findViewById(R.id.main_nav_card).performClick();
        SignupTest.idle();
        assertTrue("not asked again", org.robolectric.shadows.ShadowDialog.getLatestDialog() == rate);
    }
}
