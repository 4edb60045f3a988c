/*
 * Exposes a debug switch that is off by default through a static getter, and creates four
 * thread-local holders when the class loads.
 */
package debug.timing;

// [DEBUG SWITCH, default = OFF]
@SuppressWarnings("rawtypes")
public abstract class DurationAssertions {
	/**
	 * As a static final constant false, callers can read it through the getter but cannot change
	 * it at runtime.
	 */
	private static final boolean durationAssertionsEnabled = false;

	public static final boolean getDurationAssertionsEnabled() {
		return durationAssertionsEnabled;
	}

	static {
		ThreadLocal[] threadLocals = new ThreadLocal[4];
		// A byte counter is enough here because the array has only four slots.
		for(byte i=0; i < threadLocals.length; ++i)
			threadLocals[i] = new ThreadLocal<>();
	}
}
