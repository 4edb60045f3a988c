/*
 * Carries a code input's text and optional error message through view state saving. Both strings
 * are written to a Parcel after the parent state.
 */
package codeinput2;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;


import fragment.FragmentUtils;

import parcel.SavedStateCreator;

public final class CodeInputSavedState extends View.BaseSavedState {

    public static final Parcelable.Creator<CodeInputSavedState> CREATOR = new SavedStateCreator(1);
    public String code;
    public String error;

    @Override
    public final String toString() {
        // Each non-null field appends a labelled part after the hex identity hash; for example,
        // code "123" adds " mCode=123", and a null error adds nothing.
        String str = "CodeInputView.SavedState{" + Integer.toHexString(System.identityHashCode(this));
        if (this.code != null) {
            StringBuilder b = new StringBuilder(str).append(" mCode=");
            b.append(this.code);
            str = b.toString();
        }
        if (this.error != null) {
            StringBuilder b2 = new StringBuilder(str).append(" mError=");
            b2.append(this.error);
            str = b2.toString();
        }
        return FragmentUtils.concatStrings(str, "}");
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(this.code);
        // A presence flag comes before the error: a lone 0 when it is null, otherwise 1 followed
        // by the string, so a null can be told apart from a value.
        if (this.error == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        parcel.writeString(this.error);
    }

    public CodeInputSavedState(Parcel parcel) {
        super(parcel);
    }

    public CodeInputSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
