package app.measurement;

import android.adservices.measurement.DeletionRequest;
import android.app.ActivityOptions;
import android.widget.EditText;

import com.google.android.material.search.SearchBar;

/**
 * Обёртки над новыми API Android.
 */
public abstract class ApiCompat
{
    /**
     * Позволяет элементу EditText принимать рукописный ввод.
     *
     * @param editText поле ввода, которое должно принимать рукописный ввод
     */
    public static void enableHandwritingDelegate(EditText editText)
    {
        // These calls exist only on recent Android API levels, so callers must check the SDK
        // version before using them.
        editText.setIsHandwritingDelegate(true);
    }

    /**
     * Устанавливает увеличенную область рукописного ввода для SearchBar.
     *
     * @param searchBar элемент SearchBar
     * @param left отступ слева
     * @param right отступ справа
     */
    public static void setHandwritingOffsets(SearchBar searchBar, float left, float right)
    {
        // Top and bottom offsets stay 0. Only the left and right edges are extended.
        searchBar.setHandwritingBoundsOffsets(left, 0.0F, right, 0.0F);
    }

    /**
     * Разрешает запуск Activity из фона через PendingIntent.
     *
     * @param options исходные ActivityOptions
     * @return ActivityOptions с setPendingIntentBackgroundActivityStartMode
     */
    public static ActivityOptions withBackgroundActivityStart(ActivityOptions options)
    {
        // Mode 1 is ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED.
        return options.setPendingIntentBackgroundActivityStartMode(1);
    }

    /**
     * Создаёт новый DeletionRequest.Builder.
     */
    public static void newDeletionRequestBuilder()
    {
        new DeletionRequest.Builder();
    }

    /**
     * Пустой метод.
     */
    public static void noOpBelowApi34()
    {
    }

    /**
     * Пустой метод.
     */
    public static void noOpBelowApi35()
    {
    }
}
