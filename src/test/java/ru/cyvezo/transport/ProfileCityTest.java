package ru.cyvezo.transport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static ru.cyvezo.transport.HomeJobsTest.screen;
import static ru.cyvezo.transport.HomeJobsTest.withText;
import static ru.cyvezo.transport.ProfileSteps.click;

import android.app.Dialog;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Job 20: another city picked in the profile's location screen reloads home with that city's news. */
@RunWith(AppTestRunner.class)
public class ProfileCityTest {

    @Test
    public void cityChangeReloadsTheHomeContent() throws Exception {
        NewMainActivity activity = SignupTest.signUp("city@example.org");
        assertNotNull(withText(screen(activity), "Route 40 detour"));
        assertNull(withText(screen(activity), "Card office hours"));
        click(activity, R.id.main_nav_more);
        click(activity, R.id.location_button);
        click(activity, R.id.city_selector);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((RecyclerView) sheet.findViewById(R.id.list)).scrollToPosition(1);
        SignupTest.idle();
        View row = withText(sheet.getWindow().getDecorView(), "Dzerzhinsk");
        ((View) row.getParent()).performClick();
        SignupTest.idle();
        click(activity, R.id.button_save);
        click(activity, R.id.main_nav_home);
        assertNotNull(withText(screen(activity), "Card office hours"));
        assertNull(withText(screen(activity), "Route 40 detour"));
    }
}
