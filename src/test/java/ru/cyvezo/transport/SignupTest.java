package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import app.main.PinFragment;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Sign-up from the app's start (e-mail, the mailed code, name, PIN) to home; a new start asks for the PIN. */
@RunWith(AppTestRunner.class)
public class SignupTest {

    /** Lets the main looper run while the app's network calls come back. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            try { Thread.sleep(100); } catch (InterruptedException ignored) { }
        }
    }

    /** The view once the screen holding it shows (a loaded machine may take longer than one idle). */
    static <T extends View> T view(NewMainActivity activity, int id) {
        for (int i = 0; i < 15 && activity.findViewById(id) == null; i++) idle();
        return activity.findViewById(id);
    }

    public static NewMainActivity start() {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class, AppLauncher.launcherIntent()).setup().get();
        idle();
        return activity;
    }

    static void enterPin(NewMainActivity activity, String digits) {
        PinFragment pin = (PinFragment) activity.getSupportFragmentManager().findFragmentByTag("pinpad_fragment");
        assertNotNull("PIN pad", pin);
        View[] keys = {pin.button0, pin.button1, pin.button2, pin.button3, pin.button4, pin.button5, pin.button6, pin.button7, pin.button8, pin.button9};
        for (char c : digits.toCharArray()) { keys[c - '0'].performClick(); idle(); }
    }

    /** From the start: the e-mail step, up to the code step (the server has mailed the code). */
    static NewMainActivity askForCode(String email) throws Exception {
        AppLauncher.startServer();
        NewMainActivity activity = start();
        // When the region's cities have loaded by then, sign-up opens on the city picker first: its city is kept.
        for (int i = 0; i < 15 && activity.findViewById(R.id.editEmail) == null; i++) {
            if (activity.findViewById(R.id.btn2) != null) activity.findViewById(R.id.btn2).performClick();
            // When the region's card modes have loaded first, a guest starts on home: the profile's banner signs up.
            else if (activity.findViewById(R.id.unregisteredBannerCard) != null) activity.findViewById(R.id.unregisteredBannerCard).performClick();
            else if (activity.findViewById(R.id.helloText) != null) activity.navigation.setSelectedItemId(R.id.main_nav_more);
            idle();
        }
        assertNotNull(ScreenTools.tree(activity.getWindow().getDecorView()), activity.findViewById(R.id.editEmail));
        ((TextView) activity.findViewById(R.id.editEmail)).setText(email);
        ((CheckBox) activity.findViewById(R.id.checkOffer)).setChecked(true);
        activity.findViewById(R.id.nextButton).performClick();
        idle();
        return activity;
    }

    static void enterCode(NewMainActivity activity, String code) {
        com.raycoarana.codeinputview.CodeInputView input = view(activity, R.id.codeInput);
        input.setCode("");
        for (char c : code.toCharArray()) input.addDigit(c);
        activity.findViewById(R.id.confirmButton).performClick();
        idle();
    }

    /** The code, name and PIN steps, to home. */
    static NewMainActivity completeSignup(NewMainActivity activity, String email) {
        enterCode(activity, AppLauncher.server.store().pendingSignups.get(email).code);
        ((TextView) view(activity, R.id.edt_first_name)).setText("Anna");
        ((TextView) activity.findViewById(R.id.edt_last_name)).setText("Petrova");
        activity.findViewById(R.id.btn_complete_profile).performClick();
        idle();
        ((CompoundButton) view(activity, R.id.auth_passcode)).setChecked(true);
        activity.findViewById(R.id.button_next).performClick();
        idle();
        enterPin(activity, "1984");
        enterPin(activity, "1984");
        idle();
        return activity;
    }

    /** Signs a new user up through the screens, from the start to home, with the PIN 1984. Other jobs' tests start here. */
    public static NewMainActivity signUp(String email) throws Exception {
        return completeSignup(askForCode(email), email);
    }

    @Test
    public void newUserSignsUpAndUnlocksWithPinOnNextStart() throws Exception {
        NewMainActivity activity = askForCode("rider@example.org");
        String code = AppLauncher.server.store().pendingSignups.get("rider@example.org").code;
        enterCode(activity, code.equals("1111") ? "2222" : "1111");
        assertEquals(activity.getString(R.string.signup_code_wrong), ((TextView) activity.findViewById(R.id.errorText)).getText().toString());

        completeSignup(activity, "rider@example.org");
        assertEquals("Anna Petrova", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
        assertEquals("Petrova", AppLauncher.server.store().accountByEmail("rider@example.org").lastName);

        activity.finish();
        // A new process holds no unlocked key in memory (the app keeps it there only).
        app.analytics2.AppState.ctrlMagic = null;
        NewMainActivity again = start();
        enterPin(again, "0000");
        PinFragment pin = (PinFragment) again.getSupportFragmentManager().findFragmentByTag("pinpad_fragment");
        assertEquals(1, pin.attempts());
        enterPin(again, "1984");
        idle();
        assertNull("unlocked", again.getSupportFragmentManager().findFragmentByTag("pinpad_fragment"));
        assertTrue("the account key is unlocked", !app.analytics2.SecureSettings.INSTANCE.isCtrlMagicEmpty());
        assertEquals("home again", "Anna Petrova", ((TextView) again.findViewById(R.id.userName)).getText().toString());

        // Locked again, as in a new process: the splash handing on to the main screen while the PIN pad asks leaves it asking.
        again.finish();
        app.analytics2.AppState.ctrlMagic = null;
        NewMainActivity third = start();
        third.getSplashFragment().openMainActivity();
        idle();
        assertNotNull("still locked", third.getSupportFragmentManager().findFragmentByTag("pinpad_fragment"));
    }
}
