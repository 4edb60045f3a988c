package worklog

/** WorkManager's logger. */
typealias WorkLog = androidx.work.Logger
