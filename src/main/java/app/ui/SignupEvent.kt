package app.ui

/** One-time messages of the sign-up e-mail step to its screen. */
sealed class SignupEvent {
    /** The address was accepted by the server: go on to the next step. */
    object NavigateToCaptcha : SignupEvent()

    /** The server refused a field; [message] is shown to the user. */
    data class Error(val field: SignupField, val message: String) : SignupEvent()

    object NotifyPolicyRequired : SignupEvent()
    object NotifyInvalidEmail : SignupEvent()
    object NotifyUnknown : SignupEvent()
    object NotifyLoading : SignupEvent()

    /** The sign-up terms could not be loaded. */
    data class InfoNotReceived(val error: Exception?) : SignupEvent()
}

/** The input a sign-up error belongs to. */
enum class SignupField { EMAIL, PASSWORD, CODE }

/** Wraps a LiveData value that must be handled once, so a re-subscribing screen does not replay it. */
class ConsumableEvent<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    /** The content on the first call, null afterwards. */
    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }

    fun peekContent(): T = content
}
