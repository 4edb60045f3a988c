package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

public final class ExternalDownloadListener
implements DownloadListener {
    public final int mode;
    public final androidx.fragment.app.Fragment host;

    public ExternalDownloadListener(androidx.fragment.app.Fragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    /**
     * Only the URL is used; the agent, disposition, type and length are ignored.
     */
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        switch (this.mode) {
            default: {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                ((WebViewFragment)this.host).startActivity(intent);
                return;
            }
            case 0: 
        }
        // Mode 0 needs a WebFragment host and other modes a WebViewFragment; startActivity throws
        // ActivityNotFoundException when no app handles the URL.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        ((WebPageFragment)this.host).startActivity(intent);
    }
}
