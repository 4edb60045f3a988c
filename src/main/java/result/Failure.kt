/*
 * Holds a failed outcome's cause; toString shows that cause's message.
 */
package result

class Failure(@JvmField val cause: Throwable): kotlin.jvm.internal.i_2() {
    override fun toString(): String {
        return "FAILURE (${cause.message})"
    }
}
