package ru.cyvezo.transport;

/**
 * Build constants, as the Android build would generate them from the build's config fields.
 */
public final class BuildConfig {
    private BuildConfig() {}

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ru.cyvezo.transport";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    /** Regions whose cards are of the second card type (none in this build). */
    public static final int[] CARD_TYPE_CODES = {};

    /** Build-specific piece of the virtual-card storage key. */
    public static final int[] BYTE_CODES = {0x52, 0x55, 0x43, 0x59, 0x56, 0x45, 0x5A, 0x4F};

    /** The app's own web sites: links to them open as service pages inside the app. */
    public static final String[] SITE_URLS = {"https://transit-app.example/"};

    /** Trips can be shared from the trips screen. */
    public static final boolean Add = true;
}
