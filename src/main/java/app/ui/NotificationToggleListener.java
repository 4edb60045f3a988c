package app.ui;

import android.widget.CompoundButton;

import ru.cyvezo.transport.fragment.NotificationsFragmentViewModel;
import util.KotlinUtils;

public final class NotificationToggleListener
implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final NotificationsSettingsFragment fragment;

    public NotificationToggleListener(NotificationsSettingsFragment notificationsSettingsFragment, int mode) {
        this.mode = mode;
        this.fragment = notificationsSettingsFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Mode 0 launches NotificationsRefreshJob and any other mode launches
        // NotificationsToggleSuspend, each with the new checked state.
        switch (this.mode) {
            default: {
                NotificationsFragmentViewModel viewModel = this.fragment.getViewModel();
                KotlinUtils.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(viewModel), null, null, new NotificationsToggleSuspend(viewModel, isChecked), 3);
                return;
            }
            case 0: 
        }
        NotificationsFragmentViewModel viewModel = this.fragment.getViewModel();
        // Each change launches a new job, and nothing here cancels an earlier one.
        KotlinUtils.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(viewModel), null, null, new NotificationsRefreshJob(viewModel, isChecked), 3);
    }
}
