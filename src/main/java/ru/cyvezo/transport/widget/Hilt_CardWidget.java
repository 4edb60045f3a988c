/*
 * Injects the card worker into the card widget the first time it receives a broadcast, using an
 * entry point from the application context, and then hands the broadcast to AppWidgetProvider.
 */
package ru.cyvezo.transport.widget;

import widget.WidgetEntryPoint;

import dagger.hilt.android.EntryPointAccessors;
import a.CoroutineLauncher;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import ru.cyvezo.transport.TransportComponent;
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker;

public abstract class Hilt_CardWidget extends AppWidgetProvider {
  public volatile boolean injected = false;

  public final Object injectionLock = new Object();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!injected) {
      synchronized (injectionLock) {
        if (!injected) {
          WidgetEntryPoint entryPoint = EntryPointAccessors.fromApplication(context, WidgetEntryPoint.class);
          ((CardWidget) this).cardWorker = (VirtualCipurseCardWorker)
              ((TransportComponent) entryPoint).provider62.get();
          // The flag is set only after the field is written, and it is volatile, so a thread that
          // reads true also sees the worker.
          injected = true;
        }
      }
    }
    super.onReceive(context, intent);
  }
}
