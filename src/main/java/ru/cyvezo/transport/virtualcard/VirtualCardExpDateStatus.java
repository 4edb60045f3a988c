/*
 * Lists the expiry states of a virtual card, each carrying a fixed integer code read through
 * getStatus. The codes do not follow declaration order: LIMITED is declared last, with ordinal 3,
 * but its code is -1. Use getStatus, not ordinal.
 */
package ru.cyvezo.transport.virtualcard;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum VirtualCardExpDateStatus {
  EXPIRED(-2),
  NO_LIMIT(0),
  AVAILABLE(1),
  LIMITED(-1);

  private final int status;

private static final EnumEntries<VirtualCardExpDateStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());

  private VirtualCardExpDateStatus(final int status) {
    this.status = status;
  }

  public final int getStatus() {
    return status;
  }

  public static EnumEntries<VirtualCardExpDateStatus> getEntries() {
    return $ENTRIES;
  }
}
