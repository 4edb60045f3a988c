package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Home jobs from sign-up: news, services, FAQ/about/support, feedback. */
@RunWith(AppTestRunner.class)
public class HomeJobsTest {

    /** The device is online (to go once AppLauncher sets it). */
    @Before
    public void online() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = context.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The first view under root showing exactly this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static View screen(NewMainActivity a) { return a.findViewById(R.id.content_fragment_container); }

    @Test
    public void homeShowsNewsAndBannersAndANewsOpens() throws Exception {
        NewMainActivity activity = SignupTest.signUp("news@example.org");
        assertNotNull("banner", withText(screen(activity), "Virtual card"));
        View pinned = withText(activity.findViewById(R.id.newsScroller), "New fares");
        assertNotNull("pinned news", pinned);
        ((View) pinned.getParent()).findViewById(R.id.card).performClick();
        SignupTest.idle();
        assertEquals("New fares", ((TextView) activity.findViewById(R.id.news_title)).getText().toString());
        WebView web = activity.findViewById(R.id.web_view);
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Fares change on 1 April."));
    }

    @Test
    public void servicesListOpensAServicePage() throws Exception {
        NewMainActivity activity = SignupTest.signUp("services@example.org");
        activity.findViewById(R.id.main_nav_services).performClick();
        SignupTest.idle();
        View grid = activity.findViewById(R.id.services_grid);
        assertNotNull("Lost and found", withText(grid, "Lost and found"));
        ((View) withText(grid, "Routes").getParent()).performClick();
        SignupTest.idle();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://transit.example/52/routes", Shadows.shadowOf(web).getLastLoadedUrl());
    }
}
