/*
 * Gathers small helpers used across the app: platform Bluetooth scan results are turned into the
 * BLE library's scan-result model, coroutine scopes, timeouts and Deferred values are bridged to
 * cancellation and futures, key-value pairs are packed into a Bundle, Room queries are run and
 * optionally copied into memory, and map enums and locations are mapped to maps engine types. The
 * cipher functions share the static keyStore and cipher slots in CipherHolder: hasPinKeyOrCreate
 * fills both and ensures an RSA pair exists under one fixed alias, after which initCipher loads
 * the store and initialises the shared cipher with the public key to encrypt or the private key to
 * decrypt. The array range helpers index from fromIndex directly, so callers must keep every index
 * they touch within the array.
 */
@file:JvmName("DataUtilsKt")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dispatch

import android.bluetooth.le.ScanResult
import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.database.MatrixCursor
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Size
import android.util.SizeF
import android.view.View
import androidx.annotation.RequiresApi
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.view.ViewPropertyAnimatorListener as m0_2
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import app.maps.Coordinates
import app.maps.LocationMode
import app.maps.MapsStyle
import no.nordicsemi.android.kotlin.ble.core.RealServerDevice as BleDevice
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.internal.DispatchedContinuation as DispatchingContinuation
import crypto.CipherHolder
import no.nordicsemi.android.kotlin.ble.core.data.BleGattPhy as Mode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import no.nordicsemi.android.kotlin.ble.scanner.data.toDomain as toScanResult
import ru.brisarex.geo.data.CompassLocationMode
import ru.brisarex.geo.data.MapLocation
import ru.brisarex.geo.data.MapStyle
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResult
import no.nordicsemi.android.kotlin.ble.core.scanner.BleGattPrimaryPhy as Kind
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResultData as ScanRecord
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanDataStatus as Status
import java.io.Closeable
import java.io.File
import java.io.Serializable
import java.security.InvalidAlgorithmParameterException
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

/**
 * A null receiver yields "0", since System.identityHashCode(null) is 0; two distinct but equal
 * objects usually print different values.
 */
internal fun Any?.identityHex() = Integer.toHexString(System.identityHashCode(this))

internal fun Long.minLong(other: Long): Long =
        if (this > other) other else this

/**
 * Half-open range from i to j; when j is Int.MIN_VALUE, j - 1 would wrap to Int.MAX_VALUE, so the
 * empty range is returned instead. Example: rangeUntil(2, 5) gives 2..4.
 */
internal fun rangeUntil(i: Int, j: Int): IntRange = if (j <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(i, j - 1)

/**
 * Zero or negative steps are rejected with IllegalArgumentException before any progression is
 * built.
 */
internal fun IntRange.stepRange(step: Int): IntProgression =
        if (step <= 0) {
            throw IllegalArgumentException("Step must be positive, was: $step.")
        } else {
            val first = start
            val last = endInclusive
            // fromClosedRange keeps the start and moves the last element down to the final
            // reachable value: (1..10) with step 3 yields 1, 4, 7, 10.
            IntProgression.fromClosedRange(first, last, if (this.step <= 0) -step else step)
        }

/**
 * Dispatched continuations print their own description; any other continuation prints its toString
 * plus the identity hex, and if that toString throws, the class name plus the identity hex is used
 * instead.
 */
internal fun Continuation<*>.describeObject(): String = when (this) {
    is DispatchingContinuation<*> -> toString()
    else -> runCatching { "$this@" + this.identityHex() }
            .getOrElse { this::class.java.name + "@" + this.identityHex() }
}

internal val ScanResult.bleExt: BleScanResult
    get() {
        val bleDevice = BleDevice(device)
        // The extended advertising fields exist only from API 26 (O), so on older devices every
        // optional field is null.
        val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each platform sentinel (SID_NOT_PRESENT, PHY_UNUSED, TX_POWER_NOT_PRESENT,
            // PERIODIC_INTERVAL_NOT_PRESENT) becomes null. An unknown secondary PHY or data status
            // throws IllegalArgumentException, while an unknown primary PHY becomes null through
            // find.
            ScanRecord(
                    rssi,
                    timestampNanos,
                    scanRecord?.toScanResult(),
                    if (advertisingSid != ScanResult.SID_NOT_PRESENT) advertisingSid else null,
                    Kind.values().find { it.value == primaryPhy },
                    if (secondaryPhy != ScanResult.PHY_UNUSED) {
                        Mode.values().find { it.value == secondaryPhy }
                                ?: throw IllegalArgumentException("Cannot create BleGattPhy for value: $secondaryPhy")
                    } else null,
                    if (txPower != ScanResult.TX_POWER_NOT_PRESENT) txPower else null,
                    if (periodicAdvertisingInterval != ScanResult.PERIODIC_INTERVAL_NOT_PRESENT)
                        periodicAdvertisingInterval
                    else null,
                    isLegacy,
                    isConnectable,
                    Status.values().find { sc -> sc.value == dataStatus }
                            ?: throw IllegalArgumentException("Cannot create BleScanDataStatus for value: $dataStatus")
            )
        } else {
            // Before API 26, only the RSSI, the timestamp and the parsed scan record carry values.
            ScanRecord(
                    rssi,
                    timestampNanos,
                    scanRecord?.toScanResult(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            )
        }
        return BleScanResult(bleDevice, data)
    }

/**
 * Meant for the end of a use-style block. With no pending failure, an error from close propagates.
 * When the block already threw, a close error is added to that cause as suppressed, so the
 * original exception stays the one reported. A null closeable is ignored.
 */
internal fun closeFinally(closeable: Closeable?, cause: Throwable?) = when {
    closeable == null -> {
    }
    cause == null -> closeable.close()
    else -> try {
        closeable.close()
    } catch (closeException: Throwable) {
        cause.addSuppressed(closeException)
    }
}

/**
 * Runs block under withTimeout and rethrows any TimeoutCancellationException as the throwable that
 * onTimeout builds from it, so callers receive their own error type.
 */
internal suspend fun <T> withTimeoutOrThrow(
        timeMillis: Long,
        onTimeout: (TimeoutCancellationException) -> Throwable,
        block: suspend CoroutineScope.() -> T
): T = try {
    withTimeout(timeMillis, block)
} catch (e: TimeoutCancellationException) {
    throw onTimeout(e)
}

internal fun cancelScope(scope: CoroutineScope) {
    // A scope whose context holds no Job makes error throw IllegalStateException instead of
    // returning quietly.
    val job = scope.coroutineContext[Job]
            ?: error("Scope cannot be cancelled because it does not have a job: $scope")
    job.cancel(null)
}

internal fun coerceInIntRange(value: Int, range: IntRange): Int {
    // An empty range such as 5..3 is rejected. Example: 12 clamped to 0..10 gives 10, and -1 gives
    // 0.
    if (range.isEmpty()) throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
    return when {
        value < range.start -> range.start
        value > range.endInclusive -> range.endInclusive
        else -> value
    }
}

internal fun coerceInLongRange(value: Long, minimum: Long, maximum: Long): Long {
    // Same clamp with Long bounds given separately; minimum equal to maximum is allowed, and then
    // that value is always returned.
    if (minimum > maximum) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.")
    return when {
        value < minimum -> minimum
        value > maximum -> maximum
        else -> value
    }
}

/**
 * Bridges a Deferred to a ListenableFuture through CallbackToFutureAdapter. The completion handler
 * maps normal completion to set with the result, any CancellationException to cancellation, and
 * every other failure to setException. The returned string is only the adapter's debug tag.
 */
@OptIn(ExperimentalCoroutinesApi::class)
internal fun <T> Deferred<T>.asListenableFuture(): ListenableFuture<T> =
        CallbackToFutureAdapter.getFuture { completer ->
            invokeOnCompletion { cause ->
                if (cause == null) {
                    // getCompleted requires a completed Deferred, which a null cause in this
                    // completion handler ensures.
                    completer.set(getCompleted())
                } else if (cause is CancellationException) {
                    completer.setCancelled()
                } else {
                    completer.setException(cause)
                }
            }
            "Deferred.asListenableFuture"
        }

/**
 * A context that already carries a Job is used as is; otherwise a fresh Job is added so the scope
 * can be cancelled as a unit.
 */
internal fun CoroutineContext.createBackgroundScope(): CoroutineScope =
        CoroutineScope(if (this[Job] == null) this + Job() else this)

/**
 * Suspends until block and every child it launches have finished; a failing child cancels the rest
 * and its exception is rethrown here.
 */
internal suspend fun <R> runInCoroutineScope(block: suspend CoroutineScope.() -> R): R = coroutineScope(block)

/**
 * The order of the type checks matters. Bundle and CharSequence come before Parcelable and
 * Serializable because a Bundle is Parcelable and a String is Serializable. Typed primitive arrays
 * come before the generic Array branch.
 */
internal fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle {
    // Sized to the pair count; with a duplicate key, only the last value put remains.
    val bundle = Bundle(pairs.size)
    for ((key, value) in pairs) {
        when (value) {
            // A null value is stored through putString, so the key is present with a null value.
            null -> bundle.putString(key, null)
            is Boolean -> bundle.putBoolean(key, value)
            is Byte -> bundle.putByte(key, value)
            is Char -> bundle.putChar(key, value)
            is Double -> bundle.putDouble(key, value)
            is Float -> bundle.putFloat(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Short -> bundle.putShort(key, value)
            is Bundle -> bundle.putBundle(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is BooleanArray -> bundle.putBooleanArray(key, value)
            is ByteArray -> bundle.putByteArray(key, value)
            is CharArray -> bundle.putCharArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is FloatArray -> bundle.putFloatArray(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is ShortArray -> bundle.putShortArray(key, value)
            is Array<*> -> {
                // The array's runtime component type decides the put, not its elements: an
                // Array<Any?> holding only strings fails every test and throws.
                val componentType = value::class.java.componentType!!
                @Suppress("UNCHECKED_CAST")
                when {
                    Parcelable::class.java.isAssignableFrom(componentType) ->
                        bundle.putParcelableArray(key, value as Array<Parcelable>)
                    // String is tested before CharSequence so String arrays use putStringArray.
                    // Arrays with any other Serializable component type are stored whole with
                    // putSerializable, which works because Java arrays are Serializable.
                    String::class.java.isAssignableFrom(componentType) ->
                        bundle.putStringArray(key, value as Array<String>)
                    CharSequence::class.java.isAssignableFrom(componentType) ->
                        bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                    Serializable::class.java.isAssignableFrom(componentType) ->
                        bundle.putSerializable(key, value as Serializable)
                    else -> {
                        val valueType = componentType.canonicalName
                        throw IllegalArgumentException("Illegal value array type $valueType for key \"$key\"")
                    }
                }
            }
            is Serializable -> bundle.putSerializable(key, value)
            is IBinder -> bundle.putBinder(key, value)
            is Size -> bundle.putSize(key, value)
            is SizeF -> bundle.putSizeF(key, value)
            else -> {
                // Any value that matches none of the branches, such as a plain object, throws with
                // its type's canonical name.
                val valueType = value.javaClass.canonicalName
                throw IllegalArgumentException("Illegal value type $valueType for key \"$key\"")
            }
        }
    }
    return bundle
}

// Deletes the files below a directory; the directories themselves are kept
internal fun deleteFilesRecursively(file: File): Boolean {
    if (file.isDirectory) {
        // listFiles returns null when the directory cannot be read, and that is reported as
        // failure.
        val files = file.listFiles() ?: return false
        var success = true
        for (child in files) {
            // The recursive call is placed before && so every child is still visited after an
            // earlier failure.
            success = deleteFilesRecursively(child) && success
        }
        return success
    }
    file.delete()
    return true
}

/**
 * Compares length elements starting at fromIndex with otherList using ==. A length different from
 * otherList.size returns false at once. Example: [a, b, c, d] from index 1 with length 2 equals
 * [b, c].
 */
internal fun <T> Array<T?>.rangeEquals(
        fromIndex: Int,
        length: Int,
        otherList: List<T>
): Boolean {
    if (length != otherList.size) return false
    for (index in 0 until length) {
        if (this[fromIndex + index] != otherList[index]) return false
    }
    return true
}

internal fun <T> Array<T?>.rangeToString(
        fromIndex: Int,
        length: Int,
        thisCollection: Collection<T>
) = buildString(length * 3 + 2) {
    // The capacity estimate allows about three characters per element plus the brackets.
    append("[")
    for (index in 0 until length) {
        if (index > 0) {
            append(", ")
        }

        val otherItem = this@rangeToString[fromIndex + index]
        // An element that is the collection itself prints as "(this Collection)", so its own
        // toString is not entered recursively.
        if (otherItem === thisCollection) {
            append("(this Collection)")
        } else {
            append(otherItem)
        }
    }
    append("]")
}

/**
 * Clears indices fromIndex until toIndex, with the end excluded; when fromIndex >= toIndex,
 * nothing changes.
 */
internal fun <T> Array<T?>.fillWithNulls(fromIndex: Int, toIndex: Int) {
    for (index in fromIndex until toIndex) {
        this[index] = null
    }
}

/** Converts this [MapLocation] to its data class representation */
internal fun MapLocation.toLocationData(): Coordinates = Coordinates(
    latitude = latitude,
    longitude = longitude,
    speed = speed,
    bearing = bearing,
    horizontalAccuracy = accuracy,
    altitude = altitude
)

/** Converts this [LocationMode] to its maps engine representation */
internal fun LocationMode.toCompassMode(): CompassLocationMode = when (this) {
    // The when is an expression with no else, so each LocationMode case must be listed, and a new
    // mode fails compilation here until it is mapped.
    LocationMode.Navigation -> CompassLocationMode.Paired
    LocationMode.Free -> CompassLocationMode.FreeArrow
    LocationMode.Stable -> CompassLocationMode.StableArrow
}

/** Converts this [Coordinates] to its maps engine representation */
internal fun Coordinates.toMapLocation(): MapLocation = MapLocation(
    latitude,
    longitude,
    speed,
    bearing,
    horizontalAccuracy,
    altitude
)

/** Converts this [MapsStyle] to its maps engine representation */
internal fun MapsStyle.toMapStyle(): MapStyle = when (this) {
    // Like toCompassMode, every MapsStyle case must be listed here, because there is no else
    // branch.
    MapsStyle.LightStyle -> MapStyle.Light
    MapsStyle.MainStyle -> MapStyle.Main
    MapsStyle.MapsmeStyle -> MapStyle.Mapsme
    MapsStyle.SimpleStyle -> MapStyle.Simple
    MapsStyle.DarkStyle -> MapStyle.Dark
}

/**
 * Runs the query without a cancellation signal. Unless the in-memory copy below is made, the
 * database cursor itself is returned and the caller must close it.
 */
internal fun queryAndCopy(db: RoomDatabase, sqLiteQuery: SupportSQLiteQuery, maybeCopy: Boolean): Cursor {
    val copy = db.query(sqLiteQuery, null)
    return if (maybeCopy && copy is AbstractWindowedCursor) {
        val rowsInCursor = copy.count
        // When the cursor window holds fewer rows than the cursor reports,
        // all rows are copied into an in-memory cursor
        val rowsInResult = if (copy.hasWindow()) {
            copy.window.numRows
        } else rowsInCursor
        // Example: a count of 5000 with only 1200 rows in the window triggers the copy; use closes
        // the original cursor once the MatrixCursor is filled.
        if (rowsInResult < rowsInCursor) {
            copy.use { cursor ->
                val newCursor = MatrixCursor(cursor.columnNames, cursor.count)
                while (cursor.moveToNext()) {
                    // Each row starts as nulls, so FIELD_TYPE_NULL columns need no assignment.
                    val newRow = arrayOfNulls<Any?>(cursor.columnCount)
                    for (i in 0 until cursor.columnCount) {
                        @Suppress("DEPRECATION")
                        when (cursor.getType(i)) {
                            Cursor.FIELD_TYPE_NULL -> {
                            }
                            Cursor.FIELD_TYPE_INTEGER -> newRow[i] = cursor.getLong(i)
                            Cursor.FIELD_TYPE_STRING -> newRow[i] = cursor.getString(i)
                            Cursor.FIELD_TYPE_FLOAT -> newRow[i] = cursor.getDouble(i)
                            Cursor.FIELD_TYPE_BLOB -> newRow[i] = cursor.getBlob(i)
                            else -> throw IllegalStateException()
                        }
                    }
                    newCursor.addRow(newRow)
                }
                newCursor
            }
        } else {
            copy
        }
    } else {
        copy
    }
}

/**
 * Trigger names are collected first and dropped only after the cursor over sqlite_master is
 * closed. Only names starting with room_fts_content_sync_ are dropped, and IF EXISTS keeps a
 * repeated drop from failing.
 */
internal fun dropFtsSyncTriggers(db: SupportSQLiteDatabase) {
    val triggers = mutableListOf<String>()
    db.query(
            "SELECT name FROM sqlite_master WHERE type = 'trigger'"
    ).use { cursor ->
        while (cursor.moveToNext()) {
            triggers.add(cursor.getString(0))
        }
    }
    triggers.forEach {
        if (it.startsWith("room_fts_content_sync_")) {
            db.execSQL("DROP TRIGGER IF EXISTS $it")
        }
    }
}

/**
 * Requires CipherHolder.keyStore and cipher to be set and loaded; otherwise !! throws, which
 * initCipher turns into false.
 */
internal fun initPublicKeyCipher(opmode: Int) {
    val keyStore = CipherHolder.keyStore!!
    val publicKey = keyStore.getCertificate("key_for_pin_tyty442342").publicKey
    // A new PublicKey is built through KeyFactory from the X.509 encoding of the certificate key,
    // using the same algorithm.
    val unrestricted: PublicKey =
            KeyFactory.getInstance(publicKey.algorithm).generatePublic(X509EncodedKeySpec(publicKey.encoded))
    // The OAEP parameters are given explicitly: SHA-256 as the main digest, MGF1 with SHA-1, and
    // the default empty label.
    val spec: OAEPParameterSpec =
            OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)
    val c = CipherHolder.cipher!!
    c.init(opmode, unrestricted, spec)
}

/**
 * Has the same preconditions as initPublicKeyCipher; the private key is fetched under the same
 * fixed alias with a null password.
 */
internal fun initPrivateKeyCipher(opmode: Int) {
    val keyStore = CipherHolder.keyStore!!
    val privateKey = keyStore.getKey("key_for_pin_tyty442342", null) as PrivateKey
    val c = CipherHolder.cipher!!
    c.init(opmode, privateKey)
}

/**
 * Returns true only after the shared cipher is initialised for ENCRYPT_MODE or DECRYPT_MODE. Any
 * other mode, a missing key store, or any exception gives false.
 */
fun initCipher(opmode: Int): Boolean {
    try {
        val keyStore = CipherHolder.keyStore ?: return false
        // The keystore must be loaded before any alias lookup or getKey call.
        keyStore.load(null)
        when (opmode) {
            Cipher.ENCRYPT_MODE -> initPublicKeyCipher(opmode)
            Cipher.DECRYPT_MODE -> initPrivateKeyCipher(opmode)
            else -> return false
        }
    } catch (e: KeyPermanentlyInvalidatedException) {
        // On a permanently invalidated key, the shared store is replaced with a freshly loaded
        // AndroidKeyStore and the alias is deleted, so the next hasPinKeyOrCreate call generates a
        // new pair. The method still returns false.
        try {
            CipherHolder.keyStore = KeyStore.getInstance("AndroidKeyStore")
            CipherHolder.keyStore!!.load(null)
        } catch (e: Exception) {
            return false
        }
        try {
            CipherHolder.keyStore?.deleteEntry("key_for_pin_tyty442342")
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        }
        return false
    } catch (e: Exception) {
        return false
    }
    return true
}

/**
 * Must run before initCipher: it sets the shared keyStore and cipher, then returns true when the
 * alias already exists or a new pair was generated. Any exception, including an unavailable
 * transformation, yields false.
 */
@RequiresApi(Build.VERSION_CODES.M)
fun hasPinKeyOrCreate(): Boolean {
    try {
        CipherHolder.keyStore = KeyStore.getInstance("AndroidKeyStore")
        val ks = CipherHolder.keyStore ?: return false
        ks.load(null)
        CipherHolder.cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        return ks.containsAlias("key_for_pin_tyty442342") || generateRsaKey()
    } catch (e: Exception) {
    }
    return false
}

/**
 * Generates an RSA pair inside AndroidKeyStore under the fixed alias, for encryption and
 * decryption with OAEP padding and SHA-256 or SHA-512 digests. The keystore gates use of the key
 * on user authentication. Exceptions other than the ones caught here propagate to the caller.
 */
@RequiresApi(Build.VERSION_CODES.M)
internal fun generateRsaKey(): Boolean {
    try {
        CipherHolder.keyPairGenerator =
                KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_RSA,
                        "AndroidKeyStore"
                )
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        return false
    } catch (e: NoSuchProviderException) {
        e.printStackTrace()
        return false
    }
    try {
        val parameterSpec =
                KeyGenParameterSpec.Builder(
                        "key_for_pin_tyty442342",
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setUserAuthenticationRequired(true)
                        .build()
        CipherHolder.keyPairGenerator!!.initialize(parameterSpec)
        // The pair is stored in the keystore as a side effect, and the returned KeyPair is not
        // kept.
        CipherHolder.keyPairGenerator!!.generateKeyPair()
        return true
    } catch (e: InvalidAlgorithmParameterException) {
        e.printStackTrace()
    }
    return false
}

internal suspend fun <T> awaitCloseInProducer(producer: ProducerScope<T>, ifClosed: () -> Unit) {
    // Must be called from the producer's own coroutine, whose Job is the ProducerScope itself;
    // otherwise check throws IllegalStateException.
    check(coroutineContext[Job] === producer) { "awaitClose() can only be invoked from the producer context" }
    try {
        // Suspends until the channel closes. invokeOnClose accepts only one handler per channel,
        // so a second registration throws.
        suspendCancellableCoroutine<Unit> { cont ->
            producer.invokeOnClose { cont.resume(Unit) }
        }
    } finally {
        // Running in finally means cleanup also happens when the waiting coroutine is cancelled
        // rather than resumed.
        ifClosed()
    }
}

/** No-op implementation of [m0_2]. */
abstract class AnimationListenerAdapter : m0_2 {
    /**
     * The empty bodies let subclasses override only the callbacks they need; any member still
     * abstract must be implemented by the subclass.
     */
    override fun onAnimationStart(view: View) {}

    override fun onAnimationCancel(view: View) {}
}
