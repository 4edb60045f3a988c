package model

/** WorkManager's stored work description. */
typealias WorkEntry = androidx.work.impl.model.WorkSpec
