package injector;

/** Dagger's MembersInjector under the name the generated members injectors use. */
public interface InstanceInjector<T> extends dagger.MembersInjector<T> {
}
