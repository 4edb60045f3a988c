package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import app.ui.NewsDetailFragment;
import backend.Store;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ru.cyvezo.transport.activity.NewMainActivity;

/** A signed-in user's cold start with a deep link, or a push's news or operation, opens that screen after the PIN. */
@RunWith(AppTestRunner.class)
public class DeepLinkTest {

    /** Each host the app routes, with the screen it opens for this user (signup: already signed up; history and
     *  payment return: no purchase under way, so the card screen; a paid ticket: home). */
    static final String[][] HOSTS = {
        {"signup", "home_fragment"}, {"main", "home_fragment"}, {"services", "services_fragment"},
        {"balance", "transport_card_fragment"}, {"profile", "profile_fragment"}, {"maps", "openmap_fragment"},
        {"news", "news_list_fragment"}, {"faq/1", "faq_fragment"}, {"about", "about_fragment"},
        {"support", "support_fragment"}, {"feedback", "feedback_fragment"}, {"history", "transport_card_fragment"},
        {"virtual/list", "transport_card_fragment"}, {"payment/complete", "transport_card_fragment"},
        {"payment/complete/ticket?id=5", "home_fragment"},
    };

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

    private static Intent link(NewMainActivity activity, String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("transitgo://" + path)).setClassName(activity, NewMainActivity.class.getName());
    }

    @Test
    public void linksOpenTheirScreensFromAColdStart() throws Exception {
        VirtualCardTest.onlineHcePhone(); // an NFC phone that can hold virtual cards
        TransportCardTest.nfcPhone(true);
        NewMainActivity activity = SignupTest.signUp("links@example.org");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("transitgo://news/2")).setPackage(activity.getPackageName());
        // The manifest sends the app's scheme to the main activity.
        assertEquals(NewMainActivity.class.getName(),
                activity.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        activity = coldStart(activity, link(activity, "news/2"));
        assertEquals("Route 40 detour", newsShown(activity));

        activity = coldStart(activity, new Intent(activity, NewMainActivity.class).putExtra("nid", 3));
        assertEquals("Card office hours", newsShown(activity));

        for (String[] host : HOSTS) {
            activity = coldStart(activity, link(activity, host[0]));
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
            assertEquals(host[0], host[1], shown.getTag());
        }

        // The first virtual card's issue: home opens its first-issue sheet with the region's card profiles.
        activity = coldStart(activity, link(activity, "virtual/issue"));
        app.ui.VirtualCardFirstBannerSheet sheet = null;
        for (int i = 0; i < 15 && sheet == null; i++) { // the profiles load first (a loaded machine may take longer)
            if (i > 0) SignupTest.idle();
            app.ui.HomeFragment home = (app.ui.HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home_fragment");
            sheet = home == null ? null : (app.ui.VirtualCardFirstBannerSheet) home.getChildFragmentManager()
                .findFragmentByTag(app.ui.VirtualCardFirstBannerSheet.TAG);
        }
        assertEquals(java.util.Arrays.asList("Standard", "Student"),
            sheet.virtualCardAdapter.getVisibleItems().stream().map(p -> p.getName()).collect(java.util.stream.Collectors.toList()));

        // An operation push (as MyRuStoreMessagingService builds it): its notice opens the operation.
        Store.Operation topUp = NfcCardTest.paidTopUp("links@example.org");
        activity = coldStart(activity, new Intent(activity, NewMainActivity.class).putExtra("oid", (int) topUp.id).putExtra("number", topUp.number));
        activity.findViewById(R.id.operationMessage).performClick();
        SignupTest.idle();
        assertEquals("Wallet top-up", TransportCardTest.text(activity, R.id.description_detail));
    }
}
