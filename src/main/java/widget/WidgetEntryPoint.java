package widget;

/** Entry point of the app widgets into the application component. */
public interface WidgetEntryPoint {
}
