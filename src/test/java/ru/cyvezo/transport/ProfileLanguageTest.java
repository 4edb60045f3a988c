package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static ru.cyvezo.transport.ProfileSteps.*;

import android.view.View;
import app.analytics2.AppUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Job 20: Russian picked in the settings' language sheet relaunches the main screen in Russian, signed in anew. */
@RunWith(AppTestRunner.class)
public class ProfileLanguageTest {

    static String profileTab(NewMainActivity a) {
        return a.navigation.getMenu().findItem(R.id.main_nav_more).getTitle().toString();
    }

    @Test
    public void russianPickedInSettingsChangesTheTexts() throws Exception {
        NewMainActivity activity = SignupTest.signUp("lang@example.org");
        String session = AppUtils.getSessionToken();
        click(activity, R.id.main_nav_more);
        assertEquals("Profile", profileTab(activity));
        click(activity, R.id.language_button);
        View row = HomeJobsTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Русский");
        ((View) row.getParent()).performClick();
        SignupTest.idle();

        NewMainActivity again = Robolectric.buildActivity(NewMainActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        SignupTest.idle();
        assertEquals("Профиль", profileTab(again));
        // The login carries the language, so the switch drops the session and the relaunch logs in again.
        assertNotEquals(session, AppUtils.getSessionToken());
    }
}
