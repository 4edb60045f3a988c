package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import androidx.viewpager2.widget.ViewPager2;
import app.ui.HomeFragment;
import app.ui.VirtualCardFirstBannerSheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import ru.cyvezo.transport.activity.CardWidgetConfigureActivity;
import ru.cyvezo.transport.activity.CardWidgetShortcutConfigureActivity;
import ru.cyvezo.transport.activity.FastPayActivity;
import ru.cyvezo.transport.activity.NewMainActivity;
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker;
import ru.cyvezo.transport.widget.CardShortcutWidget;
import ru.cyvezo.transport.widget.CardWidget;

/** Home-screen widgets of a virtual card, configured as the launcher does it. */
@RunWith(AppTestRunner.class)
public class WidgetTest {

    static VirtualCipurseCardWorker worker;

    /** Signs up and issues the free card from home's add tile; the card's number and sector states are then stored
     *  as the card state sync stores them (the stand-in server answers no state of a virtual card yet). Returns its vid. */
    static String issue(String email) throws Exception {
        NewMainActivity a = SignupTest.signUp(email);
        HomeFragment home = (HomeFragment) a.getSupportFragmentManager().findFragmentByTag("home_fragment");
        RecyclerView pages = (RecyclerView) ((ViewPager2) a.findViewById(R.id.cardScroller)).getChildAt(0);
        pages.getChildAt(0).findViewById(R.id.refresh_card).performClick();
        SignupTest.idle();
        ((VirtualCardFirstBannerSheet) home.getChildFragmentManager().findFragmentByTag(VirtualCardFirstBannerSheet.TAG)).button.performClick();
        SignupTest.idle();
        backend.Store.Card card = AppLauncher.server.store().card(AppLauncher.server.store().accountByEmail(email).cards.get(0));
        worker = home.getVirtualCardViewModel().getCityExport().getVirtualCipurseCardWorker();
        worker.updateCardNumber(card.vid, card.number);
        worker.saveCardStateDescription(card.number, 1, "Wallet: 0.00");
        worker.saveCardStateDescription(card.number, 2, "Travel pass: none");
        return card.vid;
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

    /** Card, then sector: the choice is saved, the widget shows the card's state there and follows a status update;
     *  a card that is gone leaves the empty view. */
    @Test
    public void cardWidgetConfiguredShownAndUpdated() throws Exception {
        VirtualCardTest.onlineHcePhone();
        devices.StandInKeyStore.install();
        String vid = issue("widget@example.org");
        String number = worker.getCardNumber(vid);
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
        assertEquals("Travel pass: none", text(shown, R.id.widget_card_state));

        worker.saveCardStateDescription(number, 2, "Travel pass: 30 days");
        ctx.sendBroadcast(new Intent("CARD_STATUS_UPDATE").setClass(ctx, CardWidget.class));
        SignupTest.idle();
        assertEquals("Travel pass: 30 days", text(widgets.getViewFor(id), R.id.widget_card_state));

        worker.removeCard(vid);
        ctx.sendBroadcast(new Intent("CARD_STATUS_UPDATE").setClass(ctx, CardWidget.class));
        SignupTest.idle();
        assertEquals(ctx.getString(R.string.add_card_on_widget_open), text(widgets.getViewFor(id), R.id.widget_empty_text));
    }
}
