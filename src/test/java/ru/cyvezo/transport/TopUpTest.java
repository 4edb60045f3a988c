package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;
import app.ui.CardCreatedFragment;
import app.ui.CardInfoFragment;
import app.ui.CardWebFragment;
import backend.Store;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import ru.cyvezo.transport.activity.NewMainActivity;

/** Job 9: a top-up from the card's amount to the payment page; the bank's return link brings the operation back, and its finish page the waiting screen. */
@RunWith(AppTestRunner.class)
public class TopUpTest {

    static boolean shown(NewMainActivity a, Class<?> screen) {
        return a.getSupportFragmentManager().findFragmentByTag("transport_card_fragment").getChildFragmentManager()
            .getFragments().stream().anyMatch(f -> screen.isInstance(f) && f.isVisible());
    }

    static void enterAmount(NewMainActivity a, String rubles) {
        TextView amount = a.findViewById(R.id.edAmount);
        amount.setText(rubles);
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        SignupTest.idle();
    }

    @Test
    public void topUpReachesThePaymentPageAndTheReturnLinkEndsOnTheOperationsWaitingScreen() throws Exception {
        TransportCardTest.nfcPhone(false);
        NewMainActivity a = TransportCardTest.openCardTab("topup@example.org");
        ((TextView) a.findViewById(R.id.fragment_card_number_edit_text)).setText("5200000000019");
        a.findViewById(R.id.fragment_card_number_type_info_button).performClick();
        SignupTest.idle();
        a.findViewById(R.id.card_check_operations).performClick();
        SignupTest.idle();

        enterAmount(a, "0");
        assertTrue("below the card's minimum: refused", !shown(a, CardInfoFragment.class));
        enterAmount(a, "300");
        assertTrue(shown(a, CardInfoFragment.class));
        a.findViewById(R.id.group_visible_bank_card).performClick();
        SignupTest.idle();
        a.findViewById(R.id.pay_text).performClick();
        SignupTest.idle();

        Store.Operation op = AppLauncher.server.store().operations.values().iterator().next();
        assertEquals(30000, op.amount);
        assertEquals("unpaid", 0, op.status);
        WebView web = a.findViewById(R.id.web_view);
        assertTrue(web.getUrl().endsWith("/pay/" + op.id));

        // The payment page hands over to the bank's app, which later comes back with the return link.
        navigate(web, "bankapp://pay?op=" + op.id);
        assertNotNull("the operation is kept for the return", kotlin.jvm.internal.w_2.w());
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("transitgo://payment/complete"));
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, a, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, back));
        SignupTest.idle();
        assertTrue("the operation's payment screen again", shown(a, CardWebFragment.class));

        // The payment page's way back to the shop (its finish page) leads, after the app's delay, to the
        // waiting screen of the operation as the server now holds it.
        web = a.findViewById(R.id.web_view);
        String page = new String(new URL(web.getUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        navigate(web, page.replaceAll("(?s).*id=\"back\" href=\"([^\"]+)\".*", "$1"));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        SignupTest.idle();
        assertTrue(shown(a, CardCreatedFragment.class));
        assertEquals("Operation No. " + op.id, TransportCardTest.text(a, R.id.created_operation_text));
        assertEquals("still unpaid", 0, op.status);
    }

    /** The page in web asks to go to url, as the WebView does for a link or redirect. */
    static void navigate(WebView web, String url) {
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
        SignupTest.idle();
    }
}
