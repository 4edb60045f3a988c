package hilt;

import android.app.Activity;
import android.app.Application;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.generated.GeneratedComponentManager;
import app.hilt.ActivityComponentViewModel;
import app.threads.HiltViewModelFactory;

import callback.CallbackProvider;

import ru.cyvezo.transport.ActivityComponentImpl;
import ru.cyvezo.transport.ViewModelFactoryComponent;

/**
 * Hilt's ActivityComponentManager for one activity. The activity component is built lazily on the
 * retained component, which lives in a holder view model in the activity's ViewModelStore, so it
 * survives configuration changes while each activity instance gets its own activity component.
 */
public final class ActivityComponentManager implements GeneratedComponentManager {
    public final Activity activity;
    private final Object componentLock = new Object();
    private volatile ViewModelFactoryComponent component;

    public ActivityComponentManager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final Object generatedComponent() {
        if (component == null) {
            synchronized (componentLock) {
                if (component == null) {
                    component = createComponent();
                }
            }
        }
        return component;
    }

    /** The holder of the creation extras, shared by every instance of this activity. */
    public final CallbackProvider getCallbackProvider() {
        return retainedHolder().provider;
    }

    private ViewModelFactoryComponent createComponent() {
        Application application = activity.getApplication();
        if (!(application instanceof GeneratedComponentManager)) {
            throw new IllegalStateException("Hilt Activity must be attached to an @HiltAndroidApp Application. "
                    + (Application.class.equals(application.getClass())
                        ? "Did you forget to specify your Application's class name in your manifest's <application />'s android:name attribute?"
                        : "Found: " + application.getClass()));
        }
        ActivityComponentImpl retained = retainedHolder().holder;
        return new ViewModelFactoryComponent(retained.singletonComponent, retained, activity);
    }

    /** The retained holder; the factory with id 1 builds it on first use for this ViewModelStore. */
    private ActivityComponentViewModel retainedHolder() {
        ComponentActivity owner = (ComponentActivity) activity;
        return new ViewModelProvider(owner, new HiltViewModelFactory(owner, 1)).get(ActivityComponentViewModel.class);
    }
}
