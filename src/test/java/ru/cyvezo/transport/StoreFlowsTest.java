package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import app.main.SplashFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ru.cyvezo.transport.activity.NewMainActivity;

/** The splash's in-app update check (RuStore's, no Play services here) reports no update; the review prompt runs to its end. */
@RunWith(AppTestRunner.class)
public class StoreFlowsTest {

    @Test
    public void updateCheckAndReviewPrompt() throws Exception {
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

        // The app's own RuStore review manager asks the store's review service (the phone's stand-in).
        activity.showReviewPrompt();
        SignupTest.idle();
        assertEquals("the review flow ran to its end", 1, devices.StandInRuStore.finishedFlows.size());
    }
}
