package ru.cyvezo.transport;

import android.widget.TextView;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Steps the profile tests share: a signed-up user's new start, opened on the profile tab. */
final class ProfileSteps {
    private ProfileSteps() {}

    /** Signs up, starts the app anew, unlocks it with the PIN and opens the profile tab. */
    static NewMainActivity profile(String email) throws Exception {
        return restart(SignupTest.signUp(email));
    }

    /** A new start of the app (a new process holds no unlocked key), on the profile tab. */
    static NewMainActivity restart(NewMainActivity previous) {
        previous.finish();
        app.analytics2.AppState.ctrlMagic = null;
        NewMainActivity activity = SignupTest.start();
        SignupTest.enterPin(activity, "1984");
        SignupTest.idle();
        click(activity, R.id.main_nav_more);
        return activity;
    }

    static void click(NewMainActivity a, int id) {
        a.findViewById(id).performClick();
        SignupTest.idle();
    }

    /** The profile's location screen: its selector's sheet, scrolled to the second row, where the named row is picked; then save. */
    static void pickLocation(NewMainActivity a, int selector, int list, String name) {
        click(a, R.id.location_button);
        click(a, selector);
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.recyclerview.widget.RecyclerView) sheet.findViewById(list)).scrollToPosition(1);
        SignupTest.idle();
        ((android.view.View) HomeJobsTest.withText(sheet.getWindow().getDecorView(), name).getParent()).performClick();
        SignupTest.idle();
        click(a, R.id.button_save);
    }

    static void type(NewMainActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(NewMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
