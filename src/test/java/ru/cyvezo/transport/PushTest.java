package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import ru.cyvezo.transport.activity.NewMainActivity;
import ru.cyvezo.transport.utils.MyRuStoreMessagingService;
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage;

/** News and operation pushes become notifications that open NewMainActivity; a new token is kept. */
@RunWith(AppTestRunner.class)
public class PushTest {

    @Test
    public void pushMessagesMakeNotifications() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No Play services on this device: the app takes pushes through its RuStore service.
        Intent event = new Intent("ru.rustore.sdk.pushclient.MESSAGING_EVENT").setPackage(context.getPackageName());
        assertEquals(MyRuStoreMessagingService.class.getName(),
                context.getPackageManager().resolveService(event, 0).serviceInfo.name);
        MyRuStoreMessagingService service = Robolectric.buildService(MyRuStoreMessagingService.class, event).create().get();
        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));

        service.onMessageReceived(message(Map.of("nid", "7"), "News"));
        Intent open = opened(notifications, "News");
        assertEquals(7, open.getIntExtra("nid", -1));

        context.getSystemService(NotificationManager.class).cancelAll();
        service.onMessageReceived(message(Map.of("oid", "12", "number", "5200000001"), "Top-up"));
        open = opened(notifications, "Top-up");
        assertEquals(12, open.getIntExtra("oid", -1));
        assertEquals("5200000001", open.getStringExtra("number"));

        context.getSystemService(NotificationManager.class).cancelAll();
        service.onMessageReceived(new RemoteMessage("m-untitled", Map.of("nid", "8"),
                new ru.rustore.sdk.pushclient.messaging.model.Notification(null, "Untitled body", null)));
        assertEquals("a push without a title is still shown", 1, notifications.getAllNotifications().size());

        service.onNewToken("token-1");
        assertEquals("token-1", app.analytics2.SecureSettings.INSTANCE.getPushToken());
    }

    private static RemoteMessage message(Map<String, String> data, String title) {
        return new RemoteMessage("m-" + title, data,
                new ru.rustore.sdk.pushclient.messaging.model.Notification(title, title + " body", null));
    }

    /** The one notification posted, checked by its title, is tapped; returns the activity intent it starts. */
    private static Intent opened(ShadowNotificationManager notifications, String title) throws Exception {
        assertEquals(1, notifications.getAllNotifications().size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        n.contentIntent.send();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
