/*
 * Coroutine body that stores a user list as one string under the key virtual-card-user-set in a
 * SharedPreferences file named by SettingsKeys.getRegionalVCardGroupName for the current region
 * group and regional prefix. The file name is worked out at each run, so a region change before
 * the job runs changes where the data lands. Any exception is swallowed and the job still returns
 * Unit.
 */
package app.ui;

import android.content.SharedPreferences;

import java.util.List;

import app.core.AppHelper;
import ru.cyvezo.transport.App;
import ru.cyvezo.transport.utils.SettingsKeys;
import app.analytics2.AppState;
import app.analytics2.SecureSettings;

/** Saves the virtual card user list, joined with "|", into the regional preferences. */
public final class SaveVirtualCardUsersJob extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final List $data;

    public SaveVirtualCardUsersJob(List list, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$data = list;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((SaveVirtualCardUsersJob) create(obj, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new SaveVirtualCardUsersJob(this.$data, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        try {
            SettingsKeys settingsKeys = SettingsKeys.INSTANCE;
            SecureSettings secureSettings = AppState.INSTANCE;
            String name = settingsKeys.getRegionalVCardGroupName(SecureSettings.getRegionGroup(), AppState.getRegionalPrefix());
            // Joins each element's toString with "|" and no prefix or suffix; limit -1 disables
            // truncation, so "..." never appears. For ["A", "B"] the text is "A|B"; an empty list
            // stores an empty string.
            String text = kotlin.collections.CollectionsKt.joinToString((Iterable) this.$data, "|", "", "", -1, "...", null);
            AppHelper appHelper = App.lockHolder;
            SharedPreferences.Editor edit = AppHelper.getAppContext().getSharedPreferences(name, 0).edit();
            edit.putString("virtual-card-user-set", text);
            // commit writes synchronously, so the coroutine's thread blocks until the write ends.
            edit.commit();
        } catch (Exception unused) {
        }
        return kotlin.Unit.INSTANCE;
    }
}
