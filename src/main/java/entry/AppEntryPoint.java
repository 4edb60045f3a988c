package entry;

import app.hilt.ApplicationEntryPoint;

/** The application component's entry point. */
public interface AppEntryPoint extends ApplicationEntryPoint, dagger.hilt.android.flags.FragmentGetContextFix.FragmentGetContextFixEntryPoint {
}
