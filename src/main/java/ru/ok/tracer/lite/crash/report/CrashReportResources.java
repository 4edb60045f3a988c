package ru.ok.tracer.lite.crash.report;

public final class CrashReportResources {
  private CrashReportResources() {
  }

  /**
   * Same values as TracerBaseResources.raw and TracerLiteResources.raw.
   */
  public static final class raw {
    public static final int rootca_ssl_rsa2022 = 2131886084;

    public static final int ru_ok_tracer_keep = 2131886085;

    private raw() {
    }
  }
}
