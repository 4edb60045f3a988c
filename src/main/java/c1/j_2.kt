@file:JvmName("j_2")

package c1

/**
 * kotlin.Result under its short name, for Java callers that cannot build the value class: boxes an
 * unboxed result value (a failure value stays a failure).
 */
fun box(value: Any?): Any = Result.success(value)
