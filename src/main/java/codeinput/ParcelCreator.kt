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
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.ParcelableVolumeInfo
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.h_2
import android.util.SparseArray

import androidx.appcompat.widget.n_2
import androidx.appcompat.widget.S_2
import androidx.core.widget.m_2
import androidx.fragment.app.b_2
import androidx.fragment.app.c_2
import androidx.fragment.app.d0_2
import androidx.fragment.app.j0_2
import androidx.fragment.app.n0_2
import androidx.fragment.app.r0_2
import androidx.recyclerview.widget.I0_2
import androidx.recyclerview.widget.K0_2
import androidx.recyclerview.widget.L_2
import androidx.swiperefreshlayout.widget.k_2

import result.Holder
import result.PendingIntentRequest

import databytes.DataByteArray

import device.BluetoothDeviceInfo
import device.StatusMessage

import scan.AdvertisingData
import scan.Kind
import scan.Record
import scan.Status

import types.Level
import types.Mode

import java.util.LinkedHashMap

// Shared creator; `type` selects which class is read from the parcel.
class ParcelCreator(val type: Int) : Parcelable.Creator<Any?> {
    /**
     * Each branch reads fields in exactly the order its writer wrote them. Reordering or skipping
     * one read shifts every later field and corrupts the object.
     */
    override fun createFromParcel(`in`: Parcel): Any? {
        return when (type) {
            // The base constructor consumes the superclass state first. Then come code and a 0/1
            // flag, with error present only when the flag is nonzero, matching
            // SavedState.writeToParcel.
            0 -> SavedState(`in`).apply {
                code = `in`.readString()
                error = if (`in`.readInt() != 0) {
                    `in`.readString()
                } else {
                    null
                }
            }

            // Level is stored by enum name. A null name throws at the !!, and an unknown name
            // makes valueOf throw.
            1 -> StatusMessage(`in`.readString(),`in`.readString(),
                Level.valueOf(`in`.readString()!!))

            2 -> BluetoothDeviceInfo(`in`.readParcelable<BluetoothDevice>(BluetoothDeviceInfo::class.java.classLoader))

            3 -> DataByteArray(`in`.createByteArray())

            // Optional values carry a leading int flag where 0 means null. Collections carry a
            // count followed by that many entries, so a count of 0 yields an empty collection
            // rather than null.
            4 -> AdvertisingData(`in`.readInt(), if (`in`.readInt() == 0) {
                null
            }else {
                `in`.readInt().let { count ->
                    ArrayList<Parcelable?>(count).apply {
                        repeat (count) {
                            this.add(`in`.readParcelable<Parcelable>(AdvertisingData::class.java.classLoader))
                        }
                    }
                }
            }, `in`.readInt().let { count ->
                LinkedHashMap<Parcelable?, DataByteArray>(count).apply {
                    // Each map entry is a parcelable key followed directly by a DataByteArray,
                    // with no presence flag in between. A repeated key overwrites the earlier
                    // entry.
                    repeat(count) {
                        put(`in`.readParcelable<Parcelable>(AdvertisingData::class.java.classLoader), DataByteArray.CREATOR.createFromParcel(`in`))
                    }
                }
            }, `in`.readInt().let { count ->
                ArrayList<Parcelable?>(count).apply {
                    repeat (count) {
                        this.add(`in`.readParcelable<Parcelable>(AdvertisingData::class.java.classLoader))
                    }
                }
            }, `in`.readString(), if (`in`.readInt() == 0) {
                null
            }else {
                `in`.readInt()
            },  if (`in`.readInt() != 0) {
                DataByteArray.CREATOR.createFromParcel(`in`)
            } else {
                null
            }, `in`.readInt().let { count ->
                SparseArray<DataByteArray>(count).apply {
                    repeat(count) {
                        // Each sparse entry is an int key followed by its DataByteArray. A
                        // duplicate key keeps the last value.
                        put(`in`.readInt(), DataByteArray.CREATOR.createFromParcel(`in`))
                    }
                }
            })

            // After the int and long, each of the nine remaining fields starts with a 0/1 presence
            // flag. Booleans then take a second int where any nonzero value means true.
            5 -> Record(`in`.readInt(), `in`.readLong(), if (`in`.readInt() == 0) {
                null
            }else {
                AdvertisingData.CREATOR.createFromParcel(`in`)
            }, if (`in`.readInt() == 0) {
                null
            }else {
                `in`.readInt()
            } , if (`in`.readInt() == 0) {
                null
            }else {
                Kind.valueOf(`in`.readString()!!)
            } , if (`in`.readInt() == 0) {
                null
            }else {
                Mode.valueOf(`in`.readString()!!)
            } , if (`in`.readInt() == 0) {
                null
            }else {
                `in`.readInt()
            } , if (`in`.readInt() == 0) {
                null
            }else {
                `in`.readInt()
            }, if (`in`.readInt() == 0) {
                null
            }else {
                `in`.readInt() != 0
            }, if (`in`.readInt() == 0) {
                null
            }else {
                `in`.readInt() != 0
            }, if (`in`.readInt() == 0) {
                null
            }else {
                Status.valueOf(`in`.readString()!!)
            })

            6 -> MediaBrowserCompat.MediaItem(`in`)

            7 -> ( MediaDescription.CREATOR.createFromParcel(`in`) as MediaDescription?)?.let {
                val mediaId = it.mediaId
                val title: CharSequence? = it.title
                val subtitle: CharSequence? = it.subtitle
                val description: CharSequence? = it.description
                val icon: Bitmap? = it.iconBitmap
                val iconUri: Uri? = it.iconUri
                var extras: Bundle? = it.extras
                var mediaUri: Uri? = null
                if (extras != null) {
                    h_2.a(extras)
                    // A media URI stored in the extras takes precedence over the framework
                    // description's own URI.
                    mediaUri = extras.getParcelable("android.support.v4.media.description.MEDIA_URI")
                }
                if (mediaUri != null) {
                    // Drop the media URI keys stored in the extras; extras holding nothing else become null
                    if (extras!!.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") && extras.size() == 2) {
                        extras = null
                    } else {
                        extras.remove("android.support.v4.media.description.MEDIA_URI")
                        extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                    }
                }
                // The description's own URI is used only when the extras held none.
                mediaUri = mediaUri ?: it.mediaUri
                MediaDescriptionCompat(
                    mediaId,
                    title,
                    subtitle,
                    description,
                    icon,
                    iconUri,
                    extras,
                    mediaUri
                ).also { compat ->
                    compat.t = it
                }
            }

            8 -> MediaMetadataCompat(`in`)

            9 -> RatingCompat(`in`.readInt(), `in`.readFloat())

            10 -> MediaSessionCompat.QueueItem(`in`)

            11 -> MediaSessionCompat.ResultReceiverWrapper().apply {
                c = ResultReceiver.CREATOR.createFromParcel(`in`)
            }

            // With a null class loader, the parcel falls back to its default loader to resolve the
            // inner object.
            12 -> MediaSessionCompat.Token(`in`.readParcelable<Parcelable>(null), null)

            13 -> ParcelableVolumeInfo().apply {
                c = `in`.readInt()
                f = `in`.readInt()
                g = `in`.readInt()
                i = `in`.readInt()
                d = `in`.readInt()
            }

            14 -> PlaybackStateCompat(`in`)

            15 -> n_2().also {
                it.c = `in`.readInt()
            }

            16 -> S_2(`in`).also {
                // This boolean is a single byte, unlike the int-encoded booleans elsewhere; any
                // nonzero byte reads as true.
                it.c = `in`.readByte().toInt() != 0
            }

            17 -> m_2(`in`).also {
                it.c = `in`.readInt()
            }

            18 -> b_2(`in`)

            19 -> c_2(`in`)

            20 -> d0_2().apply {
                c = `in`.readString()
                d = `in`.readInt()
            }

            21 -> j0_2().apply {
                i = null
                j = ArrayList()
                o = ArrayList()
                // Typed arrays and lists are rebuilt with each element type's CREATOR, so those
                // element formats must stay in step too.
                c = `in`.createStringArrayList()
                d = `in`.createStringArrayList()
                f = `in`.createTypedArray(b_2.CREATOR)
                g = `in`.readInt()
                i = `in`.readString()
                j = `in`.createStringArrayList()
                o = `in`.createTypedArrayList(c_2.CREATOR)
                p = `in`.createTypedArrayList(d0_2.CREATOR)
            }

            22 -> n0_2(`in`)

            23 -> r0_2(`in`).also {
                it.c = `in`.readString()
            }

            24 -> L_2().apply {
                c = `in`.readInt()
                d = `in`.readInt()
                // Booleans here are ints compared to 1, so any value other than 1, including 2 or
                // -1, reads as false.
                f = `in`.readInt() == 1
            }

            25 -> I0_2().apply {
                c = `in`.readInt()
                d = `in`.readInt()
                g = `in`.readInt() == 1
                val count = `in`.readInt()
                // A count of zero or less leaves the array unread and unset, so the writer must
                // then write no elements.
                if (count > 0) {
                    f = IntArray(count).also { `in`.readIntArray(it) }
                }
            }

            26 -> K0_2().apply {
                c = `in`.readInt()
                d = `in`.readInt()
                // Each count is stored next to its array, and the array's ints follow only when
                // the count is positive.
                val count = `in`.readInt()
                f = count
                if (count > 0) {
                    g = IntArray(count).also { `in`.readIntArray(it) }
                }
                val count1 = `in`.readInt()
                i = count1
                if (count1 > 0) {
                    j = IntArray(count1).also { `in`.readIntArray(it) }
                }
                p = `in`.readInt() == 1
                t = `in`.readInt() == 1
                v = `in`.readInt() == 1
                // The list elements are resolved with I0_2's class loader.
                o = `in`.readArrayList(I0_2::class.java.classLoader)
            }

            27 -> k_2(`in`)

            28 -> Holder(`in`)

            else -> (`in`.readParcelable<Parcelable>(IntentSender::class.java.classLoader)!! as IntentSender).let {
                PendingIntentRequest(
                    it , `in`.readParcelable<Intent>(
                    Intent::class.java.classLoader
                ), `in`.readInt(), `in`.readInt()
                )
            }
        }
    }

    /**
     * This must map each type to the class createFromParcel returns; type 7 yields
     * MediaDescriptionCompat, not the framework class.
     */
    override fun newArray(size: Int): Array<Any?> {
        return when (type) {
            0 -> arrayOfNulls<SavedState>(size)
            1 -> arrayOfNulls<StatusMessage>(size)
            2 -> arrayOfNulls<BluetoothDeviceInfo>(size)
            3 -> arrayOfNulls<DataByteArray>(size)
            4 -> arrayOfNulls<AdvertisingData>(size)
            5 -> arrayOfNulls<Record>(size)
            6 -> arrayOfNulls<MediaBrowserCompat.MediaItem>(size)
            7 -> arrayOfNulls<MediaDescriptionCompat>(size)
            8 -> arrayOfNulls<MediaMetadataCompat>(size)
            9 -> arrayOfNulls<RatingCompat>(size)
            10 -> arrayOfNulls<MediaSessionCompat.QueueItem>(size)
            11 -> arrayOfNulls<MediaSessionCompat.ResultReceiverWrapper>(size)
            12 -> arrayOfNulls<MediaSessionCompat.Token>(size)
            13 -> arrayOfNulls<ParcelableVolumeInfo>(size)
            14 -> arrayOfNulls<PlaybackStateCompat>(size)
            15 -> arrayOfNulls<n_2>(size)
            16 -> arrayOfNulls<S_2>(size)
            17 -> arrayOfNulls<m_2>(size)
            18 -> arrayOfNulls<b_2>(size)
            19 -> arrayOfNulls<c_2>(size)
            20 -> arrayOfNulls<d0_2>(size)
            21 -> arrayOfNulls<j0_2>(size)
            22 -> arrayOfNulls<n0_2>(size)
            23 -> arrayOfNulls<r0_2>(size)
            24 -> arrayOfNulls<L_2>(size)
            25 -> arrayOfNulls<I0_2>(size)
            26 -> arrayOfNulls<K0_2>(size)
            27 -> arrayOfNulls<k_2>(size)
            28 -> arrayOfNulls<Holder>(size)
            else -> arrayOfNulls<PendingIntentRequest>(size)
        } as Array<Any?>
    }
}
