package kotlin.jvm.internal;

import android.content.Context;

/**
 * Base of the result states (Success, InProgress, Failure) and holder of y(), Hilt's
 * FragmentGetContextFix.isFragmentGetContextFixDisabled.
 */
public class i_2 {
    public i_2() {}

    /**
     * Hilt reads the @DisableFragmentGetContextFix flag binding here; the app binds none, and an
     * empty binding means the fix is disabled, so getContext() keeps returning the wrapper after
     * detach, as in Hilt's default.
     */
    public static boolean y(Context context) {
        return true;
    }

    /** Pushes the card widget's views (the widget's showCardWidget), used by the configure screen. */
    public static void J(Context context, android.appwidget.AppWidgetManager appWidgetManager, int appWidgetId,
            String vid, String cardNumber, String cardName, String colorHex, String sectorName,
            String stateDescription) {
        ru.cyvezo.transport.widget.WidgetViewsKt.showCardWidget(context, appWidgetManager, appWidgetId, vid,
                cardNumber, cardName, colorHex, sectorName, stateDescription);
    }
}
