package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import ru.cyvezo.transport.activity.NewMainActivity;

/** The app's start: the launcher intent opens NewMainActivity; it shows the splash, which with no account hands on to sign-up's e-mail screen. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartWithoutAccountEndsOnSignup() throws Exception {
        AppLauncher.startServer();
        android.content.Intent intent = AppLauncher.launcherIntent();
        assertEquals(NewMainActivity.class.getName(), intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<NewMainActivity> controller =
                org.robolectric.Robolectric.buildActivity(NewMainActivity.class, intent).create();
        NewMainActivity activity = controller.get();
        assertNotNull("splash screen first", activity.getSplashFragment());
        controller.start().postCreate(null).resume().visible();
        SignupTest.idle();
        View email = activity.findViewById(R.id.editEmail);
        assertNotNull("sign-up e-mail field", email);
        assertEquals(View.VISIBLE, email.getVisibility());
    }
}
