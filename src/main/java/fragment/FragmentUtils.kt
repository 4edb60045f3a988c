/*
 * Holds stateless helpers: a view-state switch for fragment views, and the bridge that lets a
 * factory's KClass overload reach its Class-based create. It also has label tables that turn int
 * codes into names and throw on any other code. The rest are short string-building shortcuts, two
 * of which also register an algorithm name under an OID in a ConfigurableProvider. The
 * StringBuilder extensions change their receiver and return its whole text, so repeated calls on
 * one builder accumulate.
 */
package fragment

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.datastore.preferences.protobuf.CodedOutputStream
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass
import org.spongycastle.asn1.ASN1ObjectIdentifier
import org.spongycastle.asn1.ASN1Sequence
import org.spongycastle.jcajce.provider.config.ConfigurableProvider

object FragmentUtils {
    /** Logs through the app's logger, as the screens do with Logger2. */
    fun log(logger: Any?, tag: String, msg: String) = app.analytics2.Logger2.log(logger, tag, msg)

    /**
     * operation is shifted down by one before matching, so operation 2 picks the branch that
     * attaches and shows the view. Operations outside 1 to 4 match no branch and change nothing.
     */
    fun applyVisibility(operation: Int, view: View, container: ViewGroup) {
        // mapped state: 0 removed, 1 visible, 2 gone, 3 invisible
        when (operation - 1) {
            0 -> {
                // A view whose parent is not a ViewGroup, including one with no parent, is left as
                // it is.
                val parent = view.parent as? ViewGroup
                if (parent != null) {
                    if (Log.isLoggable("FragmentManager", 2)) {
                        view.toString()
                        parent.toString()
                    }
                    parent.removeView(view)
                }
            }

            1 -> {
                if (Log.isLoggable("FragmentManager", 2)) {
                    view.toString()
                }
                val parent = view.parent
                // ViewGroup.addView throws IllegalStateException for a child that already has a
                // parent, so the view is added only when it is not inside a ViewGroup. A view
                // already inside a different ViewGroup stays there and is just made visible.
                if (parent !is ViewGroup) {
                    if (Log.isLoggable("FragmentManager", 2)) {
                        view.toString()
                        container.toString()
                    }
                    container.addView(view)
                }
                view.visibility = View.VISIBLE
            }

            2 -> {
                if (Log.isLoggable("FragmentManager", 2)) {
                    view.toString()
                }
                view.visibility = View.GONE
            }

            3 -> {
                if (Log.isLoggable("FragmentManager", 2)) {
                    view.toString()
                }
                view.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Calls the factory's two-argument create with the Java class; HiltViewModelFactory's KClass
     * overload takes this route.
     */
    fun <T : ViewModel> createViewModel(
        factory: ViewModelProvider.Factory, modelClass: KClass<T>, extras: CreationExtras
    ): T = factory.create(modelClass.java, extras)

    /**
     * Codes 1 to 6 map to fixed names. Zero, negatives and anything above 6 throw
     * NullPointerException rather than returning a default.
     */
    fun Int.getPlatformName(): String {
        return when (this) {
            1 -> "kotlin"
            2 -> "unity"
            3 -> "flutter"
            4 -> "unreal-engine"
            5 -> "godot"
            6 -> "react-native"
            else -> throw NullPointerException()
        }
    }

    /**
     * Int addition wraps on overflow: Int.MAX_VALUE.sumFourInts(1, 0, 0) gives Int.MIN_VALUE.
     */
    fun Int.sumFourInts(b: Int, c: Int, d: Int): Int = this + b + c + d

    fun concatIntPair(first: Int, second: Int, prefix: String, separator: String): String =
        StringBuilder(prefix).append(first).append(separator).append(second).toString()

    fun appendInt(value: Int, prefix: String): String = StringBuilder(prefix).append(value).toString()

    fun wrapInt(value: Int, prefix: String, suffix: String): String =
        StringBuilder(prefix).append(value).append(suffix).toString()

    /** The builder of [wrapInt], left open for more appends. */
    fun buildStringBuilder(value: Int, prefix: String, suffix: String): StringBuilder =
        StringBuilder(prefix).append(value).append(suffix)

    fun wrapObject(prefix: String, value: Fragment, suffix: String): String =
        StringBuilder(prefix).append(value).append(suffix).toString()

    fun concatTwo(first: String, second: String): String = first + second

    fun concatThree(first: String, second: String, third: String): String = first + second + third

    fun joinStrings(first: String, second: String): String = StringBuilder(first).append(second).toString()

    /**
     * Mutates the receiver, so a second call on the same builder returns the text of both calls.
     */
    fun StringBuilder.buildIntStringSize(v: Int, s: String): String {
        append(v); append(s); return toString()
    }

    fun StringBuilder.appendIntAndChar(v: Int, c: Char): String { append(v); append(c); return toString() }
    fun StringBuilder.appendLongAndString(v: Long, s: String): String { append(v); append(s); return toString() }
    fun StringBuilder.appendTwoStrings(first: String, second: String): String { append(first); append(second); return toString() }
    fun StringBuilder.appendSequenceSize(seq: ASN1Sequence): String { append(seq.size()); return toString() }

    fun Int.wrapWithSbAndStrings(prefix: String, mid: String): StringBuilder = StringBuilder(prefix).append(this).append(mid)
    fun String.wrapStrings(a: String, b: String): java.lang.StringBuilder = java.lang.StringBuilder(this).also { it.append(a); it.append(b); }

    /**
     * After the OID is appended, the receiver's whole text becomes the algorithm key registered
     * with name. The returned builder is a new one started from pkg.
     */
    fun StringBuilder.appendOidRange(oid: ASN1ObjectIdentifier, reg: ConfigurableProvider, name: String, pkg: String): java.lang.StringBuilder {
        append(oid); reg.addAlgorithm(toString(), name); return java.lang.StringBuilder(pkg)
    }

    fun StringBuilder.appendOidAndGetName(oid: ASN1ObjectIdentifier, reg: ConfigurableProvider, name: String) {
        append(oid); reg.addAlgorithm(toString(), name)
    }

    fun createOid(id: String): ASN1ObjectIdentifier = ASN1ObjectIdentifier(id).intern()

    /**
     * Throws ClassCastException for any non-null receiver and returns normally only on null.
     */
    fun Any?.checkConfig() {
        if (this != null) throw ClassCastException()
    }

    /**
     * The first term is the varint length of value read as an unsigned 32-bit number, from 1 to 5
     * bytes: 127 gives 1, 300 gives 2, and any negative int gives 5.
     */
    fun sumWithEncodedSize(value: Int, a: Int, b: Int, c: Int): Int = CodedOutputStream.computeUInt32SizeNoTag(value) + a + b + c

    /**
     * Appends to sb after a leading space and returns sb's full text, including whatever it
     * already held.
     */
    fun RecyclerView.appendExceptionLabelTo(sb: StringBuilder): String { sb.append(" " + toString() + ", adapter:" + adapter + ", layout:" + layoutManager + ", context:" + context); return sb.toString() }

    fun String.appendLongSizes(v: Long): String { return this + v }

    /**
     * Codes 1 to 9 map to fixed names; any other code throws NullPointerException.
     */
    fun Int.exceptionLabelAt(): String {
        return when (this) {
            1 -> "NONE"; 2 -> "LEFT"; 3 -> "TOP"; 4 -> "RIGHT"
            5 -> "BOTTOM"; 6 -> "BASELINE"; 7 -> "CENTER"; 8 -> "CENTER_X"; 9 -> "CENTER_Y"
            else -> throw NullPointerException()
        }
    }

    /** joinIntWithStrings(32, "in ", " bytes") returns "in 32 bytes". */
    @JvmStatic
    fun joinIntWithStrings(value: Int, prefix: String, suffix: String): String = wrapInt(value, prefix, suffix)

    @JvmStatic
    fun concatStrings(first: String, second: String): String = first + second

    /** A builder that already holds the three parts, for callers that append more. */
    @JvmStatic
    fun newBuilder(first: String, second: String, third: String): StringBuilder =
        StringBuilder(first).append(second).append(third)
}
