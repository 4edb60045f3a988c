package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import app.ui.HomeFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import ru.cyvezo.transport.activity.CardWidgetConfigureActivity;
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker;
import ru.cyvezo.transport.widget.CardWidget;
import ru.cyvezo.transport.workmanager.VirtualCardStatusWorkManager;

/** Home-screen widgets of a virtual card, configured as the launcher does it. */
@RunWith(AppTestRunner.class)
public class WidgetTest {

    /** Signs up, issues the free card from home and runs the app's status check, which stores the card's number and
     *  sector states from the server. Returns the server's card. */
    static backend.Store.Card issue(String email) throws Exception {
        HomeFragment home = VirtualCardIssueTest.issueFromHome(SignupTest.signUp(email));
        VirtualCipurseCardWorker worker = home.getVirtualCardViewModel().getCityExport().getVirtualCipurseCardWorker();
        backend.Store.Card card = AppLauncher.server.store().card(AppLauncher.server.store().accountByEmail(email).cards.get(0));
        for (int i = 0; i < 50 && !worker.cardFullDataPresent(card.vid); i++) SignupTest.idle();
        check(card.vid);
        return card;
    }

    /** The app's status check of a card under WorkManager; when done it sends CARD_STATUS_UPDATE to the widgets. */
    static void check(String vid) throws Exception {
        OneTimeWorkRequest r = new OneTimeWorkRequest.Builder(VirtualCardStatusWorkManager.class)
            .setInputData(new Data.Builder().putStringArray("cards", new String[] {vid}).build()).build();
        WorkManager wm = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        wm.enqueue(r);
        VirtualCardTest.await(wm, r);
    }

    /** Starts a configure activity as the launcher does for a widget bound to provider; Robolectric keeps one widget
     *  table per context (one system service on a device), so the activity's table gets the launcher's binding too. */
    static <T extends Activity> T configure(Class<T> activity, Class<?> provider, int widgetId) {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(ctx, activity)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<T> c = Robolectric.buildActivity(activity, intent);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(ctx, provider);
        shadowOf(AppWidgetManager.getInstance(c.get())).addBoundWidget(widgetId, info);
        T a = c.setup().get();
        SignupTest.idle();
        return a;
    }

    static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** Card, then sector: the choice is saved, the widget shows the card's state there and follows the server's
     *  state through the app's status check; a card the server drops leaves the empty view. */
    @Test
    public void cardWidgetConfiguredShownAndUpdated() throws Exception {
        VirtualCardTest.onlineHcePhone();
        devices.StandInKeyStore.install();
        backend.Store.Card card = issue("widget@example.org");
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        int id = widgets.createWidget(CardWidget.class, R.layout.widget_card_empty);
        CardWidgetConfigureActivity a = configure(CardWidgetConfigureActivity.class, CardWidget.class, id);
        ((RecyclerView) a.findViewById(R.id.card_select_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selectLayout).performClick();
        SignupTest.idle();
        ((RecyclerView) a.findViewById(R.id.cardSelectorView)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selectLayout).performClick();
        SignupTest.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        View shown = shadowOf(AppWidgetManager.getInstance(a)).getViewFor(id);
        assertEquals("Standard", text(shown, R.id.widget_card_name));
        assertEquals("Travel pass", text(shown, R.id.widget_card_sector));
        assertEquals("Travel pass: 0.00", text(shown, R.id.widget_card_state));

        card.balance = 5000;
        check(card.vid);
        assertEquals("Travel pass: 50.00", text(widgets.getViewFor(id), R.id.widget_card_state));

        card.status = 101;
        check(card.vid);
        assertEquals(ctx.getString(R.string.add_card_on_widget_open), text(widgets.getViewFor(id), R.id.widget_empty_text));
    }
}
