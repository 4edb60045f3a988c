package ru.cyvezo.transport.activity;

/** Hilt's members injector of NewMainActivity, implemented by the activity component. */
public interface NewMainActivity_GeneratedInjector {
    void injectNewMainActivity(NewMainActivity activity);
}
