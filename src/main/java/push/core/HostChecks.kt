package push.core

/** The two checks HostCheckLauncher can run against a push host package. */
class HostChecks(val primary: HostCheck, val secondary: HostCheck)

/** Checks one host package; the result's value completes the task, a failure fails it. */
fun interface HostCheck {
    suspend fun check(hostName: String): Result<Any?>
}
