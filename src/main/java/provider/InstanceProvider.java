package provider;

/** Dagger's provider under the name the generated factories and members injectors use. */
public interface InstanceProvider<T> extends javax.inject.Provider<T> {
}
