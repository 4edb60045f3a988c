package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import androidx.fragment.app.DialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import ru.cyvezo.transport.activity.NewMainActivity;

/** The drawer sheet from home: FAQ (list, an answer), about and support show the server's texts; the offer row opens its document; a turn of the phone keeps the screen and the drawer. */
@RunWith(AppTestRunner.class)
public class InfoSectionsTest {

    static View drawerItem(NewMainActivity a, int id) {
        Shadows.shadowOf(a).clickMenuItem(R.id.action_drawer);
        SignupTest.idle();
        DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DrawerBottomSheetDialogFragment");
        assertNotNull("drawer sheet", sheet);
        return sheet.getDialog().findViewById(id);
    }

    @Test
    public void drawerOpensFaqAboutAndSupport() throws Exception {
        NewMainActivity a = SignupTest.signUp("faq@example.org");
        drawerItem(a, R.id.questionMenuText).performClick();
        SignupTest.idle();
        View question = HomeJobsTest.withText(HomeJobsTest.screen(a), "I lost my card");
        assertNotNull("FAQ list", question);
        question.performClick();
        SignupTest.idle();
        WebView answer = ((View) question.getParent()).findViewById(R.id.webView);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(Shadows.shadowOf(answer).getLastLoadDataWithBaseURL().data.contains("Block it in the app and restore the balance to a new card."));

        drawerItem(a, R.id.aboutMenuText).performClick();
        SignupTest.idle();
        WebView about = a.findViewById(R.id.web_view);
        String shown = Shadows.shadowOf(about).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("The city's transport card operator"));

        drawerItem(a, R.id.supportMenuText).performClick();
        SignupTest.idle();
        assertNotNull("support phone", HomeJobsTest.withText(HomeJobsTest.screen(a), "+7 831 000-00-00"));

        drawerItem(a, R.id.offerMenuText).performClick();
        Intent offer = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://transit.example/52/offer.pdf", offer.getDataString());

        // The phone turned with the drawer open: the activity is made again, the screen and the drawer with it.
        a.recreate();
        SignupTest.idle();
        NewMainActivity turned = (NewMainActivity) App.currentActivityValue();
        DialogFragment sheet = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("DrawerBottomSheetDialogFragment");
        assertNotNull("drawer again", sheet.getDialog().findViewById(R.id.questionMenuText));
    }
}
