/*
 * Builds and caches the dependency component for one owner, picking the path by the kind set in
 * the constructor. For kind 0 it makes a TransportComponent from the owner's application object.
 * For any other kind it asks the Fragment's host for its parent component through an entry point
 * and makes a FragmentComponentImpl from it. Both paths use double-checked locking on the volatile
 * component field and the private lock, so concurrent callers of generatedComponent() all get the
 * same instance.
 */
package app.hilt;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.U;

import dagger.hilt.internal.GeneratedComponent;
import app.generated.GeneratedComponentManager;

import dagger.hilt.internal.Preconditions;

import entrypoints.EntryPointLookup;

import modules.ApplicationContextModule;

import ru.cyvezo.transport.FragmentComponentImpl;
import ru.cyvezo.transport.Hilt_App;
import ru.cyvezo.transport.TransportComponent;
import ru.cyvezo.transport.ViewModelFactoryComponent;

/**
 * Lazily builds one component per owner. Kind 0 builds a TransportComponent from a U owner, and
 * kind 1 builds a FragmentComponentImpl from a Fragment fragment.
 */
public final class ActivityComponentManager implements GeneratedComponentManager
{

    /** Объект блокировки для потокобезопасной инициализации */
    public final Object lock;

    /** Кэшированный компонент (TransportComponent или FragmentComponentImpl) */
    public volatile GeneratedComponent component;

    /** Источник владельца (U для Application или Fragment) */
    public final Object owner;
/**
 * Set only by the constructors: 0 for the U owner and 1 for the Fragment owner. generatedComponent()
 * dispatches on it.
 */
public final int kind;
    /**
     * Owner for the kind-0 path, which createApplicationComponent() reads back by casting owner to
     * U.
     */
    public ActivityComponentManager(U owner)
    {
        this.kind = 0;
        this.lock = new Object();
        this.owner = owner;
    }

    /**
     * Strips ContextWrapper layers until it reaches an Activity or a context that is not a
     * wrapper. For example, ContextWrapper(ContextWrapper(activity)) returns activity, and a
     * wrapper chain ending in a plain Context returns that base context.
     */
    public static final Context unwrapContext(Context context)
    {
        while ((context instanceof ContextWrapper) && !(context instanceof android.app.Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /**
     * Kind-0 path: the first call builds the component and later calls return the cached one.
     */
    private final Object createApplicationComponent()
    {
        // The unlocked read avoids taking the lock once the component exists, and the second check
        // under the lock stops two threads from each building a component.
        if (((TransportComponent) this.component) == null) {
            synchronized (this.lock) {
                if (((TransportComponent) this.component) == null) {
                    U supplier = (U) this.owner;
                    // Builds the module from the owner's d field, cast to Hilt_App; the cast fails
                    // if d holds another type.
                    ApplicationContextModule module = new ApplicationContextModule((Hilt_App) supplier.d, (byte) 0);
                    this.component = new TransportComponent(module);
                }
            }
        }
        return (TransportComponent) this.component;
    }

    /**
     * Does not cache its result, so callers must go through generatedComponent() to get the shared
     * instance.
     */
    public FragmentComponentImpl createFragmentComponent()
    {
        Fragment fragment = (Fragment) this.owner;
        // A detached Fragment has no host yet, so no parent component can be found.
        if (fragment.getHost() == null)
            throw new NullPointerException("Hilt Fragments must be attached before creating the component.");
        Object host = fragment.getHost();
        // The host must itself manage a generated component, because its entry point supplies the
        // parent below.
        Preconditions.checkArgument((fragment.getHost() instanceof GeneratedComponentManager),
                "Hilt Fragments must be attached to an @AndroidEntryPoint Activity. Found: %s", host.getClass());

        // The parent is the host activity's component, read from the activityComponent field of
        // the entry point found on the host.
        ViewModelFactoryComponent parentComponent = ((ViewModelFactoryComponent) (FragmentEntryPoint) EntryPointLookup.lookup(FragmentEntryPoint.class, fragment.getHost())).activityComponent;
        return new FragmentComponentImpl(parentComponent, fragment);
    }

    @Override
    public final Object generatedComponent() {
        switch(kind) {
            case 0:
                return this.createApplicationComponent();
            default:
                // Same double-checked pattern as the kind-0 path, but the component is built by
                // createFragmentComponent(), which needs the Fragment to be attached at that
                // point.
                FragmentComponentImpl fragmentComponent = (FragmentComponentImpl)this.component;
                if (fragmentComponent == null) {
                    Object lock = this.lock;
                    synchronized(lock) {
                        fragmentComponent = (FragmentComponentImpl)this.component;
                        if (fragmentComponent == null) {
                            this.component = this.createFragmentComponent();
                        }
                    }
                }
                return (FragmentComponentImpl)this.component;
        }
    }

    /**
     * Owner for the Fragment path, where kind 1 routes generatedComponent() to
     * createFragmentComponent().
     */
    public ActivityComponentManager(Fragment owner)
    {
        this.kind = 1;
        this.lock = new Object();
        this.owner = owner;
    }
}
