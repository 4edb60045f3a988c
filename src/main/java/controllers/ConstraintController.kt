package controllers

/** Any of WorkManager's constraint controllers. */
typealias ConstraintController = androidx.work.impl.constraints.controllers.ConstraintController<*>
