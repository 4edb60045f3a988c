package kotlin.jvm.internal;

import app.analytics2.AppUtils;

/** The NFC capability the login request reports: 0 none, 1 reader only, 2 reader with card emulation. */
public final class DeepLinkHelper {
    private DeepLinkHelper() {}

    public static int getNfcMode() {
        if (!AppUtils.isNfcAvailable()) return 0;
        return AppUtils.isHceEnabled() ? 2 : 1;
    }
}
