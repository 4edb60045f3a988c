package ru.cyvezo.transport.activity;

/** Hilt's members injector of CardWidgetShortcutConfigureActivity, implemented by the activity component. */
public interface CardWidgetShortcutConfigureActivity_GeneratedInjector {
    void injectCardWidgetShortcutConfigureActivity(CardWidgetShortcutConfigureActivity activity);
}
