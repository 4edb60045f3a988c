// Stand-in for the RuStore SDK (ru.rustore.sdk:core), which no registry serves: the failed
// outcome of a ru.rustore.sdk.core.tasks.Task.
package results;

public final class ResultFailure {
    public final Throwable exception;

    public ResultFailure(Throwable exception) {
        this.exception = exception;
    }
}
