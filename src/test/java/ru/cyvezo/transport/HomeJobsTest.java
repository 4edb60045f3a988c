package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Home from sign-up: the server's banner and pinned news; a news item opens, and stays through a turn of the phone. */
@RunWith(AppTestRunner.class)
public class HomeJobsTest {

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

        // The phone turned on the news: the activity is made again, with the news screen and home under it.
        activity.recreate();
        SignupTest.idle();
        NewMainActivity turned = (NewMainActivity) App.currentActivityValue();
        assertNotNull("news screen again", turned.findViewById(R.id.news_title));
    }
}
