package app.hilt;

/** Entry point through which the application component is looked up from the Application. */
public interface ApplicationEntryPoint {
}
