/*
 * Looks up Throwable's public addSuppressed(Throwable) method once, by reflection, when the object
 * is first initialised, and keeps it for callers to invoke.
 */
package throwable

import java.lang.reflect.Method

object SuppressedMethods {

    /**
     * Null when the running platform has no public addSuppressed method that takes exactly one
     * Throwable parameter.
     */
    val addSuppressedMethod: Method?

    init {
        val methods = Throwable::class.java.methods
        var addMethod: Method? = null
        for (method in methods) {
            if (method.name == "addSuppressed") {
                val paramTypes = method.parameterTypes
                if (paramTypes.size == 1 && paramTypes[0] == Throwable::class.java) {
                    addMethod = method
                    break
                }
            }
        }
        addSuppressedMethod = addMethod
        // getSuppressed is looked up as well, but the result is not kept
        for (method in methods) {
            if (method.name == "getSuppressed") {
                break
            }
        }
    }
}
