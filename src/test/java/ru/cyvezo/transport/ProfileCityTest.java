package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static ru.cyvezo.transport.ProfileSteps.click;

import org.junit.Test;
import org.junit.runner.RunWith;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Job 20: another city picked in the profile's location screen reloads home with that city's news (home's newest news). */
@RunWith(AppTestRunner.class)
public class ProfileCityTest {

    @Test
    public void cityChangeReloadsTheHomeContent() throws Exception {
        NewMainActivity activity = SignupTest.signUp("city@example.org");
        assertEquals("[Route 40 detour, New fares]", titles(activity));
        click(activity, R.id.main_nav_more);
        ProfileSteps.pickLocation(activity, R.id.city_selector, R.id.list, "Dzerzhinsk");
        click(activity, R.id.main_nav_home);
        assertEquals("[Card office hours, New fares]", titles(activity));
    }

    static String titles(NewMainActivity activity) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (ru.cyvezo.transport.api.models.news.NewsInfo n : activity.getNewsViewModel().latestNews.getValue()) titles.add(n.getTitle());
        return titles.toString();
    }
}
