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
 * Maps each stored virtual card user to the worker's visual info for that card.
 */
public final class LoadCardVisualsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final VirtualCardViewModel viewModel;

    public LoadCardVisualsCoroutine(VirtualCardViewModel virtualCardViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = virtualCardViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadCardVisualsCoroutine(this.viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        LoadCardVisualsCoroutine coroutine = (LoadCardVisualsCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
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
        // Uses the same key and preference as the other card loaders, so all of them read one user
        // list.
        String regionalVCardGroupName = keys.getRegionalVCardGroupName(Region.INSTANCE.code(), Region.INSTANCE.getId());
        String stored = App.getAppContext().getSharedPreferences(regionalVCardGroupName, 0).getString("virtual-card-user-set", null);
        // A missing preference gives an empty list and an empty map below.
        Collection collection = stored != null ? (Collection) StringsKt.split(stored, new String[]{"|"}, false, 0) : CollectionsKt.emptyList();
        Iterator it = new ArrayList(collection).iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            // An exception from getCardVisualInfo escapes, so nothing is handed on for any user.
            map.put(str, this.viewModel.getCityExport().getVirtualCipurseCardWorker().getCardVisualInfo(str));
        }
        // Reached only when every lookup succeeded.
        this.viewModel.getCardNumbersState().setValue(map);
        return Unit.INSTANCE;
    }
}
