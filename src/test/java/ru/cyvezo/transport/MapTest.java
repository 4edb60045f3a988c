package ru.cyvezo.transport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.cyvezo.transport.SignupTest.idle;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import com.google.android.material.chip.Chip;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import ru.brisarex.geo.mapssdk.map.webview.MapWebView;
import ru.cyvezo.transport.activity.NewMainActivity;

/** The service-points map tab; the test plays the map page (the renderer) on the SDK's JS bridge. */
@RunWith(AppTestRunner.class)
@Config(shadows = MapTest.Page.class)
public class MapTest {

    /** The map page: keeps every script the SDK evaluates, with its callback, in order. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        static final List<String> scripts = new ArrayList<>();
        static final ArrayDeque<ValueCallback<String>> pending = new ArrayDeque<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            scripts.add(script);
            if (callback != null) pending.add(callback);
        }
    }

    static MapWebView find(View v) {
        if (v instanceof MapWebView) return (MapWebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            MapWebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** The page posts an event to the SDK's message handler. */
    static void post(MapWebView web, String json) throws Exception {
        Object bus = shadowOf(web).getJavascriptInterface("MapsMessageHandler");
        bus.getClass().getMethod("postMessage", String.class).invoke(bus, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page runs the scripts the SDK sends (each answers null); returns the points addCluster sent since the last call. */
    static String run() {
        idle();
        while (!Page.pending.isEmpty()) {
            Page.pending.poll().onReceiveValue("null");
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder sent = new StringBuilder();
        for (String s : Page.scripts) {
            // addCluster('<Base64 JSON>'): the SDK's data format
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("addCluster\\('([A-Za-z0-9+/=]+)'").matcher(s);
            while (m.find()) sent.append(new String(java.util.Base64.getDecoder().decode(m.group(1)))).append('\n');
        }
        Page.scripts.clear();
        return sent.toString();
    }

    /** The id of a point's marker, as the SDK was given it. */
    static String markerId(String name, double lat, double lng) {
        return app.logging.ErrorLogger.INSTANCE.hashToHex("SHA-256", (name + lat + lng).getBytes(), "SC", "digest(...)");
    }

    static Chip findChip(View v, String text) {
        if (v instanceof Chip && text.contentEquals(((Chip) v).getText())) return (Chip) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            Chip c = findChip(((ViewGroup) v).getChildAt(i), text);
            if (c != null) return c;
        }
        return null;
    }

    @Test
    public void mapTabSendsThePointsAndOpensAClickedPoint() throws Exception {
        NewMainActivity main = SignupTest.signUp("map@example.org");
        main.findViewById(R.id.main_nav_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MapWebView web = find(main.getWindow().getDecorView());
        post(web, "{\"type\":\"AllResourcesLoaded\"}");
        post(web, "{\"type\":\"MapLoad\"}");
        String sent = run();
        assertTrue(sent, sent.contains("56.3218") && sent.contains("56.3147"));

        post(web, "{\"type\":\"OnMarkerClicked\",\"markerId\":\"" + markerId("Moskovsky station", 56.3218, 43.9457) + "\"}");
        idle();
        androidx.fragment.app.Fragment map = main.getSupportFragmentManager().findFragmentByTag("openmap_fragment");
        assertNotNull(map.getChildFragmentManager().findFragmentByTag("ServicePointBottomSheetDialogFragment"));

        // Filter "Card issue": Gorkovskaya (top-up only) is no longer sent.
        findChip(map.getView(), "Card issue").setChecked(true);
        String filtered = run();
        assertTrue(filtered, filtered.contains("56.3218") && !filtered.contains("56.3147"));

        // A new start with no network: the map tab lists the points cached in Room.
        main.finish();
        app.analytics2.AppState.ctrlMagic = null;
        NewMainActivity offline = OfflineTest.startOffline();
        offline.findViewById(R.id.main_nav_map).performClick();
        idle();
        assertTrue("the list in place of the map", offline.findViewById(R.id.route_layout).isShown());
        View list = offline.findViewById(R.id.city_route_list);
        // The stand-in layout leaves the list no height: lay it out at a screen's size to read its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 640);
        assertNotNull(HomeJobsTest.withText(list, "Moskovsky station"));
        assertNotNull(HomeJobsTest.withText(list, "Gorkovskaya"));
    }
}
