package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import ru.cyvezo.transport.activity.NewMainActivity;

/** The services tab from sign-up: the server's services; one opens its web page. */
@RunWith(AppTestRunner.class)
public class ServicesTest {

    @Test
    public void servicesListOpensAServicePage() throws Exception {
        NewMainActivity activity = SignupTest.signUp("services@example.org");
        activity.findViewById(R.id.main_nav_services).performClick();
        SignupTest.idle();
        View grid = activity.findViewById(R.id.services_grid);
        assertNotNull("Lost and found", HomeJobsTest.withText(grid, "Lost and found"));
        ((View) HomeJobsTest.withText(grid, "Routes").getParent()).performClick();
        SignupTest.idle();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://transit.example/52/routes", Shadows.shadowOf(web).getLastLoadedUrl());
    }
}
