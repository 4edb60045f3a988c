package ru.ok.tracer.base;

public final class TracerBaseResources {
  private TracerBaseResources() {
  }

  public static final class raw {
    /**
     * Assigned in a static block, so this is not a compile-time constant, and callers read it at
     * run time instead of copying the number.
     */
    public static final int rootca_ssl_rsa2022;

    public static final int ru_ok_tracer_keep = 2131886085;

    static {
      rootca_ssl_rsa2022 = 2131886084;
    }

    private raw() {
    }
  }
}
