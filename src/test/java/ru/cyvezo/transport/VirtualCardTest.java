package ru.cyvezo.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import ru.cyvezo.transport.virtualcard.HCEService;
import ru.cyvezo.transport.workmanager.VirtualCardBackgroundUpdateWorkManager;
import ru.cyvezo.transport.workmanager.VirtualCardStatusWorkManager;

/** Virtual cards' background jobs and card emulation, from the app's start. */
@RunWith(AppTestRunner.class)
public class VirtualCardTest {

    /** The phone is online and has NFC with card emulation. */
    static void onlineHcePhone() {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** A terminal selects the CIPURSE application; with no usable virtual card the phone refuses (6A82). */
    @Test
    public void terminalIsRefusedWithoutCard() {
        HCEService service = Robolectric.buildService(HCEService.class).create().get();
        byte[] selectAid = {0x00, (byte) 0xA4, 0x04, 0x00, 0x07, (byte) 0xA0, 0x00, 0x00, 0x05, 0x07, 0x01, 0x00};
        assertArrayEquals(new byte[] {0x6A, (byte) 0x82}, service.processCommandApdu(selectAid, null));
    }

    /** The hourly and the one-off card checks run under WorkManager (the app's WorkerFactoryImpl) and record their check. */
    @Test
    public void backgroundChecksRunUnderWorkManager() throws Exception {
        SignupTest.signUp("worker@example.org");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        WorkManager wm = WorkManager.getInstance(app);

        OneTimeWorkRequest hourly = new OneTimeWorkRequest.Builder(VirtualCardBackgroundUpdateWorkManager.class)
            .setInputData(new Data.Builder().putString("magic", App.getMagicKey()).build()).build();
        wm.enqueue(hourly);
        assertEquals(WorkInfo.State.SUCCEEDED, await(wm, hourly));
        long first = settings.getLong("virtual-card-last-background-check", 0);
        assertTrue("check recorded", first > 0);

        Thread.sleep(5);
        OneTimeWorkRequest status = new OneTimeWorkRequest.Builder(VirtualCardStatusWorkManager.class)
            .setInputData(new Data.Builder().putStringArray("cards", new String[0]).build()).build();
        wm.enqueue(status);
        assertEquals(WorkInfo.State.SUCCEEDED, await(wm, status));
        assertTrue("check recorded again", settings.getLong("virtual-card-last-background-check", 0) > first);
        assertTrue(!settings.getBoolean("virtual-card-background-warning-required", false));
    }

    static WorkInfo.State await(WorkManager wm, OneTimeWorkRequest request) throws Exception {
        for (int i = 0; i < 100; i++) {
            WorkInfo info = wm.getWorkInfoById(request.getId()).get();
            if (info != null && info.getState().isFinished()) return info.getState();
            SignupTest.idle();
        }
        return wm.getWorkInfoById(request.getId()).get().getState();
    }
}
