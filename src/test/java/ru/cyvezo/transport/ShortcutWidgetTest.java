package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import ru.cyvezo.transport.activity.CardWidgetShortcutConfigureActivity;
import ru.cyvezo.transport.activity.FastPayActivity;
import ru.cyvezo.transport.widget.CardShortcutWidget;

/** The card shortcut widget, configured as the launcher does it (one sign-up per class, so apart from WidgetTest). */
@RunWith(AppTestRunner.class)
public class ShortcutWidgetTest {

    /** The shortcut widget shows the chosen card; its tap, like the card's launcher shortcut, opens fast pay for that card. */
    @Test
    public void shortcutWidgetOpensFastPayForCard() throws Exception {
        VirtualCardTest.onlineHcePhone();
        devices.StandInKeyStore.install();
        backend.Store.Card card = WidgetTest.issue("shortcut@example.org");
        String vid = card.vid, number = card.number;
        Context ctx = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(ctx)).createWidget(CardShortcutWidget.class, R.layout.widget_card_empty);
        CardWidgetShortcutConfigureActivity a = WidgetTest.configure(CardWidgetShortcutConfigureActivity.class, CardShortcutWidget.class, id);
        ((RecyclerView) a.findViewById(R.id.card_select_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selectLayout).performClick();
        SignupTest.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        View shown = shadowOf(AppWidgetManager.getInstance(a)).getViewFor(id);
        assertTrue(WidgetTest.text(shown, R.id.widget_shortcut_number).endsWith(number.substring(number.length() - 4)));
        shown.findViewById(R.id.widget_shortcut_root).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FastPayActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(vid, open.getStringExtra("shortcut"));
        android.content.pm.ShortcutInfo launcher = ctx.getSystemService(android.content.pm.ShortcutManager.class).getDynamicShortcuts().get(0);
        assertEquals(vid, launcher.getIntent().getStringExtra("shortcut"));
        assertEquals(open.getComponent(), launcher.getIntent().getComponent());
        FastPayActivity fast = Robolectric.buildActivity(FastPayActivity.class, open).setup().get();
        SignupTest.idle();
        assertTrue(fast.getSupportFragmentManager().findFragmentByTag("virtual_card_fragment") instanceof app.ui.VirtualCardFragment);
    }
}
