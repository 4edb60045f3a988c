package ru.cyvezo.transport

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

// The coroutine blocks that CardServiceStub2 runs (CoroutineLauncher.launchBlocking) for the
// partner-app calls, and the regions load of CardService.onBind. Each runs one of the service jobs.

/** A block that CoroutineLauncher runs as `suspend CoroutineScope.() -> Unit`. */
abstract class CardServiceCall : suspend (CoroutineScope) -> Unit {
    protected abstract suspend fun call()

    override suspend fun invoke(scope: CoroutineScope) = call()
}

/** checkAuth: restores the key and refreshes the session; result is true when it succeeded. */
class CheckAuthCall(val service: CardService, val result: Ref.BooleanRef, completion: Continuation<*>?) : CardServiceCall() {
    override suspend fun call() = StartSessionJob(service, result).execute()
}

/** cardStatus: status code of the card with the number (see CardStatusChecker). */
class CardStatusCall(val service: CardService, val cardNumber: String, val result: Ref.IntRef, completion: Continuation<*>?) : CardServiceCall() {
    override suspend fun call() = CardStatusChecker(service, cardNumber, result).check()
}

/** cardActivate: issues the virtual card for the number. */
class CardActivateCall(val service: CardService, val cardNumber: String, val result: Ref.BooleanRef, completion: Continuation<*>?) : CardServiceCall() {
    override suspend fun call() = CardNumberUpdater(service, cardNumber, result).update()
}

/** signup: sets the region and asks the signup code for the e-mail. */
class SignupCall(val service: CardService, val regionId: Int, val email: String, val result: Ref.BooleanRef, completion: Continuation<*>?) : CardServiceCall() {
    override suspend fun call() = SetRegionJob(service, regionId, email, result).execute()
}

/** signupConfirm: confirms the signup code and starts the card sync. */
class SignupConfirmCall(val service: CardService, val code: String, val result: Ref.BooleanRef, completion: Continuation<*>?) : CardServiceCall() {
    override suspend fun call() = InitCardsJob(service, code, result).execute()
}

/** offer: URL of the offer (contract) text. */
class OfferCall(val service: CardService, val result: Ref.ObjectRef<String>, completion: Continuation<*>?) : CardServiceCall() {
    override suspend fun call() = LoadOfferUrlJob(service, result).execute()
}

/** Loads the maps data and the region list of the service; loaded is true when it succeeded. */
class RegionsLoader(val service: CardService, val loaded: Ref.BooleanRef) {
    suspend fun load() = LoadMapsDataJob(service, loaded).execute()
}
