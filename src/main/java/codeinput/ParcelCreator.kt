/*
 * One Parcelable.Creator serves many parcelable types, picked by the integer given at
 * construction. createFromParcel and newArray switch on that same code, so each code must name the
 * same class in both, and any unmatched code falls to IntentSenderRequest. Code 0 reads this
 * package's SavedState field by field, code 3 wraps a raw byte array, codes 24, 26, 28 and the
 * fallback call the library classes' own static CREATOR, and the rest read through a creator
 * obtained from LibraryCreators. The creator is typed over Any?, so callers cast it to a concrete
 * creator type, as SavedState's CREATOR does.
 */
package codeinput

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.media.MediaDescription
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.ResultReceiver
import android.util.SparseArray

import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import databytes.DataByteArray

import no.nordicsemi.android.kotlin.ble.core.MockServerDevice
import no.nordicsemi.android.kotlin.ble.core.RealServerDevice
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanRecord
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResultData

import java.util.LinkedHashMap

// Shared creator; `type` selects which class is read from the parcel.
class ParcelCreator(val type: Int) : Parcelable.Creator<Any?> {
    /**
     * Reads fields in exactly the order the writer produced them; reading one field out of order
     * shifts every later read.
     */
    override fun createFromParcel(`in`: Parcel): Any? {
        return when (type) {
            // The SavedState constructor consumes the superclass state first, so the code string
            // read next starts right after it, matching SavedState.writeToParcel.
            0 -> SavedState(`in`).apply {
                code = `in`.readString()
                // Example: a written error yields int 1 followed by the string, so error gets that
                // string; int 0 means no string follows and error stays null, leaving the parcel
                // positioned at the next value.
                error = if (`in`.readInt() != 0) {
                    `in`.readString()
                } else {
                    null
                }
            }

            // The name comes from the imported class literal, so it always matches that class's
            // runtime binary name; codes 2, 4 and 5 use the same pattern.
            1 -> LibraryCreators.of(MockServerDevice::class.java.name).createFromParcel(`in`)

            2 -> LibraryCreators.of(RealServerDevice::class.java.name).createFromParcel(`in`)

            // The array is read length first, as Parcel.writeByteArray writes it, and passed to
            // the DataByteArray constructor.
            3 -> DataByteArray(`in`.createByteArray())

            4 -> LibraryCreators.of(BleScanRecord::class.java.name).createFromParcel(`in`)

            5 -> LibraryCreators.of(BleScanResultData::class.java.name).createFromParcel(`in`)

            // From here on, class names are plain strings the compiler does not check, so a typo
            // is not caught at build time; the escaped dollar sign gives the nested class's binary
            // name instead of starting a Kotlin string template.
            6 -> LibraryCreators.of("android.support.v4.media.MediaBrowserCompat\$MediaItem").createFromParcel(`in`)

            // A media URI stored in the extras takes precedence over the framework description's
            // own URI; the compat creator applies that rule.
            7 -> LibraryCreators.of("android.support.v4.media.MediaDescriptionCompat").createFromParcel(`in`)

            8 -> LibraryCreators.of("android.support.v4.media.MediaMetadataCompat").createFromParcel(`in`)

            9 -> LibraryCreators.of("android.support.v4.media.RatingCompat").createFromParcel(`in`)

            10 -> LibraryCreators.of("android.support.v4.media.session.MediaSessionCompat\$QueueItem").createFromParcel(`in`)

            11 -> LibraryCreators.of("android.support.v4.media.session.MediaSessionCompat\$ResultReceiverWrapper").createFromParcel(`in`)

            12 -> LibraryCreators.of("android.support.v4.media.session.MediaSessionCompat\$Token").createFromParcel(`in`)

            13 -> LibraryCreators.of("android.support.v4.media.session.ParcelableVolumeInfo").createFromParcel(`in`)

            14 -> LibraryCreators.of("android.support.v4.media.session.PlaybackStateCompat").createFromParcel(`in`)

            15 -> LibraryCreators.of("androidx.appcompat.widget.ActionMenuPresenter\$SavedState").createFromParcel(`in`)

            // This boolean is a single byte, unlike the int-encoded booleans elsewhere.
            16 -> LibraryCreators.of("androidx.appcompat.widget.AppCompatSpinner\$SavedState").createFromParcel(`in`)

            17 -> LibraryCreators.of("androidx.core.widget.NestedScrollView\$SavedState").createFromParcel(`in`)

            18 -> LibraryCreators.of("androidx.fragment.app.BackStackRecordState").createFromParcel(`in`)

            19 -> LibraryCreators.of("androidx.fragment.app.BackStackState").createFromParcel(`in`)

            20 -> LibraryCreators.of("androidx.fragment.app.FragmentManager\$LaunchedFragmentInfo").createFromParcel(`in`)

            21 -> LibraryCreators.of("androidx.fragment.app.FragmentManagerState").createFromParcel(`in`)

            22 -> LibraryCreators.of("androidx.fragment.app.FragmentState").createFromParcel(`in`)

            23 -> LibraryCreators.of("androidx.fragment.app.FragmentTabHost\$SavedState").createFromParcel(`in`)

            // Codes 24 and 26 use the RecyclerView layout managers' public CREATOR fields
            // directly, as those classes are imported here.
            24 -> LinearLayoutManager.SavedState.CREATOR.createFromParcel(`in`)

            25 -> LibraryCreators.of("androidx.recyclerview.widget.StaggeredGridLayoutManager\$LazySpanLookup\$FullSpanItem").createFromParcel(`in`)

            26 -> StaggeredGridLayoutManager.SavedState.CREATOR.createFromParcel(`in`)

            27 -> LibraryCreators.of("androidx.swiperefreshlayout.widget.SwipeRefreshLayout\$SavedState").createFromParcel(`in`)

            // Code 28 is the last explicit case; any other value, above 28 or negative, is read as
            // an IntentSenderRequest.
            28 -> ActivityResult.CREATOR.createFromParcel(`in`)

            else -> IntentSenderRequest.CREATOR.createFromParcel(`in`)
        }
    }

    /**
     * Returns an array whose component type matches the class createFromParcel builds for the same
     * code; a mismatch would make storing elements fail with ArrayStoreException. The cast to
     * Array<Any?> does not change the array's real component type.
     */
    override fun newArray(size: Int): Array<Any?> {
        return when (type) {
            // arrayOfNulls gives an array of the requested size with every slot null, so size 0
            // yields an empty array.
            0 -> arrayOfNulls<SavedState>(size)
            1 -> arrayOfNulls<MockServerDevice>(size)
            2 -> arrayOfNulls<RealServerDevice>(size)
            3 -> arrayOfNulls<DataByteArray>(size)
            4 -> arrayOfNulls<BleScanRecord>(size)
            5 -> arrayOfNulls<BleScanResultData>(size)
            // For classes named by string, LibraryCreators.newArray supplies the array, since no
            // type is available here to pass to arrayOfNulls.
            6 -> LibraryCreators.newArray("android.support.v4.media.MediaBrowserCompat\$MediaItem", size)
            7 -> LibraryCreators.newArray("android.support.v4.media.MediaDescriptionCompat", size)
            8 -> LibraryCreators.newArray("android.support.v4.media.MediaMetadataCompat", size)
            9 -> LibraryCreators.newArray("android.support.v4.media.RatingCompat", size)
            10 -> LibraryCreators.newArray("android.support.v4.media.session.MediaSessionCompat\$QueueItem", size)
            11 -> LibraryCreators.newArray("android.support.v4.media.session.MediaSessionCompat\$ResultReceiverWrapper", size)
            12 -> LibraryCreators.newArray("android.support.v4.media.session.MediaSessionCompat\$Token", size)
            13 -> LibraryCreators.newArray("android.support.v4.media.session.ParcelableVolumeInfo", size)
            14 -> LibraryCreators.newArray("android.support.v4.media.session.PlaybackStateCompat", size)
            15 -> LibraryCreators.newArray("androidx.appcompat.widget.ActionMenuPresenter\$SavedState", size)
            16 -> LibraryCreators.newArray("androidx.appcompat.widget.AppCompatSpinner\$SavedState", size)
            17 -> LibraryCreators.newArray("androidx.core.widget.NestedScrollView\$SavedState", size)
            18 -> LibraryCreators.newArray("androidx.fragment.app.BackStackRecordState", size)
            19 -> LibraryCreators.newArray("androidx.fragment.app.BackStackState", size)
            20 -> LibraryCreators.newArray("androidx.fragment.app.FragmentManager\$LaunchedFragmentInfo", size)
            21 -> LibraryCreators.newArray("androidx.fragment.app.FragmentManagerState", size)
            22 -> LibraryCreators.newArray("androidx.fragment.app.FragmentState", size)
            23 -> LibraryCreators.newArray("androidx.fragment.app.FragmentTabHost\$SavedState", size)
            24 -> arrayOfNulls<LinearLayoutManager.SavedState>(size)
            25 -> LibraryCreators.newArray("androidx.recyclerview.widget.StaggeredGridLayoutManager\$LazySpanLookup\$FullSpanItem", size)
            26 -> arrayOfNulls<StaggeredGridLayoutManager.SavedState>(size)
            27 -> LibraryCreators.newArray("androidx.swiperefreshlayout.widget.SwipeRefreshLayout\$SavedState", size)
            28 -> arrayOfNulls<ActivityResult>(size)
            else -> arrayOfNulls<IntentSenderRequest>(size)
        } as Array<Any?>
    }
}
