// Stand-in for the RuStore SDK (ru.rustore.sdk:core), which no registry serves: the outcome a
// ru.rustore.sdk.core.tasks.Task keeps once complete (a value, or a ResultFailure).
package results;

public final class Result2 {
    public final Object value;

    public Result2(Object value) {
        this.value = value;
    }
}
