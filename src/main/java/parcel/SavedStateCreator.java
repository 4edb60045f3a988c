package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import codeinput2.CodeInputSavedState;

/**
 * Parcelable.Creator of saved view states; kind picks the state class. Kind 1 is the code input
 * view's state, read in the order CodeInputSavedState.writeToParcel writes it.
 */
public final class SavedStateCreator implements Parcelable.Creator {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 1: {
                CodeInputSavedState state = new CodeInputSavedState(parcel);
                state.code = parcel.readString();
                // A 0/1 flag says whether an error string follows.
                if (parcel.readInt() == 1) {
                    state.error = parcel.readString();
                }
                return state;
            }
            default:
                throw new IllegalArgumentException("Unknown saved state kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 1:
                return new CodeInputSavedState[size];
            default:
                throw new IllegalArgumentException("Unknown saved state kind " + kind);
        }
    }
}
