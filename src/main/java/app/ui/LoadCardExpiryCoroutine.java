package app.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import common.Region;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import bravifen.ResultKt;
import ru.cyvezo.transport.App;
import ru.cyvezo.transport.fragment.VirtualCardViewModel;
import ru.cyvezo.transport.utils.SettingsKeys;
import ru.cyvezo.transport.virtualcard.VirtualCipurseCardWorker;

/**
 * Maps each stored virtual card user to whether that card's expiry date is valid.
 */
public final class LoadCardExpiryCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final VirtualCardViewModel viewModel;

    public LoadCardExpiryCoroutine(VirtualCardViewModel virtualCardViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = virtualCardViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadCardExpiryCoroutine(this.viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        LoadCardExpiryCoroutine coroutine = (LoadCardExpiryCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        HashMap map = new HashMap();
        SettingsKeys keys = SettingsKeys.INSTANCE;
        // Uses the same region-specific key and preference as the other card loaders, so all of
        // them read one user list.
        String regionalVCardGroupName = keys.getRegionalVCardGroupName(Region.INSTANCE.code(), Region.INSTANCE.getId());
        String stored = App.getAppContext().getSharedPreferences(regionalVCardGroupName, 0).getString("virtual-card-user-set", null);
        // No stored value gives an empty list and an empty map.
        Collection collection = stored != null ? (Collection) StringsKt.split(stored, new String[]{"|"}, false, 0) : CollectionsKt.emptyList();
        Iterator it = new ArrayList(collection).iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            try {
                // Read per user inside the try, so a failure from the worker drops only that user
                // and the rest still load.
                VirtualCipurseCardWorker virtualCipurseCardWorker = this.viewModel.getCityExport().getVirtualCipurseCardWorker();
                map.put(str, virtualCipurseCardWorker.cardExpDateValid(virtualCipurseCardWorker.getCardExpdate(str)));
            } catch (Exception unused) {
                // a card without a readable expiry date is left out
            }
        }
        // Users that failed are absent from the map, not mapped to false.
        this.viewModel.getCardStatusesState().setValue(map);
        return Unit.INSTANCE;
    }
}
