package entry

/** An entry point handed to a [app.dispatch.CallbackHost] once it is ready. */
interface FragmentComponentEntryPoint
