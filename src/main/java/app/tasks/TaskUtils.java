package app.tasks;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Утилита для работы с коллекциями колбэков внутри Task.
 */
public abstract class TaskUtils
{
    /** Значение бесконечного таймаута (Long.MIN_VALUE) */
    private static final long INFINITE_TIMEOUT = Long.MIN_VALUE;

    /**
     * Вызывает действие над каждым элементом из списка и очищает его.
     *
     * @param list список элементов колбэков
     * @param action действие, которое нужно применить к каждому элементу
     */
    public static void invokeAllAndClear(ArrayList list, Function1 action)
    {
        // Each item is removed right after its action runs. If an action throws, that item and the
        // rest stay in the list. An empty list does nothing.
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            Object next = iterator.next();
            action.invoke(next);
            iterator.remove();
        }
    }
}
