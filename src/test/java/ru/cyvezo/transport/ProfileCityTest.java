package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static ru.cyvezo.transport.HomeJobsTest.withText;
import static ru.cyvezo.transport.ProfileSteps.click;

import android.app.Dialog;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Job 20: another city picked in the profile's location screen reloads home with that city's news (home's newest news). */
@RunWith(AppTestRunner.class)
public class ProfileCityTest {

    @Test
    public void cityChangeReloadsTheHomeContent() throws Exception {
        NewMainActivity activity = SignupTest.signUp("city@example.org");
        assertEquals("[Route 40 detour, New fares]", titles(activity));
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
        assertEquals("[Card office hours, New fares]", titles(activity));
    }

    static String titles(NewMainActivity activity) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (ru.cyvezo.transport.api.models.news.NewsInfo n : activity.getNewsViewModel().latestNews.getValue()) titles.add(n.getTitle());
        return titles.toString();
    }
}
