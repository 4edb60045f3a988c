package ru.cyvezo.transport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import ru.cyvezo.transport.activity.FastPayActivity;
import ru.cyvezo.transport.activity.NewMainActivity;

/** FastPayActivity's routes for a launcher shortcut and a card number. */
@RunWith(AppTestRunner.class)
public class FastPayRoutesTest {

    static FastPayActivity open(String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FastPayActivity.class).putExtra(extra, value);
        FastPayActivity fast = Robolectric.buildActivity(FastPayActivity.class, intent).setup().get();
        SignupTest.idle();
        return fast;
    }

    /** A shortcut opens the virtual card screen; a card number the phone does not hold goes on to the main screen. */
    @Test
    public void shortcutAndCardNumberRoutes() throws Exception {
        VirtualCardTest.onlineHcePhone();
        SignupTest.signUp("routes@example.org");

        FastPayActivity byShortcut = open("shortcut", "unknown-card");
        assertTrue(byShortcut.getSupportFragmentManager().findFragmentByTag("virtual_card_fragment") instanceof app.ui.VirtualCardFragment);
        assertTrue(!startedMain(byShortcut));

        FastPayActivity byNumber = open("card_number", "5200000000000");
        assertTrue(startedMain(byNumber));
    }

    static boolean startedMain(FastPayActivity fast) {
        for (Intent i; (i = shadowOf(fast).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(NewMainActivity.class.getName())) return true;
        }
        return false;
    }
}
