package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import app.main.SplashFragment;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ru.cyvezo.transport.activity.NewMainActivity;
import ru.rustore.sdk.review.model.ReviewInfo;

/** The splash's in-app update check (RuStore's, no Play services here) reports no update; the review prompt runs to its end. */
@RunWith(AppTestRunner.class)
public class StoreFlowsTest {

    /** Records the review flow as Play's FakeReviewManager does: a token is handed out, then the flow it launches ends. */
    static class FakeReviewManager implements bravifen.ReviewLauncher {
        ReviewInfo requested, launched;
        @Override public Object requestReviewFlow(Continuation<? super ReviewInfo> c) { return requested = new ReviewInfo(); }
        @Override public Object launchReviewFlow(ReviewInfo info, Continuation<? super Unit> c) { launched = info; return Unit.INSTANCE; }
    }

    @Test
    public void updateCheckAndReviewPrompt() throws Exception {
        NewMainActivity activity = SignupTest.signUp("stores@example.org");
        activity.finish();
        app.analytics2.AppState.ctrlMagic = null;
        activity = Robolectric.buildActivity(NewMainActivity.class, AppLauncher.launcherIntent()).setup().get();
        SplashFragment splash = activity.getSplashFragment();
        SignupTest.idle();
        assertNotNull("RuStore's update manager was asked", splash.getAppUpdateManagerRustore());
        assertTrue("the update phase is over", splash.getUpdateFallbackDone());
        assertEquals("no update on offer", 0, splash.getAvailableVersionCode());
        SignupTest.enterPin(activity, "1984");
        SignupTest.idle();
        assertEquals("Anna Petrova", ((TextView) activity.findViewById(R.id.userName)).getText().toString());

        FakeReviewManager review = new FakeReviewManager();
        activity.setRuStoreReviewManager(review);
        activity.setAnalyticsClient(review);
        activity.showReviewPrompt();
        SignupTest.idle();
        assertNotNull("a review token was asked for", review.requested);
        assertSame("the flow was launched with it and ended", review.requested, review.launched);
    }
}
