// Stand-in for the RuStore SDK (ru.rustore.sdk:core), which no registry serves: the success
// callback of ru.rustore.sdk.core.tasks.Task, in the package the app's task helpers use.
package app.tasks;

public interface SuccessListener<T> {
    void onSuccess(T result);
}
