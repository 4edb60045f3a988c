package ru.cyvezo.transport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.cyvezo.transport.ProfileSteps.*;

import android.widget.CompoundButton;
import app.pushclient.PushClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Job 20: the news notifications switch changes the push topics the device is subscribed to. */
@RunWith(AppTestRunner.class)
public class ProfileNotificationsTest {

    @Test
    public void newsSwitchChangesTheSubscribedTopics() throws Exception {
        NewMainActivity activity = profile("news@example.org");
        click(activity, R.id.notifications_button);
        CompoundButton news = activity.findViewById(R.id.notification_push);
        news.setChecked(false);
        assertFalse(PushClient.getInstance().topics().contains("news-52"));
        news.setChecked(true);
        assertTrue(PushClient.getInstance().topics().contains("news-52"));
    }
}
