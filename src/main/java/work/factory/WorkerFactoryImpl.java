package work.factory;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import app.account.flow.SessionHelper;

import com.google.common.collect.ImmutableMap;

import result.H_2;
import result.r_2;

import ru.cyvezo.transport.WorkerRegistry;
import ru.cyvezo.transport.IndexedReference;
import ru.cyvezo.transport.TransportComponent;
import ru.cyvezo.transport.workmanager.VirtualCardBackgroundUpdateWorkManager;
import ru.cyvezo.transport.workmanager.VirtualCardStatusWorkManager;

/**
 * Builds workers by class name from the injected map. Names not in the map give null.
 */
public final class WorkerFactoryImpl extends H_2 {
    public final ImmutableMap workers;

    public WorkerFactoryImpl(ImmutableMap workers) {
        this.workers = workers;
    }

    @Override
    public final r_2 a(Context context, String workerClassName, WorkerParameters workerParameters) {
        // Keys are worker class names; an unknown name yields null rather than an exception.
        b1.a_2 provider = (b1.a_2) workers.get(workerClassName);
        if (provider == null) {
            return null;
        }
        IndexedReference indexedReference = (IndexedReference) provider.get();
        CoroutineWorker worker;
        // Index 0 builds the background-update worker, and any other index builds the status
        // worker. A new worker type needs its own case here.
        switch (indexedReference.index) {
            case 0: {
                TransportComponent module = indexedReference.holder.module;
                VirtualCardBackgroundUpdateWorkManager manager = new VirtualCardBackgroundUpdateWorkManager(context,
                        workerParameters);
                worker = manager;
                // workerRegistry is set after construction, so it is still unset while the
                // constructor runs.
                manager.workerRegistry = (WorkerRegistry) module.workerRegistryProvider.get();
                SessionHelper sessionHelper = (SessionHelper) module.sessionHelperProvider.get();
                break;
            }
            default: {
                TransportComponent module = indexedReference.holder.module;
                VirtualCardStatusWorkManager manager = new VirtualCardStatusWorkManager(context, workerParameters);
                worker = manager;
                manager.workerRegistry = (WorkerRegistry) module.workerRegistryProvider.get();
                SessionHelper sessionHelper = (SessionHelper) module.sessionHelperProvider.get();
                break;
            }
        }
        return worker;
    }
}
