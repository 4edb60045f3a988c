package androidx.core.provider;

import android.net.Uri;

/** A font lookup result with short-named uri (a) and result code (e). */
public class i_2 extends FontsContractCompat.FontInfo {
    public final Uri a;
    public final int e;

    public i_2(FontsContractCompat.FontInfo info) {
        super(info.getUri(), info.getTtcIndex(), info.getWeight(), info.isItalic(), info.getResultCode());
        a = info.getUri();
        e = info.getResultCode();
    }
}
