/*
 * Parcelable snapshot of fragment-manager state: the active fragments' saved states, an int index
 * array and the back stack states. The Parcel constructor reads these in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

final class FragmentManagerState implements Parcelable {

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    FragmentState[] activeStates;
    int[] indices;
    BackStackState[] backStackStates;

    @SuppressWarnings("unused")
    public FragmentManagerState() {
    }

    public FragmentManagerState(Parcel in) {
        activeStates = (FragmentState[]) in.createTypedArray(FragmentState.CREATOR);
        indices = in.createIntArray();
        backStackStates = (BackStackState[]) in.createTypedArray(BackStackState.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(activeStates, flags);
        dest.writeIntArray(indices);
        dest.writeTypedArray(backStackStates, flags);
    }

}
