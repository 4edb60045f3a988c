/*
 * Assembles a dependency graph as one object. The constructor keeps the TransportModule and builds
 * one memoizing provider for each binding id from 0 to 102, each a ProviderFactory given this
 * component and its id. DoubleCheck.provider and SingleCheck.provider only wrap a factory and do
 * not call it when they are made, so each binding is built on the first get() of its field and
 * then reused. The same instance implements several entry-point and injector interfaces, so
 * callers reaching it through any of them read the same provider fields and get the same cached
 * objects.
 */
package ru.cyvezo.transport;

import app.generated.GeneratedInjector;
import app.hilt.BuilderEntryPoint;
import app.hilt.ComponentEntryPoint;
import dagger.internal.DoubleCheck;
import dagger.internal.SingleCheck;
import di.TransportModule;
import entry.AppEntryPoint;
import widget.WidgetEntryPoint;
import widget.WidgetInjector;
import dagger.internal.Provider;

/**
 * One instance serves every interface listed here, so two callers holding it through different
 * interfaces share every provider field and every value those providers have already cached.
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
   * Set before the constructor body runs, because field initializers come first, so each
   * ProviderFactory below receives a non-null component; it always refers to this same instance.
   */
  public final TransportComponent self = this;

  /** Hilt's @DisableFragmentGetContextFix binding: none is bound (Hilt's default). */
  @Override
  public java.util.Set<Boolean> getDisableFragmentGetContextFix() {
    // Collections.emptySet() is immutable, so a caller that tries to add to the returned set gets
    // an UnsupportedOperationException instead of changing this binding.
    return java.util.Collections.emptySet();
  }

  /**
   * Assigned first in the constructor, before any provider field, and final, so it never changes
   * for the life of the component.
   */
  public final TransportModule module;

  /**
   * The number in each provider field's name matches the id passed to its ProviderFactory in the
   * constructor. The declarations follow the constructor's assignment order, not the ids:
   * provider9 comes first, and provider0 comes near the end.
   */
  public final Provider provider9;

  public final Provider provider8;

  public final Provider provider7;

  public final Provider provider11;

  public final Provider provider10;

  public final Provider provider12;

  public final Provider provider6;

  public final Provider provider5;

  public final Provider provider4;

  public final Provider provider13;

  public final Provider provider14;

  public final Provider provider15;

  public final Provider provider16;

  public final Provider provider3;

  public final Provider provider2;

  public final Provider provider19;

  public final Provider provider20;

  public final Provider provider18;

  public final Provider provider17;

  public final Provider provider23;

  public final Provider provider22;

  public final Provider provider25;

  public final Provider provider26;

  public final Provider provider24;

  public final Provider provider27;

  public final Provider provider21;

  public final Provider provider30;

  public final Provider provider31;

  public final Provider provider32;

  public final Provider provider33;

  public final Provider provider29;

  public final Provider provider28;

  public final Provider provider36;

  public final Provider provider37;

  public final Provider provider35;

  public final Provider provider34;

  public final Provider provider40;

  public final Provider provider41;

  public final Provider provider42;

  public final Provider provider43;

  public final Provider provider39;

  public final Provider provider38;

  public final Provider provider46;

  public final Provider provider47;

  public final Provider provider48;

  public final Provider provider49;

  public final Provider provider50;

  public final Provider provider51;

  public final Provider provider52;

  public final Provider provider53;

  public final Provider provider54;

  public final Provider provider55;

  public final Provider provider56;

  public final Provider provider57;

  public final Provider provider58;

  public final Provider provider45;

  public final Provider provider59;

  public final Provider provider60;

  public final Provider provider61;

  public final Provider provider62;

  public final Provider provider44;

  public final Provider provider65;

  public final Provider provider66;

  public final Provider provider64;

  public final Provider provider63;

  public final Provider provider69;

  public final Provider provider70;

  public final Provider provider71;

  public final Provider provider72;

  public final Provider provider73;

  public final Provider provider68;

  public final Provider provider67;

  public final Provider provider74;

  public final Provider provider77;

  public final Provider provider78;

  public final Provider provider76;

  public final Provider provider75;

  public final Provider provider81;

  public final Provider provider82;

  public final Provider provider80;

  public final Provider provider79;

  public final Provider provider85;

  public final Provider provider86;

  public final Provider provider84;

  public final Provider provider83;

  public final Provider provider89;

  public final Provider provider88;

  public final Provider provider87;

  public final Provider provider92;

  public final Provider provider93;

  public final Provider provider91;

  public final Provider provider90;

  public final Provider provider96;

  public final Provider provider95;

  public final Provider provider94;

  public final Provider provider99;

  public final Provider provider98;

  public final Provider provider97;

  /**
   * Assigned after ids 2 to 99 in the constructor, and apiClientProvider is set from it right
   * after, so both names hold one wrapper and one cached value.
   */
  public final Provider provider1;

  /** The worker registry (provider1) under the name the paging-source factories read. */
  public final Provider apiClientProvider;

  /**
   * Wrapped with SingleCheck, not DoubleCheck. SingleCheck stores the first value it gets, but
   * threads that call get() at the same moment before anything is stored may each run the factory.
   */
  public final Provider provider0;

  /**
   * Also wrapped with SingleCheck, so the same first-access rule as provider0 applies.
   */
  public final Provider provider100;

  /**
   * Back to DoubleCheck: the first get() runs the factory under a lock, and every later call, from
   * any thread, returns that stored value.
   */
  public final Provider provider102;

  /**
   * Declared after provider102, matching the constructor, where id 101 is the last binding
   * assigned.
   */
  public final Provider provider101;

  /**
   * Every provider field is final, so each must be assigned exactly once here before the
   * constructor returns. The order of the assignments only decides which wrapper goes into which
   * field, because the wrappers do not call a factory when they are created.
   */
  public TransportComponent(final TransportModule module) {
    this.module = module;
    // The number passed to ProviderFactory selects which binding it provides.
    this.provider9 = DoubleCheck.provider(new ProviderFactory<>(this.self, 9));
    // DoubleCheck.provider returns a wrapper that asks the factory for a value on the first get()
    // only and hands back that same stored object afterwards, so this binding is built at most
    // once per component.
    this.provider8 = DoubleCheck.provider(new ProviderFactory<>(this.self, 8));
    this.provider7 = DoubleCheck.provider(new ProviderFactory<>(this.self, 7));
    this.provider11 = DoubleCheck.provider(new ProviderFactory<>(this.self, 11));
    this.provider10 = DoubleCheck.provider(new ProviderFactory<>(this.self, 10));
    this.provider12 = DoubleCheck.provider(new ProviderFactory<>(this.self, 12));
    this.provider6 = DoubleCheck.provider(new ProviderFactory<>(this.self, 6));
    this.provider5 = DoubleCheck.provider(new ProviderFactory<>(this.self, 5));
    this.provider4 = DoubleCheck.provider(new ProviderFactory<>(this.self, 4));
    this.provider13 = DoubleCheck.provider(new ProviderFactory<>(this.self, 13));
    this.provider14 = DoubleCheck.provider(new ProviderFactory<>(this.self, 14));
    this.provider15 = DoubleCheck.provider(new ProviderFactory<>(this.self, 15));
    this.provider16 = DoubleCheck.provider(new ProviderFactory<>(this.self, 16));
    // Ids are assigned out of numeric order throughout, for example 9, 8, 7 and then 11, 10.
    // Renumbering a binding means changing both the field name and the id passed to its factory,
    // or the name stops matching what the field provides.
    this.provider3 = DoubleCheck.provider(new ProviderFactory<>(this.self, 3));
    this.provider2 = DoubleCheck.provider(new ProviderFactory<>(this.self, 2));
    this.provider19 = DoubleCheck.provider(new ProviderFactory<>(this.self, 19));
    this.provider20 = DoubleCheck.provider(new ProviderFactory<>(this.self, 20));
    this.provider18 = DoubleCheck.provider(new ProviderFactory<>(this.self, 18));
    this.provider17 = DoubleCheck.provider(new ProviderFactory<>(this.self, 17));
    this.provider23 = DoubleCheck.provider(new ProviderFactory<>(this.self, 23));
    this.provider22 = DoubleCheck.provider(new ProviderFactory<>(this.self, 22));
    this.provider25 = DoubleCheck.provider(new ProviderFactory<>(this.self, 25));
    this.provider26 = DoubleCheck.provider(new ProviderFactory<>(this.self, 26));
    this.provider24 = DoubleCheck.provider(new ProviderFactory<>(this.self, 24));
    this.provider27 = DoubleCheck.provider(new ProviderFactory<>(this.self, 27));
    this.provider21 = DoubleCheck.provider(new ProviderFactory<>(this.self, 21));
    this.provider30 = DoubleCheck.provider(new ProviderFactory<>(this.self, 30));
    this.provider31 = DoubleCheck.provider(new ProviderFactory<>(this.self, 31));
    this.provider32 = DoubleCheck.provider(new ProviderFactory<>(this.self, 32));
    this.provider33 = DoubleCheck.provider(new ProviderFactory<>(this.self, 33));
    this.provider29 = DoubleCheck.provider(new ProviderFactory<>(this.self, 29));
    this.provider28 = DoubleCheck.provider(new ProviderFactory<>(this.self, 28));
    this.provider36 = DoubleCheck.provider(new ProviderFactory<>(this.self, 36));
    this.provider37 = DoubleCheck.provider(new ProviderFactory<>(this.self, 37));
    this.provider35 = DoubleCheck.provider(new ProviderFactory<>(this.self, 35));
    this.provider34 = DoubleCheck.provider(new ProviderFactory<>(this.self, 34));
    this.provider40 = DoubleCheck.provider(new ProviderFactory<>(this.self, 40));
    this.provider41 = DoubleCheck.provider(new ProviderFactory<>(this.self, 41));
    this.provider42 = DoubleCheck.provider(new ProviderFactory<>(this.self, 42));
    this.provider43 = DoubleCheck.provider(new ProviderFactory<>(this.self, 43));
    this.provider39 = DoubleCheck.provider(new ProviderFactory<>(this.self, 39));
    this.provider38 = DoubleCheck.provider(new ProviderFactory<>(this.self, 38));
    this.provider46 = DoubleCheck.provider(new ProviderFactory<>(this.self, 46));
    this.provider47 = DoubleCheck.provider(new ProviderFactory<>(this.self, 47));
    this.provider48 = DoubleCheck.provider(new ProviderFactory<>(this.self, 48));
    this.provider49 = DoubleCheck.provider(new ProviderFactory<>(this.self, 49));
    this.provider50 = DoubleCheck.provider(new ProviderFactory<>(this.self, 50));
    this.provider51 = DoubleCheck.provider(new ProviderFactory<>(this.self, 51));
    this.provider52 = DoubleCheck.provider(new ProviderFactory<>(this.self, 52));
    this.provider53 = DoubleCheck.provider(new ProviderFactory<>(this.self, 53));
    this.provider54 = DoubleCheck.provider(new ProviderFactory<>(this.self, 54));
    this.provider55 = DoubleCheck.provider(new ProviderFactory<>(this.self, 55));
    this.provider56 = DoubleCheck.provider(new ProviderFactory<>(this.self, 56));
    this.provider57 = DoubleCheck.provider(new ProviderFactory<>(this.self, 57));
    this.provider58 = DoubleCheck.provider(new ProviderFactory<>(this.self, 58));
    this.provider45 = DoubleCheck.provider(new ProviderFactory<>(this.self, 45));
    this.provider59 = DoubleCheck.provider(new ProviderFactory<>(this.self, 59));
    this.provider60 = DoubleCheck.provider(new ProviderFactory<>(this.self, 60));
    this.provider61 = DoubleCheck.provider(new ProviderFactory<>(this.self, 61));
    this.provider62 = DoubleCheck.provider(new ProviderFactory<>(this.self, 62));
    // Id 44 is assigned only after ids 45 to 62, matching its place among the field declarations;
    // the later id gives no earlier access, since nothing is built until get() is called.
    this.provider44 = DoubleCheck.provider(new ProviderFactory<>(this.self, 44));
    this.provider65 = DoubleCheck.provider(new ProviderFactory<>(this.self, 65));
    this.provider66 = DoubleCheck.provider(new ProviderFactory<>(this.self, 66));
    this.provider64 = DoubleCheck.provider(new ProviderFactory<>(this.self, 64));
    this.provider63 = DoubleCheck.provider(new ProviderFactory<>(this.self, 63));
    this.provider69 = DoubleCheck.provider(new ProviderFactory<>(this.self, 69));
    this.provider70 = DoubleCheck.provider(new ProviderFactory<>(this.self, 70));
    this.provider71 = DoubleCheck.provider(new ProviderFactory<>(this.self, 71));
    this.provider72 = DoubleCheck.provider(new ProviderFactory<>(this.self, 72));
    this.provider73 = DoubleCheck.provider(new ProviderFactory<>(this.self, 73));
    this.provider68 = DoubleCheck.provider(new ProviderFactory<>(this.self, 68));
    this.provider67 = DoubleCheck.provider(new ProviderFactory<>(this.self, 67));
    this.provider74 = DoubleCheck.provider(new ProviderFactory<>(this.self, 74));
    this.provider77 = DoubleCheck.provider(new ProviderFactory<>(this.self, 77));
    this.provider78 = DoubleCheck.provider(new ProviderFactory<>(this.self, 78));
    this.provider76 = DoubleCheck.provider(new ProviderFactory<>(this.self, 76));
    this.provider75 = DoubleCheck.provider(new ProviderFactory<>(this.self, 75));
    this.provider81 = DoubleCheck.provider(new ProviderFactory<>(this.self, 81));
    this.provider82 = DoubleCheck.provider(new ProviderFactory<>(this.self, 82));
    this.provider80 = DoubleCheck.provider(new ProviderFactory<>(this.self, 80));
    this.provider79 = DoubleCheck.provider(new ProviderFactory<>(this.self, 79));
    this.provider85 = DoubleCheck.provider(new ProviderFactory<>(this.self, 85));
    this.provider86 = DoubleCheck.provider(new ProviderFactory<>(this.self, 86));
    this.provider84 = DoubleCheck.provider(new ProviderFactory<>(this.self, 84));
    this.provider83 = DoubleCheck.provider(new ProviderFactory<>(this.self, 83));
    this.provider89 = DoubleCheck.provider(new ProviderFactory<>(this.self, 89));
    this.provider88 = DoubleCheck.provider(new ProviderFactory<>(this.self, 88));
    this.provider87 = DoubleCheck.provider(new ProviderFactory<>(this.self, 87));
    this.provider92 = DoubleCheck.provider(new ProviderFactory<>(this.self, 92));
    this.provider93 = DoubleCheck.provider(new ProviderFactory<>(this.self, 93));
    this.provider91 = DoubleCheck.provider(new ProviderFactory<>(this.self, 91));
    this.provider90 = DoubleCheck.provider(new ProviderFactory<>(this.self, 90));
    this.provider96 = DoubleCheck.provider(new ProviderFactory<>(this.self, 96));
    this.provider95 = DoubleCheck.provider(new ProviderFactory<>(this.self, 95));
    this.provider94 = DoubleCheck.provider(new ProviderFactory<>(this.self, 94));
    this.provider99 = DoubleCheck.provider(new ProviderFactory<>(this.self, 99));
    this.provider98 = DoubleCheck.provider(new ProviderFactory<>(this.self, 98));
    this.provider97 = DoubleCheck.provider(new ProviderFactory<>(this.self, 97));
    // Id 1 is assigned after ids 2 to 99 so that the alias on the next line copies a reference
    // that has already been set.
    this.provider1 = DoubleCheck.provider(new ProviderFactory<>(this.self, 1));
    // Copies the reference, so it must stay after the provider1 assignment; both fields then
    // return the same cached object rather than two separately built ones.
    this.apiClientProvider = this.provider1;
    // Only ids 0 and 100 are wrapped with SingleCheck, and every other id goes through DoubleCheck. Keep each id
    // with the wrapper it has here when moving or renumbering lines.
    this.provider0 = SingleCheck.provider(new ProviderFactory<>(this.self, 0));
    // Under SingleCheck, id 100 can be built more than once if several threads make the first call
    // together. Once a value is stored, later calls return it.
    this.provider100 = SingleCheck.provider(new ProviderFactory<>(this.self, 100));
    // One of the last two assignments; after the next line every final provider field is set and
    // the component can be handed out.
    this.provider102 = DoubleCheck.provider(new ProviderFactory<>(this.self, 102));
    this.provider101 = DoubleCheck.provider(new ProviderFactory<>(this.self, 101));
  }

}
