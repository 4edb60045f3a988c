package ru.cyvezo.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

/** Feedback from the support screen: an empty message shows its error; a letter with a photo reaches the server. */
@RunWith(AppTestRunner.class)
public class FeedbackTest {

    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Test
    public void letterWithPhotoReachesServer() throws Exception {
        NewMainActivity a = SignupTest.signUp("letter@example.org");
        InfoSectionsTest.drawerItem(a, R.id.supportMenuText).performClick();
        SignupTest.idle();
        a.findViewById(R.id.btnFeedback).performClick();
        SignupTest.idle();
        ((TextView) a.findViewById(R.id.edit_theme)).setText("Lost card");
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
        assertArrayEquals(PNG, letter.photo);
    }
}
