package lambdas

/** The shared zero-argument callback; kind 15 reads the push notification defaults of a config reader. */
typealias LambdaGroup = app.ui.CaseDispatchSupplier
