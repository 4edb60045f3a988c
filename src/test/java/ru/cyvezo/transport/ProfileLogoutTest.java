package ru.cyvezo.transport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.cyvezo.transport.HomeJobsTest.withText;
import static ru.cyvezo.transport.ProfileSteps.click;

import app.analytics2.AppUtils;
import app.analytics2.SecureSettings;
import app.pushclient.PushClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Job 20: log out from the settings drops the session and the account, back to the signed-out home. */
@RunWith(AppTestRunner.class)
public class ProfileLogoutTest {

    @Test
    public void logoutDropsTheSessionAndTheAccount() throws Exception {
        NewMainActivity activity = SignupTest.signUp("out@example.org");
        assertNotNull(withText(activity.getWindow().getDecorView(), "Anna Petrova"));
        assertFalse("signed up, the phone takes the region's news pushes", PushClient.getInstance().topics().isEmpty());
        click(activity, R.id.main_nav_more);
        click(activity, R.id.logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
        SignupTest.idle();
        assertNull(AppUtils.getSessionToken());
        assertFalse(SecureSettings.INSTANCE.refreshRegionId());
        assertNull("the app's registration left the server", AppLauncher.server.store().accountByEmail("out@example.org").publicKey);
        assertNull(withText(activity.getWindow().getDecorView(), "Anna Petrova"));
        assertTrue("logged out, the news topic is left", PushClient.getInstance().topics().isEmpty());
    }
}
