package app.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import collections.EmptyList;
import config.Region;
import config.RegionCompanion;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import prefs.Prefs;
import bravifen.ResultKt;
import ru.cyvezo.transport.App;
import ru.cyvezo.transport.fragment.VirtualCardViewModel;
import ru.cyvezo.transport.utils.SettingsKeys;
import storage.UserStore;
import text.Strings;

/**
 * Builds a map from each stored virtual card user to App.userStore.getUser for that user.
 */
public final class LoadVirtualCardUsersCoroutine extends SuspendLambda implements Function2 {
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
        RegionCompanion region = Region.companion;
        // The key depends on the region, so each region keeps its own user set.
        String regionalVCardGroupName = keys.getRegionalVCardGroupName(RegionCompanion.getRegionKey(), Region.groupName);
        UserStore store = App.userStore;
        String stored = Prefs.getString(regionalVCardGroupName, 0, "virtual-card-user-set", null);
        // the users are kept as one '|'-separated string
        Collection collection = stored != null ? (Collection) Strings.split(stored, new String[]{"|"}) : EmptyList.INSTANCE;
        // With no stored preference the list is empty, the loop is skipped and the map stays
        // empty.
        Iterator it = new ArrayList(collection).iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            // A user listed twice keeps one key, and the later lookup overwrites the earlier one.
            map.put(str, App.userStore.getUser(str));
        }
        // Called even when the map is empty.
        this.viewModel.users.k(map);
        return Unit.INSTANCE;
    }
}
