package androidx.work.impl

/** WorkManager's listener of finished work under its short name. */
typealias d_2 = ExecutionListener
