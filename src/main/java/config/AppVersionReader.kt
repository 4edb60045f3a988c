package config

import android.content.Context

/** Reads this app's installed version name (CaseDispatchSupplier kind 20). */
class AppVersionReader(val context: Context)
