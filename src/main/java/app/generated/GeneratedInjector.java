package app.generated;

import dagger.hilt.internal.GeneratedComponent;

/** Marks the application component: the component that injects App. */
public interface GeneratedInjector extends GeneratedComponent {
}
