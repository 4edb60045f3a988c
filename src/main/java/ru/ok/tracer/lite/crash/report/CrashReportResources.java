/*
 * Gives the crash report code the same two raw resource IDs, taken from the app's R class.
 */
package ru.ok.tracer.lite.crash.report;

import ru.cyvezo.transport.R;

public final class CrashReportResources {
  private CrashReportResources() {
  }

  public static final class raw {
    public static final int rootca_ssl_rsa2022 = R.raw.rootca_ssl_rsa2022;

    public static final int ru_ok_tracer_keep = R.raw.ru_ok_tracer_keep;

    private raw() {
    }
  }
}
