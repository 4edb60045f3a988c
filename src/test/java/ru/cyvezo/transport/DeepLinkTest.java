package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import app.ui.NewsDetailFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ru.cyvezo.transport.activity.NewMainActivity;

/** A signed-in user's cold start with a deep link, or a push's news id, opens that screen after the PIN. */
@RunWith(AppTestRunner.class)
public class DeepLinkTest {

    private static NewMainActivity coldStart(NewMainActivity running, Intent intent) {
        running.finish();
        app.analytics2.AppState.ctrlMagic = null;
        AppLauncher.launcherIntent(); // the device is online
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        SignupTest.idle();
        SignupTest.enterPin(activity, "1984");
        SignupTest.idle();
        return activity;
    }

    private static String newsShown(NewMainActivity activity) {
        NewsDetailFragment news = (NewsDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("news_fragment");
        return news.titleView.getText().toString();
    }

    @Test
    public void linksOpenTheirScreensFromAColdStart() throws Exception {
        NewMainActivity activity = SignupTest.signUp("links@example.org");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("transitgo://news/2")).setPackage(activity.getPackageName());
        // The manifest sends the app's scheme to the main activity.
        assertEquals(NewMainActivity.class.getName(),
                activity.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        activity = coldStart(activity, view.setClassName(activity, NewMainActivity.class.getName()));
        assertEquals("Route 40 detour", newsShown(activity));

        activity = coldStart(activity, new Intent(activity, NewMainActivity.class).putExtra("nid", 3));
        assertEquals("Card office hours", newsShown(activity));
    }
}
