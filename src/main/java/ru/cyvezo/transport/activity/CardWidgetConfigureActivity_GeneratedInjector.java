package ru.cyvezo.transport.activity;

/** Hilt's members injector of CardWidgetConfigureActivity, implemented by the activity component. */
public interface CardWidgetConfigureActivity_GeneratedInjector {
    void injectCardWidgetConfigureActivity(CardWidgetConfigureActivity activity);
}
