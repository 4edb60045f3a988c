package ru.cyvezo.transport.activity;

/** Hilt's members injector of FastPayActivity, implemented by the activity component. */
public interface FastPayActivity_GeneratedInjector {
    void injectFastPayActivity(FastPayActivity activity);
}
