/*
 * A no-argument function object that builds a new instance of one of four types, chosen by
 * caseIndex. The companion holds one shared instance per case, so a caller can pass it straight to
 * lazy() and get a fresh object on first access.
 */
package app.review

import appupdate.AppUpdateDefaults
import appupdate.UpdateManagerHolder
import kotlin.jvm.internal.Lambda

/**
 * arity is only handed to Lambda; every shared instance passes 0, which matches the no-argument
 * invoke.
 */
class ComponentFactory(arity: Int,  val caseIndex: Int): Lambda<Any?>(arity), () -> Any? {
    override fun invoke(): Any? {
        // Any caseIndex other than 0, 1 or 2 falls through to the last branch and builds
        // AppUpdateDefaults.
        return when(caseIndex) {
            0 -> ContextProvider()
            1 -> DatabaseProvider()
            2 -> UpdateManagerHolder()
            else -> AppUpdateDefaults()
        }
    }

    companion object {

        val CONTEXT_FACTORY = ComponentFactory(0, 0)
        val DATABASE_FACTORY = ComponentFactory(0, 1)
        val ANALYTICS_FACTORY = ComponentFactory(0, 2)
        val DEFAULT_FACTORY = ComponentFactory(0, 3)
    }
}
