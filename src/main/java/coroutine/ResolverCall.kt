@file:JvmName("ResolverCall")

package coroutine

import androidx.lifecycle.U

/**
 * U.resolve returns a Result, so its JVM name is mangled and Java frames cannot call it. Hands the
 * call on and gives back the success value; a failure is rethrown.
 */
suspend fun resolve(owner: U, value: String): Any? = owner.resolve(value).getOrThrow()
