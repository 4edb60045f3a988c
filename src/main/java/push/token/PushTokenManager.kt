/*
 * Holds three untyped slots, first, second and third, that each constructor fills for a different
 * role, and each method reads them back with casts. Verifying a calling app against a saved host,
 * requesting and invalidating push tokens over HTTP, subscribing to topics, merging and publishing
 * paging load states, keeping per-type load states, getting or creating ViewModels, and posting
 * lifecycle dispatch runnables all share the same three slots. A method works only on an instance
 * whose slots hold the types it casts them to; otherwise the cast throws. The HTTP, topic, and
 * load-state methods wrap every exception into a failed Result, while the rest let exceptions
 * propagate.
 */
package push.token

import android.content.ClipDescription
import android.content.ComponentName
import android.net.Uri
import android.os.Handler
import android.os.IInterface
import android.view.Choreographer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.h0_2
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.LoadStates
import androidx.paging.LoadType
import arbiter.ArbiterRepository
import com.vk.push.common.AppInfo
import com.vk.push.common.HostInfoProvider
import com.vk.push.common.clientid.ClientId
import com.vk.push.core.base.exception.HostIsNotMasterException
import com.vk.push.core.domain.model.CallingAppIds
import com.vk.push.core.domain.repository.PackagesRepository
import com.vk.push.core.domain.usecase.GetCallingAppInfoUseCase
import com.vk.push.core.network.exception.VkpnsRequestException
import com.vk.push.core.network.exception.VkpnsRequestWithErrorBodyException
import com.vk.push.core.network.utils.await
import com.vk.push.core.network.utils.hasErrorBody
import com.vk.push.core.network.utils.parseErrorResponse
import com.vk.push.core.network.utils.toJsonRequestBody
import frames.FrameCallbackDispatcher
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import pushtoken.PushToken

class PushTokenManager : androidx.core.view.inputmethod.f {

    // Slots whose meaning depends on which constructor built this instance.
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    /**
     * Typed views for host verification. Each getter casts on every read, so it fails as soon as
     * the slot holds another type.
     */
    private val getCallingAppInfoUseCase get() = first as GetCallingAppInfoUseCase
    private val packagesRepository get() = second as PackagesRepository
    private val arbiterRepository get() = third as ArbiterRepository

    /**
     * Typed views for the token HTTP calls: client in first, project id in second, host info in
     * third. They overlap the getters above, so one instance can serve only one of the two roles.
     */
    private val httpClient get() = first as OkHttpClient
    private val projectId get() = second as String
    private val hostInfoProvider get() = third as HostInfoProvider

    constructor(
        getCallingAppInfoUseCase: GetCallingAppInfoUseCase?,
        packagesRepository: PackagesRepository,
        arbiterRepository: ArbiterRepository,
    ) {
        first = getCallingAppInfoUseCase
        second = packagesRepository
        third = arbiterRepository
    }

    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, extras: CreationExtras) {
        first = store
        second = factory
        third = extras
    }

    // 11 sets up two empty lists; any other value sets up the load state listeners and flow.
    constructor(kind: Int) {
        when (kind) {
            11 -> {
                first = Collections.emptyList<Any>()
                second = Collections.emptyList<Any>()
            }

            else -> {
                // A copy-on-write list lets dispatchNewState loop over listeners while others are
                // added or removed, without a ConcurrentModificationException.
                first = CopyOnWriteArrayList<(CombinedLoadStates) -> Unit>()
                // The flow starts at null, meaning no combined state yet; third keeps a read-only
                // view of the same flow.
                val stateFlow = MutableStateFlow<CombinedLoadStates?>(null)
                second = stateFlow
                third = stateFlow.asStateFlow()
            }
        }
    }

    constructor(biometric: androidx.biometric.BiometricViewModel?) {
        third = biometric
    }

    constructor(dispatcher: FrameCallbackDispatcher?) {
        first = dispatcher
        // Choreographer.getInstance is per thread and needs a Looper on the calling thread, so
        // this constructor must run on such a thread.
        second = Choreographer.getInstance()
        third = androidx.dynamicanimation.animation.a_2(this)
    }

    constructor(appInfo: AppInfo?, componentName: ComponentName, service: IInterface?) {
        first = appInfo
        second = componentName
        third = service
    }

    /**
     * Leaves all three slots null.
     */
    constructor()

    /**
     * These casts are to nullable types, so an unset slot yields null rather than an exception.
     */
    override fun a(): Uri? = first as Uri?

    override fun b() {}

    override fun c(): Uri? = third as Uri?

    override fun d(): Any? = null

    override fun getDescription(): ClipDescription? = second as ClipDescription?

    /**
     * Checks that the calling app is the saved host.
     *
     * Package names must match. Unless the caller is this app itself,
     * the caller's public key must also match the saved one, ignoring case.
     */
    suspend fun verifyCallingApp(callingAppIds: CallingAppIds): Result<Unit> = runCatching {
        // A failure reading the saved host is not wrapped by onFailure below; runCatching returns
        // it as it is.
        val appInfoInDatabase = arbiterRepository.getAppInfo()
        val appInfoResult = getCallingAppInfoUseCase(callingAppIds)

        // Exceptions thrown inside onSuccess escape it and are turned into a failed Result by the
        // outer runCatching.
        appInfoResult.onSuccess { callingAppInfo ->
            if (appInfoInDatabase.packageName != callingAppInfo.packageName) {
                throw HostIsNotMasterException(
                    "Package names mismatch! " +
                        "Saved host: ${appInfoInDatabase.packageName}, " +
                        "caller: ${callingAppInfo.packageName}",
                )
            }

            // When the caller has this app's own package name, the key check is skipped. Example:
            // saved "a.b" with key "AB12" and caller "a.b" with key "ab12" pass, since the keys
            // match ignoring case; a key "CD34" would throw from error().
            val isCompatibilityCase = packagesRepository.packageName == callingAppInfo.packageName
            if (!isCompatibilityCase && !appInfoInDatabase.pubKey.equals(callingAppInfo.pubKey, ignoreCase = true)) {
                error(
                    message = "Saved host public key differs from caller public key." +
                        " Expected: ${appInfoInDatabase.pubKey}, actual: ${callingAppInfo.pubKey}",
                )
            }
        }.onFailure { cause ->
            throw IllegalStateException("Could not get calling host app info: $callingAppIds", cause)
        }
    }

    suspend fun requestToken(
        authToken: String,
        clientId: ClientId?,
    ): Result<PushToken> = try {
        // putOpt skips null values, so a null clientId yields a body with auth_token only.
        val bodyJson = JSONObject()
            .put(AUTH_TOKEN, authToken)
            .putOpt(CLIENT_ID, clientId?.clientIdValue)
            .putOpt(CLIENT_ID_TYPE, clientId?.clientIdType)
            .toString()
        val body = bodyJson.toJsonRequestBody()
        val hostInfoProvider = hostInfoProvider
        val requestUrl = HttpUrl.Builder()
            .scheme(hostInfoProvider.scheme)
            .host(hostInfoProvider.host)
            .apply { hostInfoProvider.port?.let { port(it) } }
            .addPathSegments("v1/projects")
            .addPathSegment(projectId)
            .addPathSegment("token:new")
            .build()

        val request = Request.Builder()
            .url(requestUrl)
            .post(body)
            .build()

        val response = httpClient.newCall(request).await()
        // string() reads the whole body and blocks, hence the IO dispatcher; a missing body
        // becomes "".
        val responseString = withContext(Dispatchers.IO) {
            response.body?.string().orEmpty()
        }

        // The error payload is checked before the status code, so it wins even on a 2xx response.
        if (responseString.hasErrorBody()) {
            val error = responseString.parseErrorResponse()
            throw VkpnsRequestWithErrorBodyException(error.toString(), error.code)
        }

        if (response.isSuccessful) {
            val jsonObject = JSONObject(responseString)
            // getString throws JSONException when "token" is absent, and the catch below turns
            // that into a failed Result.
            val pushToken = jsonObject.getString(TOKEN)
            Result.success(PushToken(pushToken))
        } else {
            throw VkpnsRequestException(response.message, response.code)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Posts {"token": token} to token:invalidate, with the same URL scheme and error handling as
     * requestToken.
     */
    suspend fun invalidateToken(token: String): Result<Unit> = try {
        val bodyJson = JSONObject()
            .put(TOKEN, token)
            .toString()
        val body = bodyJson.toJsonRequestBody()
        val hostInfoProvider = hostInfoProvider
        val invalidateUrl = HttpUrl.Builder()
            .scheme(hostInfoProvider.scheme)
            .host(hostInfoProvider.host)
            .apply { hostInfoProvider.port?.let { port(it) } }
            .addPathSegments("v1/projects")
            .addPathSegment(projectId)
            .addPathSegment("token:invalidate")
            .build()

        val request = Request.Builder()
            .url(invalidateUrl)
            .post(body)
            .build()

        val response = httpClient.newCall(request).await()
        val responseString = withContext(Dispatchers.IO) {
            response.body?.string().orEmpty()
        }

        when {
            // As in requestToken, an error body takes precedence over the HTTP status.
            responseString.hasErrorBody() -> {
                val error = responseString.parseErrorResponse()
                throw VkpnsRequestWithErrorBodyException(error.toString(), error.code)
            }

            response.isSuccessful -> Result.success(Unit)

            else -> throw VkpnsRequestException(response.message, response.code)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Runs the suspend function held in first on the dispatcher in third; unsubscribe does the
     * same with second. Any throw becomes a failed Result.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun subscribe(
        topic: String,
        token: String,
    ): Result<Unit> = withContext(third as CoroutineDispatcher) {
        runCatching { (first as suspend (String, String) -> Unit)(topic, token) }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun unsubscribe(
        topic: String,
        token: String,
    ): Result<Unit> = withContext(third as CoroutineDispatcher) {
        runCatching { (second as suspend (String, String) -> Unit)(topic, token) }
    }

    /**
     * Each of refresh, prepend and append is merged via computeHelperState, always passing the
     * source refresh state as the second argument. A null previous state counts as
     * NotLoading(false). With null newRemote, the combined states equal newSource.
     */
    fun computeNewState(
        previousState: CombinedLoadStates?,
        newSource: LoadStates,
        newRemote: LoadStates?,
    ): CombinedLoadStates {
        val refresh = computeHelperState(
            previousState?.refresh ?: LoadState.NotLoading(false),
            newSource.refresh,
            newSource.refresh,
            newRemote?.refresh,
        )
        val prepend = computeHelperState(
            previousState?.prepend ?: LoadState.NotLoading(false),
            newSource.refresh,
            newSource.prepend,
            newRemote?.prepend,
        )
        val append = computeHelperState(
            previousState?.append ?: LoadState.NotLoading(false),
            newSource.refresh,
            newSource.append,
            newRemote?.append,
        )
        return CombinedLoadStates(refresh, prepend, append, newSource, newRemote)
    }

    // Listeners are only notified when the state actually changed and is not null.
    @Suppress("UNCHECKED_CAST")
    fun dispatchNewState(computeNewState: (CombinedLoadStates?) -> CombinedLoadStates?) {
        // Compare-and-set loop: if another thread changed the value between read and set, the
        // state is recomputed from the newer value. An unchanged result returns early, so
        // listeners hear only real changes.
        val stateFlow = second as MutableStateFlow<CombinedLoadStates?>
        var newState: CombinedLoadStates?
        do {
            val currentState = stateFlow.value
            newState = computeNewState(currentState)
            if (currentState == newState) {
                return
            }
        } while (!stateFlow.compareAndSet(currentState, newState))
        // Listeners run after the loop, so one successful update notifies each listener once, on
        // the calling thread.
        if (newState != null) {
            for (listener in first as CopyOnWriteArrayList<(CombinedLoadStates) -> Unit>) {
                listener(newState)
            }
        }
    }

    /**
     * Load states by type: refresh in first, prepend in second, append in third, matching
     * setLoadState.
     */
    fun getLoadState(loadType: LoadType): LoadState? = when (loadType) {
        LoadType.REFRESH -> first as LoadState?
        LoadType.PREPEND -> second as LoadState?
        LoadType.APPEND -> third as LoadState?
    }

    /**
     * Reuses the model under key when it is an instance of modelClass; otherwise it creates one
     * and stores it under key, so the next call with that key and class reuses it.
     */
    fun <T : ViewModel> getViewModel(modelClass: KClass<T>, key: String): T {
        val store = first as ViewModelStore
        val viewModel = store[key]
        val factory = second as ViewModelProvider.Factory
        if (modelClass.isInstance(viewModel)) {
            // A saved-state factory is told when a cached model is handed out again.
            if (factory is SavedStateViewModelFactory) {
                factory.onRequery(viewModel!!)
            }
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }
        // Copying the extras adds the key for the factory without changing the extras held in
        // third.
        val extras = MutableCreationExtras(third as CreationExtras)
        extras[ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY] = key
        val newViewModel = try {
            factory.create(modelClass.java, extras)
        } catch (e: AbstractMethodError) {
            try {
                factory.create(modelClass.java, extras)
            } catch (e: AbstractMethodError) {
                // AbstractMethodError means the factory has no extras overload, so only the class
                // is passed.
                factory.create(modelClass.java)
            }
        }
        store.put(key, newViewModel)
        return newViewModel
    }

    /**
     * Runs right away whatever runnable the last call stored, then stores a new one for this event
     * and posts it ahead of all queued messages.
     */
    fun postDispatchRunnable(event: Lifecycle.Event) {
        (third as h0_2?)?.run()
        val runnable = h0_2(first as LifecycleRegistry, event)
        third = runnable
        (second as Handler).postAtFrontOfQueue(runnable)
    }

    fun setLoadState(type: LoadType, state: LoadState?) {
        when (type) {
            LoadType.REFRESH -> first = state
            LoadType.PREPEND -> second = state
            LoadType.APPEND -> third = state
        }
    }

    /**
     * The non-null casts require all three types to be set first, or this throws.
     */
    fun snapshot(): LoadStates = LoadStates(first as LoadState, second as LoadState, third as LoadState)

    companion object {

        // JSON keys; "token" names the request field in invalidateToken and the response field
        // read by requestToken.
        private const val AUTH_TOKEN = "auth_token"
        private const val CLIENT_ID = "client_id"
        private const val CLIENT_ID_TYPE = "client_id_type"
        private const val TOKEN = "token"

        @JvmStatic
        fun computeHelperState(
            previousState: LoadState,
            sourceRefreshState: LoadState,
            sourceState: LoadState,
            remoteState: LoadState?,
        ): LoadState {
            // Without a remote state, the source state is used as is. Otherwise the remote state
            // is used unless previous is Loading, the pair of source refresh and remote is not
            // both NotLoading, and remote is not Error. Example: previous Loading, source refresh
            // Loading, remote NotLoading keeps Loading; with source refresh NotLoading, it gives
            // NotLoading.
            if (remoteState == null) {
                return sourceState
            }
            return if (previousState !is LoadState.Loading ||
                sourceRefreshState is LoadState.NotLoading && remoteState is LoadState.NotLoading ||
                remoteState is LoadState.Error
            ) {
                remoteState
            } else {
                previousState
            }
        }
    }

    /** The load state listeners of the listener-and-flow setup (any kind but 11). */
    @Suppress("UNCHECKED_CAST")
    val listeners: CopyOnWriteArrayList<(CombinedLoadStates) -> Unit>
        get() = first as CopyOnWriteArrayList<(CombinedLoadStates) -> Unit>
}
