/*
 * Saved record of one fragment, built either from a live BaseFragment or from a Parcel. The
 * BaseFragment constructor copies the fragment's class name and its layout, state, animation,
 * flag, tag and argument fields. The Parcel constructor and writeToParcel carry those same values
 * plus savedFragmentState, in one fixed order that both must keep. Booleans travel as ints: they
 * are written as 1 or 0, and any nonzero value reads back as true.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

final class FragmentState implements Parcelable {

    public static final Parcelable.Creator CREATOR = new FragmentStateCreator();
    final String className;
    final int containerId;
    final boolean fromLayout;
    final int state;
    final int nextAnim;
    final String tag;
    final boolean retainInstance;
    final boolean detached;
    final Bundle arguments;
    /**
     * Not set by the BaseFragment constructor, so it stays null unless assigned after
     * construction; it is parceled last.
     */
    Bundle savedFragmentState;
    /**
     * Never written to the parcel, so it is null in any instance rebuilt from one.
     */
    BaseFragment fragment;

    public FragmentState(Parcel in) {
        className = in.readString();
        containerId = in.readInt();
        fromLayout = in.readInt() != 0;
        state = in.readInt();
        nextAnim = in.readInt();
        tag = in.readString();
        retainInstance = in.readInt() != 0;
        detached = in.readInt() != 0;
        arguments = in.readBundle();
        savedFragmentState = in.readBundle();
    }

    public FragmentState(BaseFragment fragment) {
        className = fragment.getClass().getName();
        containerId = fragment.containerId;
        fromLayout = fragment.fromLayout;
        state = fragment.state;
        nextAnim = fragment.nextAnim;
        tag = fragment.tag;
        retainInstance = fragment.retainInstance;
        detached = fragment.detached;
        arguments = fragment.arguments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeInt(containerId);
        dest.writeInt(fromLayout ? 1 : 0);
        dest.writeInt(state);
        dest.writeInt(nextAnim);
        dest.writeString(tag);
        dest.writeInt(retainInstance ? 1 : 0);
        dest.writeInt(detached ? 1 : 0);
        dest.writeBundle(arguments);
        dest.writeBundle(savedFragmentState);
    }

}
