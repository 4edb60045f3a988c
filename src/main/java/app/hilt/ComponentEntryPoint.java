package app.hilt;

/** Hilt entry point; components implement it and callers read the component's fields after the lookup. */
public interface ComponentEntryPoint {
}
