package ru.cyvezo.transport;

import app.generated.GeneratedInjector;
import app.hilt.BuilderEntryPoint;
import app.hilt.ComponentEntryPoint;
import dagger.internal.a_2;
import dagger.internal.c_2;
import di.TransportModule;
import entry.AppEntryPoint;
import widget.WidgetEntryPoint;
import widget.WidgetInjector;

/**
 * One instance serves every entry point and injector interface listed here, so all of them share
 * the same provider fields and the same module. Changing this list changes which callers can reach
 * the graph, not how it is built.
 */
public final class TransportComponent
    implements
        AppEntryPoint,
        BuilderEntryPoint,
        ComponentEntryPoint,
        GeneratedInjector,
        WebPageClient,
        WidgetEntryPoint,
        WidgetInjector {
  /**
   * This is set by a field initializer, which Java runs before the constructor body. That is why
   * self is already non-null when the constructor hands it to each ProviderFactory. Moving this
   * assignment into the constructor after the provider lines would pass null instead.
   */
  public final TransportComponent self = this;

  /** Hilt's @DisableFragmentGetContextFix binding: none is bound (Hilt's default). */
  @Override
  public java.util.Set<Boolean> getDisableFragmentGetContextFix() {
    return java.util.Collections.emptySet();
  }

  /**
   * The constructor assigns this first, so a ProviderFactory that reads module while being built
   * does not find it null.
   */
  public final TransportModule module;

  /**
   * Field declaration order mirrors the constructor's assignment order, not the numeric order of
   * the ids. Every field is final, so each must be assigned exactly once in the constructor or the
   * class will not compile.
   */
  public final dagger.internal.b_2 provider9;

  public final dagger.internal.b_2 provider8;

  public final dagger.internal.b_2 provider7;

  public final dagger.internal.b_2 provider11;

  public final dagger.internal.b_2 provider10;

  public final dagger.internal.b_2 provider12;

  public final dagger.internal.b_2 provider6;

  public final dagger.internal.b_2 provider5;

  public final dagger.internal.b_2 provider4;

  public final dagger.internal.b_2 provider13;

  public final dagger.internal.b_2 provider14;

  public final dagger.internal.b_2 provider15;

  public final dagger.internal.b_2 provider16;

  public final dagger.internal.b_2 provider3;

  public final dagger.internal.b_2 provider2;

  public final dagger.internal.b_2 provider19;

  public final dagger.internal.b_2 provider20;

  public final dagger.internal.b_2 provider18;

  public final dagger.internal.b_2 provider17;

  public final dagger.internal.b_2 provider23;

  public final dagger.internal.b_2 provider22;

  public final dagger.internal.b_2 provider25;

  public final dagger.internal.b_2 provider26;

  public final dagger.internal.b_2 provider24;

  public final dagger.internal.b_2 provider27;

  public final dagger.internal.b_2 provider21;

  public final dagger.internal.b_2 provider30;

  public final dagger.internal.b_2 provider31;

  public final dagger.internal.b_2 provider32;

  public final dagger.internal.b_2 provider33;

  public final dagger.internal.b_2 provider29;

  public final dagger.internal.b_2 provider28;

  public final dagger.internal.b_2 provider36;

  public final dagger.internal.b_2 provider37;

  public final dagger.internal.b_2 provider35;

  public final dagger.internal.b_2 provider34;

  public final dagger.internal.b_2 provider40;

  public final dagger.internal.b_2 provider41;

  public final dagger.internal.b_2 provider42;

  public final dagger.internal.b_2 provider43;

  public final dagger.internal.b_2 provider39;

  public final dagger.internal.b_2 provider38;

  public final dagger.internal.b_2 provider46;

  public final dagger.internal.b_2 provider47;

  public final dagger.internal.b_2 provider48;

  public final dagger.internal.b_2 provider49;

  public final dagger.internal.b_2 provider50;

  public final dagger.internal.b_2 provider51;

  public final dagger.internal.b_2 provider52;

  public final dagger.internal.b_2 provider53;

  public final dagger.internal.b_2 provider54;

  public final dagger.internal.b_2 provider55;

  public final dagger.internal.b_2 provider56;

  public final dagger.internal.b_2 provider57;

  public final dagger.internal.b_2 provider58;

  public final dagger.internal.b_2 provider45;

  public final dagger.internal.b_2 provider59;

  public final dagger.internal.b_2 provider60;

  public final dagger.internal.b_2 provider61;

  public final dagger.internal.b_2 provider62;

  public final dagger.internal.b_2 provider44;

  public final dagger.internal.b_2 provider65;

  public final dagger.internal.b_2 provider66;

  public final dagger.internal.b_2 provider64;

  public final dagger.internal.b_2 provider63;

  public final dagger.internal.b_2 provider69;

  public final dagger.internal.b_2 provider70;

  public final dagger.internal.b_2 provider71;

  public final dagger.internal.b_2 provider72;

  public final dagger.internal.b_2 provider73;

  public final dagger.internal.b_2 provider68;

  public final dagger.internal.b_2 provider67;

  public final dagger.internal.b_2 provider74;

  public final dagger.internal.b_2 provider77;

  public final dagger.internal.b_2 provider78;

  public final dagger.internal.b_2 provider76;

  public final dagger.internal.b_2 provider75;

  public final dagger.internal.b_2 provider81;

  public final dagger.internal.b_2 provider82;

  public final dagger.internal.b_2 provider80;

  public final dagger.internal.b_2 provider79;

  public final dagger.internal.b_2 provider85;

  public final dagger.internal.b_2 provider86;

  public final dagger.internal.b_2 provider84;

  public final dagger.internal.b_2 provider83;

  public final dagger.internal.b_2 provider89;

  public final dagger.internal.b_2 provider88;

  public final dagger.internal.b_2 provider87;

  public final dagger.internal.b_2 provider92;

  public final dagger.internal.b_2 provider93;

  public final dagger.internal.b_2 provider91;

  public final dagger.internal.b_2 provider90;

  public final dagger.internal.b_2 provider96;

  public final dagger.internal.b_2 provider95;

  public final dagger.internal.b_2 provider94;

  public final dagger.internal.b_2 provider99;

  public final dagger.internal.b_2 provider98;

  public final dagger.internal.b_2 provider97;

  public final dagger.internal.b_2 provider1;

  /** The worker registry (provider1) under the name the paging-source factories read. */
  public final dagger.internal.b_2 apiClientProvider;

  public final dagger.internal.b_2 provider0;

  public final dagger.internal.b_2 provider100;

  public final dagger.internal.b_2 provider102;

  public final dagger.internal.b_2 provider101;

  /**
   * Ids 0 to 102 are each used exactly once, 103 in total, and each field's name carries the same
   * number as the id it is built with. A new binding needs a new field, an unused id and a
   * matching line here. Reusing an id makes both fields select the same binding, for example by
   * passing 9 to two fields.
   */
  public TransportComponent(final TransportModule module) {
    this.module = module;
    // The number passed to ProviderFactory selects which binding it provides.
    this.provider9 = a_2.a(new ProviderFactory<>(this.self, 9));
    // Assignments run top to bottom. If a factory reached another provider field of self during
    // its own construction, any field assigned further down would still be null. Keep this
    // sequence when inserting or moving lines.
    this.provider8 = a_2.a(new ProviderFactory<>(this.self, 8));
    this.provider7 = a_2.a(new ProviderFactory<>(this.self, 7));
    this.provider11 = a_2.a(new ProviderFactory<>(this.self, 11));
    this.provider10 = a_2.a(new ProviderFactory<>(this.self, 10));
    this.provider12 = a_2.a(new ProviderFactory<>(this.self, 12));
    this.provider6 = a_2.a(new ProviderFactory<>(this.self, 6));
    this.provider5 = a_2.a(new ProviderFactory<>(this.self, 5));
    this.provider4 = a_2.a(new ProviderFactory<>(this.self, 4));
    this.provider13 = a_2.a(new ProviderFactory<>(this.self, 13));
    this.provider14 = a_2.a(new ProviderFactory<>(this.self, 14));
    this.provider15 = a_2.a(new ProviderFactory<>(this.self, 15));
    this.provider16 = a_2.a(new ProviderFactory<>(this.self, 16));
    this.provider3 = a_2.a(new ProviderFactory<>(this.self, 3));
    this.provider2 = a_2.a(new ProviderFactory<>(this.self, 2));
    this.provider19 = a_2.a(new ProviderFactory<>(this.self, 19));
    this.provider20 = a_2.a(new ProviderFactory<>(this.self, 20));
    this.provider18 = a_2.a(new ProviderFactory<>(this.self, 18));
    this.provider17 = a_2.a(new ProviderFactory<>(this.self, 17));
    this.provider23 = a_2.a(new ProviderFactory<>(this.self, 23));
    this.provider22 = a_2.a(new ProviderFactory<>(this.self, 22));
    this.provider25 = a_2.a(new ProviderFactory<>(this.self, 25));
    this.provider26 = a_2.a(new ProviderFactory<>(this.self, 26));
    this.provider24 = a_2.a(new ProviderFactory<>(this.self, 24));
    this.provider27 = a_2.a(new ProviderFactory<>(this.self, 27));
    this.provider21 = a_2.a(new ProviderFactory<>(this.self, 21));
    this.provider30 = a_2.a(new ProviderFactory<>(this.self, 30));
    this.provider31 = a_2.a(new ProviderFactory<>(this.self, 31));
    this.provider32 = a_2.a(new ProviderFactory<>(this.self, 32));
    this.provider33 = a_2.a(new ProviderFactory<>(this.self, 33));
    this.provider29 = a_2.a(new ProviderFactory<>(this.self, 29));
    this.provider28 = a_2.a(new ProviderFactory<>(this.self, 28));
    this.provider36 = a_2.a(new ProviderFactory<>(this.self, 36));
    this.provider37 = a_2.a(new ProviderFactory<>(this.self, 37));
    this.provider35 = a_2.a(new ProviderFactory<>(this.self, 35));
    this.provider34 = a_2.a(new ProviderFactory<>(this.self, 34));
    this.provider40 = a_2.a(new ProviderFactory<>(this.self, 40));
    this.provider41 = a_2.a(new ProviderFactory<>(this.self, 41));
    this.provider42 = a_2.a(new ProviderFactory<>(this.self, 42));
    this.provider43 = a_2.a(new ProviderFactory<>(this.self, 43));
    this.provider39 = a_2.a(new ProviderFactory<>(this.self, 39));
    this.provider38 = a_2.a(new ProviderFactory<>(this.self, 38));
    this.provider46 = a_2.a(new ProviderFactory<>(this.self, 46));
    this.provider47 = a_2.a(new ProviderFactory<>(this.self, 47));
    this.provider48 = a_2.a(new ProviderFactory<>(this.self, 48));
    this.provider49 = a_2.a(new ProviderFactory<>(this.self, 49));
    this.provider50 = a_2.a(new ProviderFactory<>(this.self, 50));
    this.provider51 = a_2.a(new ProviderFactory<>(this.self, 51));
    this.provider52 = a_2.a(new ProviderFactory<>(this.self, 52));
    this.provider53 = a_2.a(new ProviderFactory<>(this.self, 53));
    this.provider54 = a_2.a(new ProviderFactory<>(this.self, 54));
    this.provider55 = a_2.a(new ProviderFactory<>(this.self, 55));
    this.provider56 = a_2.a(new ProviderFactory<>(this.self, 56));
    this.provider57 = a_2.a(new ProviderFactory<>(this.self, 57));
    this.provider58 = a_2.a(new ProviderFactory<>(this.self, 58));
    this.provider45 = a_2.a(new ProviderFactory<>(this.self, 45));
    this.provider59 = a_2.a(new ProviderFactory<>(this.self, 59));
    this.provider60 = a_2.a(new ProviderFactory<>(this.self, 60));
    this.provider61 = a_2.a(new ProviderFactory<>(this.self, 61));
    this.provider62 = a_2.a(new ProviderFactory<>(this.self, 62));
    this.provider44 = a_2.a(new ProviderFactory<>(this.self, 44));
    this.provider65 = a_2.a(new ProviderFactory<>(this.self, 65));
    this.provider66 = a_2.a(new ProviderFactory<>(this.self, 66));
    this.provider64 = a_2.a(new ProviderFactory<>(this.self, 64));
    this.provider63 = a_2.a(new ProviderFactory<>(this.self, 63));
    this.provider69 = a_2.a(new ProviderFactory<>(this.self, 69));
    this.provider70 = a_2.a(new ProviderFactory<>(this.self, 70));
    this.provider71 = a_2.a(new ProviderFactory<>(this.self, 71));
    this.provider72 = a_2.a(new ProviderFactory<>(this.self, 72));
    this.provider73 = a_2.a(new ProviderFactory<>(this.self, 73));
    this.provider68 = a_2.a(new ProviderFactory<>(this.self, 68));
    this.provider67 = a_2.a(new ProviderFactory<>(this.self, 67));
    this.provider74 = a_2.a(new ProviderFactory<>(this.self, 74));
    this.provider77 = a_2.a(new ProviderFactory<>(this.self, 77));
    this.provider78 = a_2.a(new ProviderFactory<>(this.self, 78));
    this.provider76 = a_2.a(new ProviderFactory<>(this.self, 76));
    this.provider75 = a_2.a(new ProviderFactory<>(this.self, 75));
    this.provider81 = a_2.a(new ProviderFactory<>(this.self, 81));
    this.provider82 = a_2.a(new ProviderFactory<>(this.self, 82));
    this.provider80 = a_2.a(new ProviderFactory<>(this.self, 80));
    this.provider79 = a_2.a(new ProviderFactory<>(this.self, 79));
    this.provider85 = a_2.a(new ProviderFactory<>(this.self, 85));
    this.provider86 = a_2.a(new ProviderFactory<>(this.self, 86));
    this.provider84 = a_2.a(new ProviderFactory<>(this.self, 84));
    this.provider83 = a_2.a(new ProviderFactory<>(this.self, 83));
    this.provider89 = a_2.a(new ProviderFactory<>(this.self, 89));
    this.provider88 = a_2.a(new ProviderFactory<>(this.self, 88));
    this.provider87 = a_2.a(new ProviderFactory<>(this.self, 87));
    this.provider92 = a_2.a(new ProviderFactory<>(this.self, 92));
    this.provider93 = a_2.a(new ProviderFactory<>(this.self, 93));
    this.provider91 = a_2.a(new ProviderFactory<>(this.self, 91));
    this.provider90 = a_2.a(new ProviderFactory<>(this.self, 90));
    this.provider96 = a_2.a(new ProviderFactory<>(this.self, 96));
    this.provider95 = a_2.a(new ProviderFactory<>(this.self, 95));
    this.provider94 = a_2.a(new ProviderFactory<>(this.self, 94));
    this.provider99 = a_2.a(new ProviderFactory<>(this.self, 99));
    this.provider98 = a_2.a(new ProviderFactory<>(this.self, 98));
    this.provider97 = a_2.a(new ProviderFactory<>(this.self, 97));
    this.provider1 = a_2.a(new ProviderFactory<>(this.self, 1));
    this.apiClientProvider = this.provider1;
    // Only ids 0 and 100 are wrapped with c_2, and every other id goes through a_2. Keep each id
    // with the wrapper it has here when moving or renumbering lines.
    this.provider0 = c_2.a(new ProviderFactory<>(this.self, 0));
    this.provider100 = c_2.a(new ProviderFactory<>(this.self, 100));
    this.provider102 = a_2.a(new ProviderFactory<>(this.self, 102));
    this.provider101 = a_2.a(new ProviderFactory<>(this.self, 101));
  }

}
