/*
 * LiveData observer shared by several main-activity streams, where mode picks how each value is
 * handled. The values are a loading flag that may show a server-connect sheet, the city list,
 * three WorkInfo lists turned into virtual card states, and loading flags that trigger navigation
 * or reloads. Each case casts the value to the type it expects, so an instance observing a stream
 * of another type throws ClassCastException.
 */
package app.main;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import app.sync.CardWorkNames;
import app.ui.ServerConnectBottomSheet;

import java.util.Collection;
import java.util.List;

import ru.cyvezo.transport.activity.NewMainActivity;
import ru.cyvezo.transport.activity.ServerConnectViewModel;
import ru.cyvezo.transport.fragment.BannersViewModel;
import ru.cyvezo.transport.fragment.FaqViewModel;

public final class MainLiveDataObserver implements Observer {
    public final int mode;
    public final NewMainActivity activity;

    public MainLiveDataObserver(NewMainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        // index serves the while loops of cases 2 and 3; only one case runs per call, and each
        // call starts it at 0.
        int index = 0;
        final NewMainActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                Boolean isLoading = (Boolean) obj;
                int initialValue = NewMainActivity.initialValue;
                // The sheet is shown only for true while the activity is resumed; false, or a
                // non-resumed activity, does nothing. isLoading is unboxed, so a null value
                // throws.
                if (isLoading.booleanValue() && activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    ServerConnectViewModel viewModel = (ServerConnectViewModel) activity.serverConnectViewModelLazy.getValue();
                    // Retry is disabled and connection state set to false before show, so both
                    // hold even if showing the sheet fails.
                    viewModel.retryEnabled = false;
                    viewModel.connectionState.setValue(Boolean.FALSE);
                    try {
                        new ServerConnectBottomSheet().show(activity.getSupportFragmentManager(), "ServerConnectAvailableBottomSheetDialogFragment");
                        return;
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            case 1:
                // Stores the list exactly as given, null included; MainFlagClickListener checks
                // for null and size before using it.
                activity.cities = (List) obj;
                return;
            case 2: {
                List list = (List) obj;
                int initialValue = NewMainActivity.initialValue;
                Collection collection = (Collection) list;
                if (collection != null && !collection.isEmpty()) {
                    while (index < list.size()) {
                        androidx.work.WorkInfo item = (androidx.work.WorkInfo) list.get(index);
                        // The state sent is the WorkInfo state's ordinal plus one, for example
                        // RUNNING (ordinal 1) sends 2. Items are sent in list order, so the last
                        // item's state is the one set last.
                        activity.getVirtualCardViewModel().setCardState(item.getState().ordinal() + 1, CardWorkNames.payCardsCheckName());
                        index++;
                    }
                    return;
                }
                // An empty or null list sends 6, the same value CANCELLED, the sixth state
                // constant, produces.
                activity.getVirtualCardViewModel().setCardState(6, CardWorkNames.payCardsCheckName());
                return;
            }
            case 3: {
                List list = (List) obj;
                int initialValue = NewMainActivity.initialValue;
                Collection collection = (Collection) list;
                if (collection != null && !collection.isEmpty()) {
                    while (index < list.size()) {
                        androidx.work.WorkInfo item = (androidx.work.WorkInfo) list.get(index);
                        // Same mapping as case 2, under the processing-cards check name.
                        activity.getVirtualCardViewModel().setCardState(item.getState().ordinal() + 1, CardWorkNames.processingCardsCheckName());
                        index++;
                    }
                    return;
                }
                activity.getVirtualCardViewModel().setCardState(6, CardWorkNames.processingCardsCheckName());
                return;
            }
            case 4: {
                List list = (List) obj;
                int initialValue = NewMainActivity.initialValue;
                Collection collection = (Collection) list;
                // Items use the background-cards check name, and an empty or null list sends state
                // 6 under the same name.
                if (collection != null && !collection.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        androidx.work.WorkInfo item = (androidx.work.WorkInfo) list.get(i);
                        activity.getVirtualCardViewModel().setCardState(item.getState().ordinal() + 1, CardWorkNames.backgroundCardsCheckName());
                    }
                    return;
                }
                activity.getVirtualCardViewModel().setCardState(6, CardWorkNames.backgroundCardsCheckName());
                return;
            }
            case 5: {
                Boolean isLoading = (Boolean) obj;
                int initialValue = NewMainActivity.initialValue;
                // The value is cast but not inspected, so any change, true or false, triggers
                // navigation.
                activity.navigateAfterLoad();
                return;
            }
            case 6: {
                Boolean isLoading = (Boolean) obj;
                int initialValue = NewMainActivity.initialValue;
                // A reload runs only when loading has finished and a reload is pending. In that
                // case the four loads start in this order and navigation is skipped.
                if (!isLoading.booleanValue() && activity.reloadPending) {
                    activity.getNewsViewModel().loadNews();
                    ((BannersViewModel) activity.bannersViewModelLazy.getValue()).loadBanners();
                    activity.getServicesViewModel().loadServices();
                    ((FaqViewModel) activity.faqViewModelLazy.getValue()).loadFaq();
                    return;
                }
                // Every other combination, including still loading, navigates.
                activity.navigateAfterLoad();
                return;
            }
            case 7: {
                Boolean isLoading = (Boolean) obj;
                int initialValue = NewMainActivity.initialValue;
                activity.navigateAfterLoad();
                return;
            }
            default: {
                Boolean isLoading = (Boolean) obj;
                int initialValue = NewMainActivity.initialValue;
                // Navigation runs first, then a ClearViewsCoroutine is launched in the lifecycle
                // scope to refresh news icons.
                activity.navigateAfterLoad();
                a.CoroutineLauncher.launchFunction(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity), null, null, new ClearViewsCoroutine(activity, null), 3);
                return;
            }
        }
    }
}
