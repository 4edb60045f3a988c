package app.threads;

/** Entry point of the view-model component (TransportInjector), looked up by HiltViewModelFactory. */
public interface ContinuationOperationsList {
}
