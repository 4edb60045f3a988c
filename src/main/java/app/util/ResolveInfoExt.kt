package app.util

import android.content.ComponentName
import android.content.pm.ResolveInfo

/** Component of the first resolved service, or null when nothing answered the query. */
val List<ResolveInfo>.firstComponent: ComponentName?
    get() = firstOrNull()?.serviceInfo?.let { ComponentName(it.packageName, it.name) }
