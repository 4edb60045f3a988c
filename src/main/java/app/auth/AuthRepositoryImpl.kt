/*
 * Signs the device in to the backend and applies the per-region features and push-notification
 * topics that the server returns. The four login variants build a LoginRequestBody from device,
 * locale and settings values and post it through ApiService. They map the reply to
 * ApiResponse.result using the body status, the HTTP code, or -1 when processing a successful
 * reply throws. The full logins derive a shared secret from the server key and the stored private
 * key, keep it as a session key, and use it to decrypt the features payload; the features-only
 * variants receive features as a plain object. Only login writes features to SharedPreferences and
 * reconciles the Firebase or RuStore topic kept in the regional preferences group, through
 * updateNotificationTopic and switchRustoreTopic.
 */
package app.auth

import android.content.Context
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.analytics2.Base64Util
import app.analytics2.ByteCodec
import app.analytics2.FeatureFlags
import app.analytics2.KeyExchange
import app.analytics2.Logger2
import app.analytics2.SecureSettings
import lambdas.ExceptionInvoker
import app.core.AppHelper
import app.prefs.ErrorLogger
import app.pushclient.PushClient
import app.pushstate.PushClientState
import app.tasks.TaskCompleter
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.jvm.internal.DeepLinkHelper
import ru.cyvezo.transport.api.helpers.ApiService
import ru.cyvezo.transport.api.models.ApiResponse
import ru.cyvezo.transport.api.models.app.AppFeatures
import ru.cyvezo.transport.api.models.session.LoginMigration
import ru.cyvezo.transport.api.models.session.LoginRequestBody
import ru.cyvezo.transport.utils.MigrationHelperImpl
import ru.cyvezo.transport.utils.SettingsKeys
import ru.rustore.sdk.core.tasks.Task

/**
 * ApiService performs the HTTP calls, and the KeyExchange combines a server-sent key with the
 * locally stored private key into the secret used for session storage and features decryption.
 */
class AuthRepositoryImpl(
    private val apiService: ApiService,
    private val curve25519: KeyExchange,
    migrationHelper: MigrationHelperImpl,
) : AuthRepository {

    companion object {
        fun subscribeTopic(topic: String) {
            // Checked before touching the client, so calling this before push initialisation
            // throws instead of producing a failed task; switchRustoreTopic calls it outside any
            // try.
            if (!PushClientState.isInitialized) {
                throw IllegalStateException("RuStorePushClient.init() must be called before accessing its methods.")
            }

            val task: Task<Unit>
            if (PushClient.client != null) {
                // PushClient.client is read a second time here; the elvis throw fires only if it
                // became null between the check and this read.
                val client = PushClient.client
                    ?: throw IllegalStateException("Client SDK is not initialized, did you call init method in your Application class?")
                task = client.subscribeToTopic(topic)
            } else {
                // Without a client the returned task is failed with this error
                val error = IllegalStateException("Client SDK is not initialized, did you call init method in your Application class?")
                val failure = ExceptionInvoker(error, 7)
                task = Task()
                failure.invoke(TaskCompleter(task))
            }

            task.b(TopicSubscribeListener(topic), null)
            task.b(null, TopicSubscribeListener(topic))
        }

        /**
         * Moves the Firebase subscription to topic: unsubscribes the previously stored Firebase
         * topic, subscribes to the new one, then also unsubscribes the RuStore client from its
         * stored topic. The method itself writes nothing to preferences.
         */
        fun updateNotificationTopic(topic: String) {
            // Reads the topic-notification entry of the current region's group with "" as default;
            // a null or empty result means there is nothing to unsubscribe.
            var oldTopic =
                ErrorLogger.readPreference(
                    SettingsKeys.getRegionalSettingsGroupName(
                        SecureSettings.getRegionGroup(),
                    ),
                    0,
                    "topic-notification",
                    "",
                )

            if (oldTopic != null && oldTopic.isNotEmpty() == true) {
                // The topic actually unsubscribed is this direct SharedPreferences read of the
                // same key, not the readPreference result.
                oldTopic = AppHelper.appContext.getSharedPreferences( SettingsKeys.getRegionalSettingsGroupName(
                    SecureSettings.getRegionGroup(),
                ), Context.MODE_PRIVATE).getString("topic-notification", "")

                FirebaseMessaging.getInstance().unsubscribeFromTopic(oldTopic!!)
            }

            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(TopicSubscribeListener(topic))

            // Everything below runs under a catch-all, so an uninitialised RuStore client or a
            // read failure leaves the Firebase change in place and the method returns normally.
            try {
                oldTopic = AppHelper.appContext.getSharedPreferences( SettingsKeys.getRegionalSettingsGroupName(
                    SecureSettings.getRegionGroup(),
                ), Context.MODE_PRIVATE).getString("topic-notification-rustore", "")

                if (oldTopic != null && oldTopic.isNotEmpty() == true) {
                    oldTopic = AppHelper.appContext.getSharedPreferences( SettingsKeys.getRegionalSettingsGroupName(
                        SecureSettings.getRegionGroup(),
                    ), Context.MODE_PRIVATE).getString("topic-notification-rustore", "")

                    val rustoreTopic = oldTopic!!

                    if (!PushClientState.isInitialized) {
                        throw IllegalStateException("RuStorePushClient.init() must be called before accessing its methods.")
                    }

                    if (PushClient.client != null) {
                        val client = PushClient.client
                            ?: throw IllegalStateException("Client SDK is not initialized, did you call init method in your Application class?")
                        client.unsubscribeFromTopic(rustoreTopic)
                    } else {
                        val error = IllegalStateException("Client SDK is not initialized, did you call init method in your Application class?")
                        val failure = ExceptionInvoker(error, 7)
                        val task = Task<Unit>()
                        failure.invoke(TaskCompleter(task))
                    }
                }
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Full login against AppState.getApiUrl(). It returns the HTTP code when the response is
     * unsuccessful, the body status when that is non-zero, and -1 when key agreement, decryption
     * or feature parsing throws; otherwise it returns 0.
     */
    override suspend fun login(
        migration: LoginMigration?,
    ): ApiResponse<*> {
        // City is sent only when positive: getCity() of 12 gives 12, while 0 or -3 gives 0. The
        // last field is 3 when Play services are missing and 1 otherwise, the same rule all four
        // requests use.
        val loginRequestBody = LoginRequestBody(
            AppState.getAppId(),
            AppUtils.getDeviceId(),
            AppUtils.osVersion,
            AppUtils.getAppVersion(),
            1,
            AppUtils.getDeviceName(),
            DeepLinkHelper.getNfcMode(),
            SecureSettings.getPushToken(),
            AppUtils.getLocale(),
            AppUtils.getTimeZone(),
            if (SecureSettings.getCity() > 0) SecureSettings.getCity() else 0,
            migration,
            if (AppHelper.isPlayServicesMissing()) 3 else 1,
        )

        // When refreshRegionId() returns false, the call is handed to loginForFeatures with the
        // same migration and its result is returned as is.
        if (!SecureSettings.refreshRegionId()) {
            return loginForFeatures(migration)
        }

        val loginResponse = apiService.login(
            AppState.getApiUrl(),
            loginRequestBody,
        )

        if (loginResponse.isSuccessful) {
            val loginResponseBody = loginResponse.body()
            
            // body()!! sits outside any try, so a successful response without a body reaches the
            // caller as an exception rather than a result code.
            if (loginResponseBody!!.status == 0) {
                try {
                    val gson = Gson()
                    val keyIn = Base64Util.decode(loginResponseBody.key!!)
                    val pv = SecureSettings.decryptStoredKey()
                    // A missing key in the body or a null stored private key throws inside the try
                    // and ends as result -1.
                    val sharedSecret = curve25519.computeSharedSecret(keyIn, pv!!)

                    // Session key and token are stored before the features are decrypted, so they
                    // stay set even when a later step fails and -1 is returned.
                    AppUtils.setSessionKey(sharedSecret)
                    AppUtils.setSessionToken(loginResponseBody.token)

                    val featuresDec = try {
                        val encrypted = Base64Util.decode(loginResponseBody.features!!)
                        // IV is the first 16 bytes of the SHA-256 digest of the shared secret
                        val iv = ByteArray(16)
                        // Both the digest and the cipher are requested from the provider
                        // registered as "SC"; if it is absent, getInstance throws and the login
                        // returns -1.
                        val digest = MessageDigest.getInstance("SHA-256", "SC")
                        digest.update(sharedSecret)
                        System.arraycopy(digest.digest(), 0, iv, 0, 16)
                        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
                        // The shared secret is used directly as the AES key, so its length must be
                        // 16, 24 or 32 bytes, giving AES-128, -192 or -256; any other length makes
                        // init throw.
                        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(sharedSecret, "AES"), IvParameterSpec(iv))
                        val dec = cipher.doFinal(encrypted)
                        ByteCodec.toUtf8String(dec)
                    } catch (ex: Exception) {
                        // A failed decryption calls clearAllSettings(true) before the exception
                        // reaches the outer catch that returns -1.
                        SecureSettings.clearAllSettings(true)
                        throw ex
                    }

                    Logger2.log(AppUtils.getLogger(), "FEATURES", featuresDec)

                    // Persisting the decrypted JSON under "features" is best effort; commit writes
                    // synchronously, and a failure here does not stop the login.
                    try {
                        AppHelper.appContext.getSharedPreferences(
                            SettingsKeys.getRegionalSettingsGroupName(
                                SecureSettings.getRegionGroup(),
                            ),
                            Context.MODE_PRIVATE,
                        )
                            .edit()
                            .putString("features", featuresDec)
                            .commit()
                    } catch (e: Exception) {}

                    // If the JSON does not fit AppFeatures, Gson throws and the outer catch
                    // returns -1, after the raw text has already been saved above.
                    val features = gson.fromJson(featuresDec, AppFeatures::class.java)
                    FeatureFlags.setFeatures(features)
                    // The screens loading now (sign-up's home) read the new region's features.
                    ru.cyvezo.transport.App.mapEnabled = AppUtils.isMapEnabled()

                    // True when AppState reports push enabled; it decides between reconciling
                    // subscriptions and only recording the server's topic.
                    val tools = AppState.isPushEnabled()

                    // Any exception in this block, including a null notification hitting !!, is
                    // swallowed, and the login still returns 0.
                    try {
                        if (tools) {
                            // With Play services present the Firebase path and the
                            // topic-notification key apply; when they are missing, the RuStore
                            // path and topic-notification-rustore apply.
                            if (!AppHelper.isPlayServicesMissing()
                            ) {
                                // If the server topic equals the stored one, nothing changes and 0
                                // is returned early; for example, stored "a" and notification "a"
                                // skip updateNotificationTopic.
                                if (loginResponseBody.notification!! == AppHelper.appContext.getSharedPreferences( SettingsKeys.getRegionalSettingsGroupName(
                                        SecureSettings.getRegionGroup(),
                                    ), Context.MODE_PRIVATE).getString("topic-notification", "")!!) {
                                    return ApiResponse.result(loginResponseBody.status)
                                }

                                updateNotificationTopic(loginResponseBody.notification!!)
                            } else {
                                if (loginResponseBody.notification!! == AppHelper.appContext.getSharedPreferences( SettingsKeys.getRegionalSettingsGroupName(
                                        SecureSettings.getRegionGroup(),
                                    ), Context.MODE_PRIVATE).getString("topic-notification-rustore", "")!!) {
                                    return ApiResponse.result(loginResponseBody.status)
                                }

                                switchRustoreTopic(loginResponseBody.notification!!)
                            }
                        } else {
                            // With push disabled the topic is only recorded for the current
                            // service, so a later login with push on compares against it and
                            // returns early when it still matches.
                            if (AppHelper.isPlayServicesMissing()) {
                                AppHelper.appContext.getSharedPreferences(
                                    SettingsKeys.getRegionalSettingsGroupName(
                                        SecureSettings.getRegionGroup(),
                                    ),
                                    Context.MODE_PRIVATE,
                                )
                                    .edit()
                                    .putString("topic-notification-rustore", loginResponseBody.notification!!)
                                    .commit()
                            } else {
                                AppHelper.appContext.getSharedPreferences(
                                    SettingsKeys.getRegionalSettingsGroupName(
                                        SecureSettings.getRegionGroup(),
                                    ),
                                    Context.MODE_PRIVATE,
                                )
                                    .edit()
                                    .putString("topic-notification", loginResponseBody.notification!!)
                                    .commit()
                            }
                        }
                    } catch (ignored: Exception) {
                    }

                    return ApiResponse.result(loginResponseBody.status)
                } catch (ex: Exception) {
                    return ApiResponse.result(-1)
                }
            }

            return ApiResponse.result(loginResponseBody.status)
        } else {
            return ApiResponse.result(loginResponse.code())
        }
    }

    /**
     * Login for a given appId. A null migrations skips straight to loginForFeaturesById; otherwise
     * migrations fills the first field, where login sends AppState.getAppId(). The secret goes to
     * the app-id session slots and the features only to FeatureFlags' snapshot, with no
     * preferences written and no topics touched.
     */
    override suspend fun loginById(
        appId: Int,
        migrations: Int?,
    ): ApiResponse<*> {
        if (migrations == null) {
            return loginForFeaturesById(appId)
        }

        // Unlike login, the push token and migration are null and the city is fixed at 0.
        val loginRequestBody = LoginRequestBody(
            migrations,
            AppUtils.getDeviceId(),
            AppUtils.osVersion,
            AppUtils.getAppVersion(),
            1,
            AppUtils.getDeviceName(),
            DeepLinkHelper.getNfcMode(),
            null,
            AppUtils.getLocale(),
            AppUtils.getTimeZone(),
            0, // Реген по умолчанию
            null,
            if (AppHelper.isPlayServicesMissing()) 3 else 1,
        )

        // appId is passed where login passes the API URL.
        val loginResponse = apiService.login(
            appId,
            loginRequestBody,
        )

        if (loginResponse.isSuccessful) {
            val loginResponseBody = loginResponse.body()

            if (loginResponseBody!!.status == 0) {
                try {
                    val keyIn = Base64Util.decode(loginResponseBody.key!!)
                    val pv = SecureSettings.decryptStoredKey()
                    val sharedSecret = curve25519.computeSharedSecret(keyIn, pv!!)

                    AppUtils.setAppIdSessionKey(sharedSecret)
                    AppUtils.setAppIdSessionToken(loginResponseBody.token)

                    val featuresDec = try {
                        val encrypted = Base64Util.decode(loginResponseBody.features!!)
                        // IV is the first 16 bytes of the SHA-256 digest of the shared secret
                        val iv = ByteArray(16)
                        val digest = MessageDigest.getInstance("SHA-256", "SC")
                        digest.update(sharedSecret)
                        System.arraycopy(digest.digest(), 0, iv, 0, 16)
                        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
                        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(sharedSecret, "AES"), IvParameterSpec(iv))
                        val dec = cipher.doFinal(encrypted)
                        ByteCodec.toUtf8String(dec)
                    } catch (ex: Exception) {
                        throw ex
                    }

                    val features = Gson().fromJson(featuresDec, AppFeatures::class.java)

                    try {
                        // If storing the snapshot throws, the snapshot is set to null and the
                        // login still reports 0.
                        FeatureFlags.setFeaturesSnapshot(features)
                    } catch (ex: Exception) {
                        FeatureFlags.setFeaturesSnapshot(null)
                    }

                    return ApiResponse.result(loginResponseBody.status)
                } catch (ex: Exception) {
                    return ApiResponse.result(-1)
                }
            }

            return ApiResponse.result(loginResponseBody.status)
        } else {
            return ApiResponse.result(loginResponse.code())
        }
    }

    /**
     * Moves the RuStore subscription to topic. With a stored RuStore topic it first unsubscribes
     * from it and gives topic, together with this repository, to TopicSwitchListener; with none it
     * subscribes at once through subscribeTopic. Afterwards it unsubscribes Firebase from any
     * stored topic-notification value.
     */
    fun switchRustoreTopic(topic: String) {
        var oldTopic =
            ErrorLogger.readPreference(
                SettingsKeys.getRegionalSettingsGroupName(
                    SecureSettings.getRegionGroup(),
                ),
                0,
                "topic-notification-rustore",
                "",
            )

        if (oldTopic != null && oldTopic.isNotEmpty() == true) {
            oldTopic = AppHelper.appContext.getSharedPreferences( SettingsKeys.getRegionalSettingsGroupName(
                SecureSettings.getRegionGroup(),
            ), Context.MODE_PRIVATE).getString("topic-notification-rustore", "")

            val rustoreTopic = oldTopic!!

            // This check is outside any try, so an uninitialised push client throws to the caller;
            // login's call sits inside its own catch-all.
            if (!PushClientState.isInitialized) {
                throw IllegalStateException("RuStorePushClient.init() must be called before accessing its methods.")
            }

            val task: Task<Unit>
            if (PushClient.client != null) {
                val client = PushClient.client
                    ?: throw IllegalStateException("Client SDK is not initialized, did you call init method in your Application class?")
                task = client.unsubscribeFromTopic(rustoreTopic)
            } else {
                val error = IllegalStateException("Client SDK is not initialized, did you call init method in your Application class?")
                val failure = ExceptionInvoker(error, 7)
                task = Task()
                failure.invoke(TaskCompleter(task))
            }

            task.b(TopicSwitchListener(this, topic), null)
            task.b(null, TopicSwitchListener(this, topic))
        } else {
            // subscribeTopic applies the same initialisation check and can throw in the same way.
            AuthRepositoryImpl.subscribeTopic(topic)
        }

        // Firebase cleanup runs even after a RuStore switch has started, and its failures are
        // ignored.
        try {
            oldTopic = AppHelper.appContext.getSharedPreferences(SettingsKeys.getRegionalSettingsGroupName(
                SecureSettings.getRegionGroup(),
            ), Context.MODE_PRIVATE).getString("topic-notification", "")

            if (oldTopic != null && oldTopic.isNotEmpty() == true) {
                oldTopic = AppHelper.appContext.getSharedPreferences(
                    SettingsKeys.getRegionalSettingsGroupName(
                        SecureSettings.getRegionGroup(),
                    ),
                    Context.MODE_PRIVATE,
                ).getString("topic-notification", "")

                FirebaseMessaging.getInstance().unsubscribeFromTopic(oldTopic!!)
            }
        } catch (ex: Exception) { }
    }

    /**
     * Features-only login: sends 0 in the first field and the raw getCity() value, which is not
     * clamped as in login (-3 stays -3), and calls loginForFeatures on the API URL. Features
     * arrive as an object rather than encrypted, and no session key, token or push topic is
     * handled.
     */
    override suspend fun loginForFeatures(migrations: LoginMigration?): ApiResponse<*> {
        val loginRequestBody = LoginRequestBody(
            0,
            AppUtils.getDeviceId(),
            AppUtils.osVersion,
            AppUtils.getAppVersion(),
            1,
            AppUtils.getDeviceName(),
            DeepLinkHelper.getNfcMode(),
            SecureSettings.getPushToken(),
            AppUtils.getLocale(),
            AppUtils.getTimeZone(),
            SecureSettings.getCity(),
            migrations,
            if (AppHelper.isPlayServicesMissing()) 3 else 1,
        )

        val loginResponse = apiService.loginForFeatures(
            AppState.getApiUrl(),
            loginRequestBody,
        )

        if (loginResponse.isSuccessful) {
            val loginResponseBody = loginResponse.body()

            if (loginResponseBody!!.status == 0) {
                try {
                    // Kotlin's nullable toString logs a missing features as "null" before the !!
                    // below turns it into -1.
                    Logger2.log(AppUtils.getLogger(), "FEATURES", loginResponseBody.features.toString())

                    val features = loginResponseBody.features!!

                    // Unlike loginForFeaturesById, this replaces the active features through
                    // setFeatures rather than the snapshot.
                    FeatureFlags.setFeatures(features)

                    return ApiResponse.result(loginResponseBody.status)
                } catch (ex: Exception) {
                    return ApiResponse.result(-1)
                }
            }

            return ApiResponse.result(loginResponseBody.status)
        } else {
            return ApiResponse.result(loginResponse.code())
        }
    }

    /**
     * Per-appId features-only login, with the same request shape as loginById but 0 in the first
     * field, sent to loginForFeatures with appId. A null features field gives -1; if setting the
     * snapshot fails, null is stored and 0 is still returned.
     */
    override suspend fun loginForFeaturesById(appId: Int): ApiResponse<*> {
        val loginRequestBody = LoginRequestBody(
            0,
            AppUtils.getDeviceId(),
            AppUtils.osVersion,
            AppUtils.getAppVersion(),
            1,
            AppUtils.getDeviceName(),
            DeepLinkHelper.getNfcMode(),
            null,
            AppUtils.getLocale(),
            AppUtils.getTimeZone(),
            0, // Реген по умолчанию
            null,
            if (AppHelper.isPlayServicesMissing()) 3 else 1,
        )

        val loginResponse = apiService.loginForFeatures(
            appId,
            loginRequestBody,
        )

        if (loginResponse.isSuccessful) {
            val loginResponseBody = loginResponse.body()

            if (loginResponseBody!!.status == 0) {
                try {
                    val features = loginResponseBody.features!!

                    try {
                        FeatureFlags.setFeaturesSnapshot(features)
                    } catch (ex: Exception) {
                        FeatureFlags.setFeaturesSnapshot(null)
                    }

                    return ApiResponse.result(loginResponseBody.status)
                } catch (ex: Exception) {
                    return ApiResponse.result(-1)
                }
            }

            return ApiResponse.result(loginResponseBody.status)
        } else {
            return ApiResponse.result(loginResponse.code())
        }
    }
}
