package appupdate

import app.review.ReviewModule
import kotlin.jvm.internal.Lambda

/**
 * Builds the app-update module's parts for [owner] (the ReviewModule(context) constructor):
 * 0 the store connection, 1 the update manager, 2 the default options, 3 the package updated,
 * 4 the module's overrides (none).
 */
class ModuleFactory(
    val owner: ReviewModule, val caseIndex: Int
) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        return when (caseIndex) {
            0 -> StoreAppUpdater(owner.context, AppUpdateBundler)
            1 -> ((owner.serializableConfig as Lazy<*>).value as UpdateManagerHolder).manager
            2 -> ((owner.lazyStorage as Lazy<*>).value as AppUpdateDefaults).options
            3 -> owner.context.packageName
            else -> emptyMap<Any?, Any?>()
        }
    }
}
