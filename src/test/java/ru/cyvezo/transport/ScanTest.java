package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.cyvezo.transport.SignupTest.idle;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import ru.cyvezo.transport.activity.NewMainActivity;
import ru.cyvezo.transport.activity.ScanActivity;

/**
 * The camera scanner: mode 0 (card tab) opens the card of a scanned number, mode 1 (home's ticket pay sheet) hands
 * a link that matches the region's ticket mask to the ticket flow; texts outside the masks are refused.
 */
@RunWith(AppTestRunner.class)
public class ScanTest {

    static ZXingScannerView scanner(View v) {
        if (v instanceof ZXingScannerView) return (ZXingScannerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ZXingScannerView s = scanner(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    /**
     * Opens the scanner the main screen started; the camera (a stand-in) hands a decoded text to the scanner
     * view's result handler, as the library does for a decoded frame; a finished scanner's result goes back.
     */
    static ScanActivity scan(NewMainActivity main, String text) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("scanner started", started);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
        java.lang.reflect.Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ((ZXingScannerView.ResultHandler) handler.get(scanner(scan.getWindow().getDecorView())))
            .handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        if (scan.isFinishing()) {
            shadowOf(main).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        }
        idle();
        return scan;
    }

    /** Home's ticket pay button, then the pay sheet's QR option (which starts the scanner in mode 1). */
    static void payByQr(NewMainActivity main) {
        main.findViewById(R.id.torniqetPayButton).performClick();
        idle();
        androidx.fragment.app.Fragment home = main.getSupportFragmentManager().findFragmentByTag("home_fragment");
        ((app.ui.TicketPayFragment) home.getChildFragmentManager().findFragmentByTag("TicketPayBottomSheetDialogFragment")).qrPayButton.performClick();
    }

    @Test
    public void scannedCardNumberOpensTheCardAndTicketLinkOutsideTheMaskIsRefused() throws Exception {
        TransportCardTest.nfcPhone(false);
        NewMainActivity main = TransportCardTest.openCardTab("scan@example.org");
        main.findViewById(R.id.fragment_card_number_action_photo).performClick();
        assertFalse("no card mask matches", scan(main, "https://pay.transit.example/t/1").isFinishing());
        main.findViewById(R.id.fragment_card_number_action_photo).performClick();
        scan(main, "5200000000019");
        assertEquals("5200000000019", TransportCardTest.text(main, R.id.card_hashcode));
        assertEquals("Wallet: 150.00", TransportCardTest.text(main, R.id.card_check_description));

        // Home offers ticket pay on a phone with NFC card emulation (virtual cards) and a camera.
        TransportCardTest.nfcPhone(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        main.findViewById(R.id.main_nav_home).performClick();
        idle();
        payByQr(main);
        assertFalse("outside the ticket mask", scan(main, "https://evil.example/t/1").isFinishing());
        payByQr(main);
        ScanActivity paid = scan(main, "https://pay.transit.example/t/7");
        assertEquals("https://pay.transit.example/t/7", shadowOf(paid).getResultIntent().getStringExtra(ScanActivity.Companion.getTicketPayUrlTag()));
    }
}
