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
 * Builds a map from each stored virtual card to whether it is flagged as in the middle of a sync
 * (App.lockHolder); the card screens show flagged cards as temporarily blocked.
 */
public final class LoadVirtualCardUsersCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final VirtualCardViewModel viewModel;

    public LoadVirtualCardUsersCoroutine(VirtualCardViewModel virtualCardViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = virtualCardViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadVirtualCardUsersCoroutine(this.viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        LoadVirtualCardUsersCoroutine coroutine = (LoadVirtualCardUsersCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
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
        // The key depends on the region, so each region keeps its own user set.
        String regionalVCardGroupName = keys.getRegionalVCardGroupName(Region.INSTANCE.code(), Region.INSTANCE.getId());
        String stored = App.getAppContext().getSharedPreferences(regionalVCardGroupName, 0).getString("virtual-card-user-set", null);
        // the users are kept as one '|'-separated string
        Collection collection = stored != null ? (Collection) StringsKt.split(stored, new String[]{"|"}, false, 0) : CollectionsKt.emptyList();
        // With no stored preference the list is empty, the loop is skipped and the map stays
        // empty.
        Iterator it = new ArrayList(collection).iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            // A card listed twice keeps one key, and the later lookup overwrites the earlier one.
            map.put(str, Boolean.valueOf(App.lockHolder.isVidFlagged(str)));
        }
        // Called even when the map is empty.
        this.viewModel.getTempBlockedState().setValue(map);
        return Unit.INSTANCE;
    }
}
