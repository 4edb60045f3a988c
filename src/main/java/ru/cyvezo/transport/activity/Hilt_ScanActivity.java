/*
 * BaseActivity subclass that builds one component manager lazily and exposes its component through
 * generatedComponent. It routes the default view-model factory through ReviewUtils. onCreate takes
 * a CallbackProvider from the manager and gives it creation extras, and onDestroy clears them, so
 * extras stored here do not outlive this activity instance.
 */
package ru.cyvezo.transport.activity;

import app.review.ReviewUtils;

import androidx.lifecycle.viewmodel.CreationExtras;

import app.generated.GeneratedComponentManager;

import android.os.Bundle;

import androidx.appcompat.app.m_2;
import androidx.lifecycle.ViewModelProvider;

import callback.CallbackProvider;

import hilt.ActivityComponentManager;

public abstract class Hilt_ScanActivity extends BaseActivity implements GeneratedComponentManager {
    /**
     * Built at most once, by getComponentManager; volatile so a thread that reads it as non-null
     * outside the lock also sees the finished object.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;
    public CallbackProvider viewModelHolder;

    public Hilt_ScanActivity() {
        super();
        // Registered in the constructor so the listener exists before any context becomes
        // available; each of these activity classes passes its own integer, 5 here.
        addOnContextAvailableListener(new m_2(this, 5));
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory instead of replacing it: ReviewUtils gets both this
        // activity and the default factory to produce the one returned.
        return ReviewUtils.getReviewViewModel(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A holder is fetched only when the application implements GeneratedComponentManager;
        // otherwise viewModelHolder stays null, which onDestroy allows for.
        if (getApplication() instanceof GeneratedComponentManager) {
            this.viewModelHolder = getComponentManager().getCallbackProvider();
            CallbackProvider callbackProvider = this.viewModelHolder;
            // Hand the default creation extras to the holder once
            if (((CreationExtras) callbackProvider.creationExtras) == null) {
                callbackProvider.creationExtras = (CreationExtras) getDefaultViewModelCreationExtras();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CallbackProvider callbackProvider = this.viewModelHolder;
        // Null when onCreate skipped the holder because the application is not a
        // GeneratedComponentManager.
        if (callbackProvider != null) {
            // Runs after super.onDestroy; if the same holder comes back later, its null check in
            // onCreate stores fresh extras instead of keeping these.
            callbackProvider.creationExtras = null;
        }
    }

    public final ActivityComponentManager getComponentManager() {
        // Double-checked locking: the unlocked check avoids the lock once the manager exists, and
        // the check inside the lock stops two racing threads from each building one.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }
}
