package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import ru.cyvezo.transport.activity.NewMainActivity;

/** The app's start: the launcher intent opens NewMainActivity; with no account the splash hands on to sign-up's e-mail screen. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartWithoutAccountEndsOnSignup() throws Exception {
        AppLauncher.startServer();
        Activity activity = AppLauncher.start();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(NewMainActivity.class, activity.getClass());
        View email = activity.findViewById(R.id.editEmail);
        assertNotNull("sign-up e-mail field", email);
        assertEquals(View.VISIBLE, email.getVisibility());
    }
}
