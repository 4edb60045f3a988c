/*
 * Collects top-level helpers with little in common: a Parcel read, argument checks, a coroutine
 * delay, two Room suspend wrappers that pick a dispatcher, entry-point lookups that build a
 * ReviewViewModel, a notification check, a coroutine debug-probe hook, PIN encryption, and a
 * converter from ScanRecord to a BLE library record. Visibility errors are suppressed so the code
 * can reach internal members of kotlinx.coroutines and Room, such as DefaultDelay,
 * TransactionElement and backingFieldMap. The abstract ReviewUtils class adds lifecycle hooks and
 * static forwarders to the top-level functions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class, DelicateCoroutinesApi::class)

package app.review

import android.bluetooth.le.ScanRecord
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.CancellationSignal
import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.room.RoomDatabase
import androidx.room.TransactionElement
import app.analytics2.ByteCodec
import app.analytics2.Base64Util
import entrypoints.EntryPointLookup
import androidx.core.app.NotificationManagerCompat
import app.threads.ReviewFragmentEntryPoint
import app.threads.ReviewViewModel
import app.threads.ViewModelEntryPoint
import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanRecord as AdvertisingData
import debug.util.DebugSettings
import debug.util.ProbeCounter
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.DefaultDelay
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Delay
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.FragmentComponentImpl
import ru.cyvezo.transport.ViewModelFactoryComponent
import java.security.MessageDigest
import java.util.concurrent.Callable
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Subclasses supply start, stop and an active flag; onStateChanged is an optional hook that does
 * nothing by default.
 */
abstract class ReviewUtils {

    abstract fun onStart(): Unit

    abstract fun onStop(): Unit

    abstract fun isActive(): Boolean

    abstract fun setActive(active: Boolean): Unit

    open fun onStateChanged(enabled: Boolean) {

    }

    // Callers name the Hilt default-factory helpers through this class.
    companion object {
        @JvmStatic
        fun getReviewViewModel(activity: AppCompatActivity, delegateFactory: ViewModelProvider.Factory): ReviewViewModel =
            app.review.getReviewViewModel(activity, delegateFactory)

        @JvmStatic
        fun getReviewViewModelFromFragment(fragment: Fragment, delegateFactory: ViewModelProvider.Factory): ReviewViewModel =
            app.review.getReviewViewModelFromFragment(fragment, delegateFactory)

        @JvmStatic
        fun getDrawableForId(context: Context, drawableResId: Int): Drawable? =
            app.review.getDrawableForId(context, drawableResId)
    }
}

/**
 * Reads the int marker written before an optional parcelable. Zero means null was written and
 * nothing more is consumed; any other value means the object follows, and the creator reads it.
 */
fun readNullableParcelable(parcel: Parcel, creator: Parcelable.Creator<*>): Any? {
    return if (parcel.readInt() != 0) creator.createFromParcel(parcel) else null
}

/**
 * Writes count question marks separated by commas, so 3 gives "?,?,?". The comma is skipped after
 * the last mark, and a count of 0 or less appends nothing.
 */
fun appendPlaceholders(builder: StringBuilder, count: Int) {
    for (i in 0 until count) {
        builder.append("?")
        if (i < count - 1) builder.append(",")
    }
}

/**
 * Accepts radixes 2 through 36 inclusive, the range Character.digit supports, so 1 or 37 throws.
 */
fun checkRadix(radix: Int) {
    if (radix !in 2..36) {
        throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(2, 36)}")
    }
}

/**
 * Bounds are checked before order. startIndex 5, endIndex 3 and size 10 give
 * IllegalArgumentException, while endIndex 11 with size 10 gives IndexOutOfBoundsException even if
 * the order is also wrong.
 */
fun checkRangeBounds(startIndex: Int, endIndex: Int, size: Int) {
    if (startIndex < 0 || endIndex > size) {
        throw IndexOutOfBoundsException("fromIndex: $startIndex, toIndex: $endIndex, size: $size")
    }
    if (startIndex > endIndex) {
        throw IllegalArgumentException("fromIndex: $startIndex > toIndex: $endIndex")
    }
}

/**
 * Zero or a negative value returns at once without suspending. For Long.MAX_VALUE no resume is
 * scheduled, so the coroutine stays suspended until it is cancelled.
 */
suspend fun delayCoroutine(timeMillis: Long) {
    if (timeMillis <= 0) return
    return suspendCancellableCoroutine sc@{ cont: CancellableContinuation<Unit> ->
        if (timeMillis < Long.MAX_VALUE) {
            getContinuationInterceptor(cont.context).scheduleResumeAfterDelay(timeMillis, cont)
        }
    }
}

/**
 * Uses the context's dispatcher when it implements Delay; otherwise it falls back to the shared
 * DefaultDelay.
 */
fun getContinuationInterceptor(context: CoroutineContext): Delay =
        context[ContinuationInterceptor] as? Delay ?: DefaultDelay

/**
 * The ignore-case check takes two steps: upper-casing matches most letter pairs, and lower-casing
 * the upper-case forms also matches letters whose upper-case forms differ but share a lower-case
 * form.
 */
fun charsEqualIgnoreCase(first: Char, second: Char, ignoreCase: Boolean): Boolean {
    if (first == second) {
        return true
    }
    if (!ignoreCase) {
        return false
    }
    val firstUpper = Character.toUpperCase(first)
    val secondUpper = Character.toUpperCase(second)
    return firstUpper == secondUpper || Character.toLowerCase(firstUpper) == Character.toLowerCase(
        secondUpper
    )
}

/**
 * Inside a transaction already open on this thread, the callable runs directly, because moving to
 * another thread would leave that transaction. Otherwise it runs on the transaction dispatcher
 * found in the coroutine context, or on the database's own cached dispatcher if there is none.
 */
suspend fun <R> RoomDatabase.performInTransaction(callable: Callable<R>): R {
    if (isOpenInternal && inTransaction()) {
        return callable.call()
    }
    val transactionDispatcher = coroutineContext[TransactionElement]?.transactionDispatcher ?: this.transactionDispatcher
    return withContext(transactionDispatcher) {
        callable.call()
    }
}

/**
 * Works like performInTransaction, except that outside a transaction the callable runs on the
 * query dispatcher, and cancelling the caller stops the work.
 */
suspend fun <R> RoomDatabase.executeWithCancellation(cancellationSignal: CancellationSignal?, callable: Callable<R>): R {
    if (isOpenInternal && inTransaction()) {
        return callable.call()
    }
    val queryDispatcher = coroutineContext[TransactionElement]?.transactionDispatcher ?: this.queryDispatcher
    return suspendCancellableCoroutine { continuation ->
        val job = GlobalScope.launch(queryDispatcher) {
            try {
                val result = callable.call()
                continuation.resume(result)
            } catch (exception: Throwable) {
                continuation.resumeWithException(exception)
            }
        }
        // Cancelling the caller also cancels the running query.
        continuation.invokeOnCancellation {
            // Cancelling the signal asks the query itself to stop; cancelling the job alone would
            // not interrupt a blocking call().
            cancellationSignal?.cancel()
            job.cancel()
        }
    }
}

/**
 * Each dispatcher is created once per database and cached in backingFieldMap under a fixed key, so
 * later calls reuse the same wrapper around the executor.
 */
private val RoomDatabase.queryDispatcher: CoroutineDispatcher
    get() = backingFieldMap.getOrPut("QueryDispatcher") {
        queryExecutor.asCoroutineDispatcher()
    } as CoroutineDispatcher

private val RoomDatabase.transactionDispatcher: CoroutineDispatcher
    get() = backingFieldMap.getOrPut("TransactionDispatcher") {
        transactionExecutor.asCoroutineDispatcher()
    } as CoroutineDispatcher

/**
 * Looks up the entry point for the activity and casts it to ViewModelFactoryComponent to get a
 * factory. Its target and helper are then wrapped together with the caller's delegate factory. The
 * cast throws if the component has another type.
 */
fun getReviewViewModel(activity: AppCompatActivity, delegateFactory: ViewModelProvider.Factory): ReviewViewModel {
    val viewModelFactory = (EntryPointLookup.get(ViewModelEntryPoint::class.java, activity) as ViewModelFactoryComponent)
        .createViewModelFactory()
    return ReviewViewModel(
        viewModelFactory.target, delegateFactory, viewModelFactory.helper
    )
}

/**
 * Uses AppCompat's shared ResourceManagerInternal rather than the context's own getDrawable; the
 * result can be null.
 */
fun getDrawableForId(context: Context, drawableResId: Int): Drawable? {
    return ResourceManagerInternal.get().getDrawable(context, drawableResId)
}

/**
 * Same as the activity version, except the factory is reached through the fragment component's
 * activityComponent.
 */
fun getReviewViewModelFromFragment(fragment: Fragment, delegateFactory: ViewModelProvider.Factory): ReviewViewModel {
    val viewModelFactory = (EntryPointLookup.get(ReviewFragmentEntryPoint::class.java, fragment) as FragmentComponentImpl)
        .activityComponent.createViewModelFactory()
    return ReviewViewModel(viewModelFactory.target, delegateFactory, viewModelFactory.helper)
}

/**
 * Below API 24 (N), no areNotificationsEnabled check is made, and the property reports true.
 */
val Context.isNotificationPermissionGranted: Boolean
    get() {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        } else {
            true
        }
    }

/**
 * Accepts both Java whitespace and Unicode space separators, so a no-break space, which
 * isWhitespace rejects, also counts.
 */
fun isWhitespaceOrSpace(ch: Char): Boolean {
    return Character.isWhitespace(ch) || Character.isSpaceChar(ch)
}

/**
 * Does anything only while the probe counter is positive, and skips coroutines with an empty
 * context when ignoreEmptyContext is set. For a coroutine that is also a stack frame, it removes
 * that frame from capturedFrames. If an entry was found there it throws ClassCastException;
 * otherwise it walks the caller-frame chain to its end and returns.
 */
fun removeCoroutineFrame(coroutine: AbstractCoroutine<*>) {
    val ignoreEmptyContext = DebugSettings.ignoreEmptyContext
    val counterUpdater = ProbeCounter.counterUpdater
    val probeCounter = DebugSettings.probeCounter
    if (counterUpdater.get(probeCounter) > 0) {
        if (DebugSettings.ignoreEmptyContext) {
            if (coroutine.context === EmptyCoroutineContext) {
                return
            }
        }
        var frame = coroutine as? CoroutineStackFrame
        if (frame != null && counterUpdater.get(probeCounter) > 0) {
            if (DebugSettings.capturedFrames.remove(frame) != null) {
                throw ClassCastException()
            }
            do {
                frame = frame?.callerFrame
            } while (frame != null)
            return
        }
    }
}

/**
 * Generates a new 256-bit AES key from the SC provider. The pin is placed between two fixed
 * strings, converted to bytes by Base64Util.toBytes, and encrypted in CBC mode with PKCS7 padding.
 * The IV is the first 16 bytes of the key's SHA-256 digest, so it can be recomputed from the key.
 * Any exception, including a missing provider, gives null.
 */
fun encryptPin(pin: String): String? {
    return try {
        val keyGenerator = KeyGenerator.getInstance("AES", "SC")
        keyGenerator.init(256)
        val encoded = keyGenerator.generateKey().encoded
        val plaintext = Base64Util.toBytes(
            "IwxVUwUlPloXRTBqlqEvjiFlqdlLIXNavN2Q03E2" + pin + "bjU8uy7vPPLjQeoqloI6LhRy"
        )
        val iv = ByteArray(16)
        val messageDigest = MessageDigest.getInstance("SHA-256", "SC")
        messageDigest.update(encoded)
        val digest = messageDigest.digest()
        System.arraycopy(digest, 0, iv, 0, 16)
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC")
        cipher.init(
            Cipher.ENCRYPT_MODE, SecretKeySpec(
                encoded, "AES"
            ), IvParameterSpec(iv)
        )
        val encrypted = cipher.doFinal(plaintext)
        // Layout: version byte, 32-byte key, ciphertext.
        val output = ByteArray(encrypted.size + 33)
        // A 48-byte ciphertext, for example, makes the array 48 + 33 = 81 bytes before
        // ByteCodec.toBase64 encodes it.
        output[0] = -2
        System.arraycopy(encoded, 0, output, 1, 32)
        System.arraycopy(encrypted, 0, output, 33, encrypted.size)
        ByteCodec.toBase64(output)
    } catch (e: Exception) {
        null
    }
}

/**
 * Copies an Android ScanRecord into the BLE library's record type and replaces each null field
 * with an empty value: empty lists and maps, an empty device name, and empty byte arrays wrapped
 * in DataByteArray.
 */
fun toScanResult(record: ScanRecord): AdvertisingData {
    val advertiseFlags = record.advertiseFlags
    val serviceUuids = record.serviceUuids ?: emptyList()
    val serviceData = record.serviceData?.mapValues { (_, value) -> DataByteArray(value ?: ByteArray(0)) }
        ?: emptyMap()
    // getServiceSolicitationUuids exists only from API 29 (Q), so older devices always get an
    // empty list.
    val serviceSolicitationUuids = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        record.serviceSolicitationUuids ?: emptyList()
    } else {
        emptyList()
    }
    val deviceName = record.deviceName ?: ""
    val txPowerLevel = record.txPowerLevel
    val dataByteArray = DataByteArray(record.bytes ?: ByteArray(0))
    // The SparseArray is rebuilt entry by entry because each value changes type from ByteArray to
    // DataByteArray; keys are copied unchanged.
    val manufacturerSpecificData = record.manufacturerSpecificData?.let { sparseArray ->
        val newSparseArray = SparseArray<DataByteArray>(sparseArray.size())
        for (i in 0 until sparseArray.size()) {
            val key = sparseArray.keyAt(i)
            newSparseArray.put(key, DataByteArray(sparseArray.valueAt(i) ?: ByteArray(0)))
        }
        newSparseArray
    } ?: SparseArray()
    
    return AdvertisingData(
        advertiseFlags,
        serviceUuids,
        serviceData,
        serviceSolicitationUuids,
        deviceName,
        txPowerLevel,
        dataByteArray,
        manufacturerSpecificData
    )
}
