package ru.cyvezo.transport;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import org.robolectric.RuntimeEnvironment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric as a launcher would: App first, then the activity that answers the
 * launcher intent. Prints the screen's view tree with its texts and writes target/app.png.
 * Not matched by surefire's default includes; run it with  mvn -q test -Dtest=AppLauncher
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /** The backend stand-in that the app talks to in runs and tests (one per test JVM). */
    public static backend.StandInServer server;

    /** Starts the backend stand-in on a free port and points the app's base URL at it (unless -Dtransport.api.url is given). */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server != null || System.getProperty("transport.api.url") != null) return;
        server = backend.StandInServer.start(java.nio.file.Paths.get("stubs/server/data.json"), 0);
        System.setProperty("transport.api.url", server.baseUrl());
    }

    /** The launcher intent of this package, resolved through the package manager as a launcher does. */
    public static Intent launcherIntent() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The emulated device is online: its active network has internet access.
        android.net.ConnectivityManager cm = context.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(context, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    public static Activity start() throws ClassNotFoundException {
        Intent intent = launcherIntent();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void launch() throws Exception {
        Activity activity = start();
        long settle = Long.getLong("settle", 3000);
        ShadowLooper.idleMainLooper(settle, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("=== " + activity.getClass().getName() + " started; view tree:");
        System.out.print(ScreenTools.tree(activity.getWindow().getDecorView()));
        System.out.println("=== screenshot: " + ScreenTools.screenshot(activity, "app"));
    }
}
