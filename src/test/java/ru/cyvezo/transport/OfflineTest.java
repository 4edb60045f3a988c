package ru.cyvezo.transport;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.ConnectivityManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import ru.cyvezo.transport.activity.NewMainActivity;

/** A second start with no network shows what the first one cached. */
@RunWith(AppTestRunner.class)
public class OfflineTest {

    /** A new start of the app with the network down: no internet on the active network, the server gone. */
    static NewMainActivity startOffline() {
        Intent intent = AppLauncher.launcherIntent();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        AppLauncher.server.stop();
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        SignupTest.idle();
        SignupTest.enterPin(activity, "1984");
        // The splash loads what is cached, then offers to go on without the network.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        SignupTest.idle();
        return activity;
    }

    @Test
    public void secondStartOfflineShowsCachedNews() throws Exception {
        NewMainActivity first = SignupTest.signUp("offline@example.org");
        assertNotNull("online", HomeJobsTest.withText(first.findViewById(R.id.newsScroller), "New fares"));
        first.finish();
        app.analytics2.AppState.ctrlMagic = null;
        NewMainActivity again = startOffline();
        assertNotNull("cached pinned news", HomeJobsTest.withText(again.findViewById(R.id.newsScroller), "New fares"));
    }
}
