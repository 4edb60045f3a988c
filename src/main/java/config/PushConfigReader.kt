package config

import android.content.Context

/**
 * Reads the push settings that the app declares in its manifest meta-data (the notification
 * defaults: CaseDispatchSupplier kind 15).
 */
class PushConfigReader(val context: Context)
