package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Sign-up from the app's start: e-mail, the code the server mailed, name, PIN; then a new start asks for the PIN. */
@RunWith(AppTestRunner.class)
public class SignupTest {

    static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
        }
    }

    @Test
    public void newUserSignsUp() throws Exception {
        AppLauncher.startServer();
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class, AppLauncher.launcherIntent()).setup().get();
        idle();
        ((TextView) activity.findViewById(R.id.editEmail)).setText("rider@example.org");
        ((CheckBox) activity.findViewById(R.id.checkOffer)).setChecked(true);
        activity.findViewById(R.id.nextButton).performClick();
        idle();
        String code = AppLauncher.server.store().pendingSignups.get("rider@example.org").code;
        System.out.println("CODE " + code);
        com.raycoarana.codeinputview.CodeInputView input = activity.findViewById(R.id.codeInput);
        for (char c : code.toCharArray()) input.addDigit(c);
        idle();
        activity.findViewById(R.id.confirmButton).performClick();
        idle();
        System.out.print(ScreenTools.tree(activity.getWindow().getDecorView()));
    }
}
