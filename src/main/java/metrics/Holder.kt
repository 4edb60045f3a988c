package metrics

/** One value handed to a step that runs later (see CaseDispatchSupplier kinds 26 and 27). */
class Holder(@JvmField val value: Any)
