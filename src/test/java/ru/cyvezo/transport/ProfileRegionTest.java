package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static ru.cyvezo.transport.HomeJobsTest.withText;
import static ru.cyvezo.transport.ProfileSteps.click;

import android.widget.CheckBox;
import org.junit.Test;
import org.junit.runner.RunWith;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Job 20: another region picked in the profile's location screen; the app registers there and home shows that region's news and banner. */
@RunWith(AppTestRunner.class)
public class ProfileRegionTest {

    @Test
    public void regionChangeReloadsTheHomeContent() throws Exception {
        NewMainActivity activity = SignupTest.signUp("region@example.org");
        click(activity, R.id.main_nav_more);
        ProfileSteps.pickLocation(activity, R.id.region_selector, R.id.recyclerView, "Vladimir");
        // Vladimir's region group holds no account of this phone yet: its sign-up (e-mail, code, name).
        ProfileSteps.type(activity, R.id.editEmail, "region@example.org");
        ((CheckBox) activity.findViewById(R.id.checkOffer)).setChecked(true);
        click(activity, R.id.nextButton);
        SignupTest.enterCode(activity, AppLauncher.server.store().pendingSignups.get("region@example.org").code);
        click(activity, R.id.btn_complete_profile);
        assertEquals("[Welcome]", ProfileCityTest.titles(activity));
        assertNotNull(withText(HomeJobsTest.screen(activity), "Vladimir routes"));
        assertEquals(33, AppLauncher.server.store().accountByEmail("region@example.org", 2).region);
    }
}
