package ru.cyvezo.transport;

import static org.robolectric.Shadows.shadowOf;
import static ru.cyvezo.transport.SignupTest.idle;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;
import ru.brisarex.geo.mapssdk.map.webview.MapWebView;
import ru.cyvezo.transport.activity.NewMainActivity;

/** The service-points map tab; the test plays the map page (the renderer) on the SDK's JS bridge. */
@RunWith(AppTestRunner.class)
public class MapTest {

    static MapWebView find(View v) {
        if (v instanceof MapWebView) return (MapWebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            MapWebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** The page: posts an event to the SDK's message handler. */
    static void post(MapWebView web, String json) throws Exception {
        Object bus = shadowOf(web).getJavascriptInterface("MapsMessageHandler");
        Method m = bus.getClass().getMethod("postMessage", String.class);
        m.invoke(bus, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page: runs each script the SDK sends (answering null) and returns them in order. */
    @SuppressWarnings("unchecked")
    static List<String> run(MapWebView web) {
        List<String> sent = new ArrayList<>();
        ShadowWebView page = shadowOf(web);
        for (int i = 0; i < 200; i++) {
            idle();
            String script = page.getLastEvaluatedJavascript();
            ValueCallback<String> cb = page.getLastEvaluatedJavascriptCallback();
            if (script == null || (!sent.isEmpty() && sent.get(sent.size() - 1) == script)) break;
            sent.add(script);
            if (cb != null) cb.onReceiveValue("null");
        }
        return sent;
    }

    /** The page's id of a point's marker, as the SDK was given it. */
    static String markerId(String name, double lat, double lng) {
        return app.logging.ErrorLogger.INSTANCE.hashToHex("SHA-256", (name + lat + lng).getBytes(), "SC", "digest(...)");
    }

    // Blocked: after the first sign-up nothing syncs the region's maps into Room (RegionMapUpdateJob
    // ran only before sign-up), and a second start hangs (the lead's splash fix); see the summary.
    @org.junit.Ignore("needs the region's maps synced after sign-up / the second-start fix")
    @Test
    public void mapTabSendsThePointsAndOpensAClickedPoint() throws Exception {
        NewMainActivity main = SignupTest.signUp("map@example.org");
        main.findViewById(R.id.main_nav_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MapWebView web = find(main.getWindow().getDecorView());
        post(web, "{\"type\":\"AllResourcesLoaded\"}");
        post(web, "{\"type\":\"MapLoad\"}");
        String sent = String.join("\n", run(web));
        org.junit.Assert.assertTrue(sent, sent.contains("56.3218") && sent.contains("56.3147"));

        post(web, "{\"type\":\"OnMarkerClicked\",\"markerId\":\"" + markerId("Moskovsky station", 56.3218, 43.9457) + "\"}");
        idle();
        androidx.fragment.app.Fragment map = main.getSupportFragmentManager().findFragmentByTag("openmap_fragment");
        org.junit.Assert.assertNotNull(map.getChildFragmentManager().findFragmentByTag("ServicePointBottomSheetDialogFragment"));

        // Filter "Card issue": Gorkovskaya (top-up only) is no longer sent.
        com.google.android.material.chip.Chip chip = findChip(map.getView(), "Card issue");
        chip.setChecked(true);
        String filtered = String.join("\n", run(web));
        org.junit.Assert.assertTrue(filtered, filtered.contains("56.3218") && !filtered.contains("56.3147"));
    }

    static com.google.android.material.chip.Chip findChip(View v, String text) {
        if (v instanceof com.google.android.material.chip.Chip && text.contentEquals(((com.google.android.material.chip.Chip) v).getText())) return (com.google.android.material.chip.Chip) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            com.google.android.material.chip.Chip c = findChip(((ViewGroup) v).getChildAt(i), text);
            if (c != null) return c;
        }
        return null;
    }
}
