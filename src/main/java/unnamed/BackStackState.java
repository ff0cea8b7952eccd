package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved back stack entry. The host keeps no back stack, so there is nothing in it.
 */
final class BackStackState implements Parcelable {

    public static final Parcelable.Creator<BackStackState> CREATOR =
            new Parcelable.Creator<BackStackState>() {
                @Override
                public BackStackState createFromParcel(Parcel in) {
                    return new BackStackState();
                }

                @Override
                public BackStackState[] newArray(int size) {
                    return new BackStackState[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
