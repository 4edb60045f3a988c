/*
 * Extends TransportComponentBase with a row of public, non-final provider slots numbered 1 to 52,
 * and adds no constructor or method of its own. Each slot starts null and stays null until some
 * code assigns it, so reading a slot earlier yields null instead of a provider.
 */
package ru.cyvezo.transport;

import dagger.internal.Provider;

/**
 * Final, so no subclass can add slots; any shared behavior comes only from TransportComponentBase.
 */
public final class TransportInjector extends TransportComponentBase {
  /**
   * Only slots 1 and 48 are typed Provider. Every other slot, 2 to 47 and 49 to 52, is a
   * ViewModelSwitchProvider.
   */
  public Provider injectedSlot1;

  /**
   * First of the ViewModelSwitchProvider slots; this field accepts only a ViewModelSwitchProvider,
   * so assigning the plain Provider held in slot 1 here would not compile.
   */
  public ViewModelSwitchProvider injectedSlot2;

  public ViewModelSwitchProvider injectedSlot3;

  public ViewModelSwitchProvider injectedSlot4;

  public ViewModelSwitchProvider injectedSlot5;

  public ViewModelSwitchProvider injectedSlot6;

  public ViewModelSwitchProvider injectedSlot7;

  public ViewModelSwitchProvider injectedSlot8;

  public ViewModelSwitchProvider injectedSlot9;

  public ViewModelSwitchProvider injectedSlot10;

  public ViewModelSwitchProvider injectedSlot11;

  public ViewModelSwitchProvider injectedSlot12;

  public ViewModelSwitchProvider injectedSlot13;

  public ViewModelSwitchProvider injectedSlot14;

  public ViewModelSwitchProvider injectedSlot15;

  public ViewModelSwitchProvider injectedSlot16;

  public ViewModelSwitchProvider injectedSlot17;

  public ViewModelSwitchProvider injectedSlot18;

  public ViewModelSwitchProvider injectedSlot19;

  public ViewModelSwitchProvider injectedSlot20;

  public ViewModelSwitchProvider injectedSlot21;

  public ViewModelSwitchProvider injectedSlot22;

  public ViewModelSwitchProvider injectedSlot23;

  public ViewModelSwitchProvider injectedSlot24;

  public ViewModelSwitchProvider injectedSlot25;

  public ViewModelSwitchProvider injectedSlot26;

  public ViewModelSwitchProvider injectedSlot27;

  public ViewModelSwitchProvider injectedSlot28;

  public ViewModelSwitchProvider injectedSlot29;

  public ViewModelSwitchProvider injectedSlot30;

  public ViewModelSwitchProvider injectedSlot31;

  public ViewModelSwitchProvider injectedSlot32;

  public ViewModelSwitchProvider injectedSlot33;

  public ViewModelSwitchProvider injectedSlot34;

  public ViewModelSwitchProvider injectedSlot35;

  public ViewModelSwitchProvider injectedSlot36;

  public ViewModelSwitchProvider injectedSlot37;

  public ViewModelSwitchProvider injectedSlot38;

  public ViewModelSwitchProvider injectedSlot39;

  public ViewModelSwitchProvider injectedSlot40;

  public ViewModelSwitchProvider injectedSlot41;

  public ViewModelSwitchProvider injectedSlot42;

  public ViewModelSwitchProvider injectedSlot43;

  public ViewModelSwitchProvider injectedSlot44;

  public ViewModelSwitchProvider injectedSlot45;

  public ViewModelSwitchProvider injectedSlot46;

  public ViewModelSwitchProvider injectedSlot47;

  /**
   * Breaks the run of ViewModelSwitchProvider slots and takes any Provider, so code that treats
   * every slot from 2 upward as a ViewModelSwitchProvider must skip this one.
   */
  public Provider injectedSlot48;

  public ViewModelSwitchProvider injectedSlot49;

  public ViewModelSwitchProvider injectedSlot50;

  public ViewModelSwitchProvider injectedSlot51;

  /**
   * Last slot. The class keeps no array or count of slots, so a slot 53 would need its own new
   * field.
   */
  public ViewModelSwitchProvider injectedSlot52;
}
