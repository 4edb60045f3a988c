/*
 * Retains an activity component and a callback provider across configuration changes. When the
 * ViewModel is cleared, it finds the MainThreadChecker through the component's retained entry
 * point and calls assertIdleOnMainThread().
 */
package app.hilt;

import androidx.lifecycle.ViewModel;

import app.threads.MainThreadChecker;

import entrypoints.EntryPointLookup;

import callback.CallbackProvider;

import ru.cyvezo.transport.ActivityComponentImpl;

public final class ActivityComponentViewModel extends ViewModel {
    public final ActivityComponentImpl holder;
    public final CallbackProvider provider;

    /**
     * @param holder компонент, из которого берётся проверка главного потока.
     * @param provider провайдер, хранимый вместе с компонентом.
     */
    public ActivityComponentViewModel(ActivityComponentImpl holder, CallbackProvider provider) {
        this.holder = holder;
        this.provider = provider;
    }

    /**
     * Through assertIdleOnMainThread(), clearing throws IllegalStateException off the main thread
     * and ClassCastException when the checker's pending set is not empty.
     */
    @Override
    protected final void onCleared() {
        ((MainThreadChecker) ((ActivityComponentImpl) (RetainedEntryPoint) EntryPointLookup.lookup(RetainedEntryPoint.class, this.holder)).factoryProvider.get())
                .assertIdleOnMainThread();
    }
}
