/*
 * Holds a code input view's entered code and error text on top of the base view saved state.
 * writeToParcel appends them after the superclass data, and ParcelCreator type 0 reads them back
 * in that order.
 */
package codeinput

import android.os.Parcel
import android.os.Parcelable
import android.view.View

class SavedState : View.BaseSavedState {
    
    var code : String? = null
    var error : String? = null


    override fun toString(): String {
        return StringBuilder()
            .append("CodeInputView.SavedState{")
            .append(Integer.toHexString(System.identityHashCode(this)))
            .apply {
                if( code != null) {
                    append(" mCode=")
                        .append(code)
                }
            }
            .apply {
                if( error != null) {
                    append(" mError=")
                        .append(error)
                }
            }
            .append("}")
            .toString()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeString(code)
        // An int flag of 0 or 1 precedes the error so the reader knows whether a string follows.
        if (error == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(error)
        }
    }

    /**
     * ParcelCreator type 0 restores through this constructor; the Parcelable constructor takes the
     * superclass's state to wrap.
     */
    constructor(parcel: Parcel): super(parcel)
    constructor(parcelable: Parcelable): super(parcelable)
    
    companion object{
        /** Creator field that satisfies the [Parcelable] contract. */
        @JvmField
        val CREATOR = ParcelCreator(0) as Parcelable.Creator<SavedState?>
    }
}
