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

/**
 * Maps each stored virtual card user to the worker's integer profile info.
 */
public final class LoadCardProfilesCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final VirtualCardViewModel viewModel;

    public LoadCardProfilesCoroutine(VirtualCardViewModel virtualCardViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = virtualCardViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadCardProfilesCoroutine(this.viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        LoadCardProfilesCoroutine coroutine = (LoadCardProfilesCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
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
        // The key is region-specific, so only the current region's users are read.
        String regionalVCardGroupName = keys.getRegionalVCardGroupName(Region.INSTANCE.code(), Region.INSTANCE.getId());
        String stored = App.getAppContext().getSharedPreferences(regionalVCardGroupName, 0).getString("virtual-card-user-set", null);
        // With nothing stored the list is empty, so the map handed on below is empty.
        Collection collection = stored != null ? (Collection) StringsKt.split(stored, new String[]{"|"}, false, 0) : CollectionsKt.emptyList();
        Iterator it = new ArrayList(collection).iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            // There is no try here, so one failing user aborts the loop and the map is never
            // handed on.
            int cardProfileInfo = this.viewModel.getCityExport().getVirtualCipurseCardWorker().getCardProfileInfo(str);
            // Duplicate users collapse to one key, and the last value wins.
            map.put(str, new Integer(cardProfileInfo));
        }
        this.viewModel.getPeriodMapState().setValue(map);
        return Unit.INSTANCE;
    }
}
