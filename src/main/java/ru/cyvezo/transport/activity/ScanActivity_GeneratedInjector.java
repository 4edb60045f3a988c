package ru.cyvezo.transport.activity;

/** Hilt's members injector of ScanActivity, implemented by the activity component. */
public interface ScanActivity_GeneratedInjector {
    void injectScanActivity(ScanActivity activity);
}
