package ru.brisarex.geo.mapssdk.map.webview.header;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Extra HTTP headers sent with the map page and with the requests it makes. */
public class AdditionalHeadersProvider {
    private final Map<String, String> headers = new LinkedHashMap<>();

    public synchronized void putHeader(String name, String value) {
        headers.put(name, value);
    }

    public synchronized Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(headers));
    }
}
