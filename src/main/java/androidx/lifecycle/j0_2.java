package androidx.lifecycle;

import kotlinx.coroutines.CoroutineScope;

/** The lifecycle coroutine scopes under their short name. */
public final class j0_2 {
    private j0_2() {
    }

    /** lifecycleScope of a LifecycleOwner (activity, fragment). */
    public static LifecycleCoroutineScope c(LifecycleOwner owner) {
        return LifecycleOwnerKt.getLifecycleScope(owner);
    }

    /** viewModelScope of a ViewModel. */
    public static CoroutineScope d(ViewModel viewModel) {
        return ViewModelKt.getViewModelScope(viewModel);
    }
}
