package ru.ok.tracer.lite;

public final class TracerLiteResources {
  private TracerLiteResources() {
  }

  /**
   * Same values as TracerBaseResources.raw and CrashReportResources.raw.
   */
  public static final class raw {
    public static final int rootca_ssl_rsa2022 = 2131886084;

    public static final int ru_ok_tracer_keep = 2131886085;

    private raw() {
    }
  }
}
