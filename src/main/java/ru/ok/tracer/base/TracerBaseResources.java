/*
 * Re-exposes two raw resource IDs from the app's R class for the tracer base code.
 */
package ru.ok.tracer.base;

import ru.cyvezo.transport.R;

public final class TracerBaseResources {
  private TracerBaseResources() {
  }

  public static final class raw {
    public static final int rootca_ssl_rsa2022;

    public static final int ru_ok_tracer_keep = R.raw.ru_ok_tracer_keep;

    static {
      rootca_ssl_rsa2022 = R.raw.rootca_ssl_rsa2022;
    }

    private raw() {
    }
  }
}
