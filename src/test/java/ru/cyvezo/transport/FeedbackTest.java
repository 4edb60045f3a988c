package ru.cyvezo.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import backend.Store;
import com.google.android.material.textfield.TextInputLayout;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Feedback from the support screen: the selectors offer the server's subjects and the user's cards; an empty message shows its error; a letter with a photo reaches the server. */
@RunWith(AppTestRunner.class)
public class FeedbackTest {

    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** Opens a selector and clicks the row showing this text. */
    static void pick(Activity a, int selector, String row) {
        a.findViewById(selector).performClick();
        SignupTest.idle();
        View v = HomeJobsTest.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), row);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        SignupTest.idle();
    }

    @Test
    public void letterWithPhotoReachesServer() throws Exception {
        NewMainActivity a = SignupTest.signUp("letter@example.org");
        Store.Favorite card = new Store.Favorite();
        card.number = "5200000000019";
        AppLauncher.server.store().accountByEmail("letter@example.org").favorites.add(card);
        a.findViewById(R.id.main_nav_card).performClick();
        SignupTest.idle();
        InfoSectionsTest.drawerItem(a, R.id.supportMenuText).performClick();
        SignupTest.idle();
        a.findViewById(R.id.btnFeedback).performClick();
        SignupTest.idle();
        // The selectors list the server's subjects and the user's cards.
        pick(a, R.id.theme_selector, "Lost card");
        pick(a, R.id.number_selector, "5200000000019");
        a.findViewById(R.id.accept_changes).performClick();
        SignupTest.idle();
        assertEquals(a.getString(R.string.feedback_dialog_message_error), String.valueOf(((TextInputLayout) a.findViewById(R.id.message)).getError()));
        assertTrue(AppLauncher.server.store().letters.isEmpty());

        ((TextView) a.findViewById(R.id.edit_message)).setText("My card was stolen at the station.");
        a.findViewById(R.id.image).performClick();
        SignupTest.idle();
        ShadowActivity shadow = Shadows.shadowOf(a);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        Uri photo = Uri.parse("content://media/picked/1");
        Shadows.shadowOf(a.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PNG));
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        SignupTest.idle();
        a.findViewById(R.id.accept_changes).performClick();
        SignupTest.idle();

        Store.Letter letter = AppLauncher.server.store().letters.get(0);
        assertEquals("Lost card", letter.subject);
        assertEquals("My card was stolen at the station.", letter.text);
        assertEquals("letter@example.org", letter.email);
        assertEquals("5200000000019", letter.number);
        assertArrayEquals(PNG, letter.photo);
    }
}
