package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import java.util.Collections;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import ru.cyvezo.transport.activity.FastPayActivity;
import ru.cyvezo.transport.widget.CardWidget;

/** The fast pay screen and the home-screen widgets of virtual cards. */
@RunWith(AppTestRunner.class)
public class FastPayWidgetTest {

    /** A card widget placed before any card is chosen shows the prompt to add one. */
    @Test
    public void widgetWithoutCardShowsEmptyView() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(CardWidget.class, R.layout.widget_card_empty);
        View view = widgets.getViewFor(id);
        assertEquals(app.getString(R.string.add_card_on_widget_open), ((TextView) view.findViewById(R.id.widget_empty_text)).getText().toString());
    }

    /** Fast pay opened with a region extra (as a widget or a terminal tap opens it) shows its virtual card screen, with the add tile. */
    @Test
    public void fastPayOpensForRegion() throws Exception {
        VirtualCardTest.onlineHcePhone();
        SignupTest.signUp("fast@example.org");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FastPayActivity.class).putExtra("region", 52);
        FastPayActivity fast = Robolectric.buildActivity(FastPayActivity.class, intent).setup().get();
        SignupTest.idle();
        app.ui.VirtualCardFragment cards = (app.ui.VirtualCardFragment) fast.getSupportFragmentManager().findFragmentByTag("virtual_card_fragment");
        // Its card list allows adding: card data that asks for the add tile, with no card yet, lists the tile.
        cards.virtualCardAdapter.updateCards(new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(),
            new HashMap<>(), new HashMap<>(), new HashMap<>(), Collections.emptyList(), true);
        assertEquals(Collections.singletonList("new"), cards.virtualCardAdapter.itemList);
    }
}
