/*
 * Builds WorkManager workers from a map of providers keyed by worker class name. createWorker
 * looks up the provider, gets an IndexedReference from it, uses the reference's index to choose
 * which CoroutineWorker to construct, and then fills that worker's WorkerRegistry field from the
 * TransportComponent reached through the reference.
 */
package work.factory;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import app.account.flow.SessionHelper;

import com.google.common.collect.ImmutableMap;

import androidx.work.WorkerFactory;
import androidx.work.ListenableWorker;

import ru.cyvezo.transport.WorkerRegistry;
import ru.cyvezo.transport.IndexedReference;
import ru.cyvezo.transport.TransportComponent;
import ru.cyvezo.transport.workmanager.VirtualCardBackgroundUpdateWorkManager;
import ru.cyvezo.transport.workmanager.VirtualCardStatusWorkManager;

public final class WorkerFactoryImpl extends WorkerFactory {
    public final ImmutableMap workers;

    public WorkerFactoryImpl(ImmutableMap workers) {
        this.workers = workers;
    }

    @Override
    public final ListenableWorker createWorker(Context context, String workerClassName, WorkerParameters workerParameters) {
        javax.inject.Provider provider = (javax.inject.Provider) workers.get(workerClassName);
        // Returning null for an unknown class name tells WorkManager that this factory does not
        // handle it, so its default creation applies.
        if (provider == null) {
            return null;
        }
        IndexedReference indexedReference = (IndexedReference) provider.get();
        CoroutineWorker worker;
        // Index 0 builds the background-update worker; every other index, not only 1, builds the
        // status worker.
        switch (indexedReference.index) {
            case 0: {
                TransportComponent module = indexedReference.holder.component;
                VirtualCardBackgroundUpdateWorkManager manager = new VirtualCardBackgroundUpdateWorkManager(context,
                        workerParameters);
                worker = manager;
                // The registry is set after construction, so the worker's constructor cannot rely
                // on it yet.
                manager.cityExport = (WorkerRegistry) module.provider1.get();
                SessionHelper sessionHelper = (SessionHelper) module.provider4.get();
                break;
            }
            default: {
                TransportComponent module = indexedReference.holder.component;
                VirtualCardStatusWorkManager manager = new VirtualCardStatusWorkManager(context, workerParameters);
                worker = manager;
                manager.workerRegistry = (WorkerRegistry) module.provider1.get();
                SessionHelper sessionHelper = (SessionHelper) module.provider4.get();
                break;
            }
        }
        return worker;
    }
}
