package app.compat

import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Reaches a library's own non-public member (a private helper or the body of one of its
 * lambdas) by name, for the few library steps that have no public entry point. Members are
 * looked up along the class hierarchy and cached per class and name.
 */
object LibraryCalls {
    private val methods = HashMap<String, Method>()
    private val fields = HashMap<String, Field>()

    @Synchronized
    private fun method(type: Class<*>, name: String, argCount: Int): Method =
        methods.getOrPut("${type.name}#$name/$argCount") {
            var current: Class<*>? = type
            while (current != null) {
                current.declaredMethods.firstOrNull { it.name == name && it.parameterTypes.size == argCount }
                    ?.let { it.isAccessible = true; return@getOrPut it }
                current = current.superclass
            }
            throw NoSuchMethodException("${type.name}.$name")
        }

    @Synchronized
    private fun field(type: Class<*>, name: String): Field =
        fields.getOrPut("${type.name}#$name") {
            var current: Class<*>? = type
            while (current != null) {
                current.declaredFields.firstOrNull { it.name == name }
                    ?.let { it.isAccessible = true; return@getOrPut it }
                current = current.superclass
            }
            throw NoSuchFieldException("${type.name}.$name")
        }

    /** Calls [name] on [target] with [args]; an exception thrown by the member is rethrown as is. */
    @JvmStatic
    fun call(target: Any, name: String, vararg args: Any?): Any? = try {
        method(target.javaClass, name, args.size).invoke(target, *args)
    } catch (e: InvocationTargetException) {
        throw e.targetException
    }

    /** Calls the static member [name] of [type]. */
    @JvmStatic
    fun callStatic(type: Class<*>, name: String, vararg args: Any?): Any? = try {
        method(type, name, args.size).invoke(null, *args)
    } catch (e: InvocationTargetException) {
        throw e.targetException
    }

    /** Reads the field [name] of [target]. */
    @JvmStatic
    fun get(target: Any, name: String): Any? = field(target.javaClass, name).get(target)

    /** Writes the field [name] of [target]. */
    @JvmStatic
    fun set(target: Any, name: String, value: Any?) {
        field(target.javaClass, name).set(target, value)
    }
}
