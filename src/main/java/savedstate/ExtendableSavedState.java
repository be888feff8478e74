/*
 * Parcelable view state that carries a map of named Bundles alongside the superclass state.
 * writeToParcel writes the entry count, then all keys, then all Bundles, in the map's index order.
 * The parcel constructor reads them back in that same order to rebuild the map, so the two methods
 * must change together.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * An extended saved state implementation which also saves and restores
 * named {@link Bundle} states.
 */
public class ExtendableSavedState extends AbsSavedState {

    /**
     * The ClassLoader variant passes the loader to the superclass so the nested super state can be
     * unparcelled; the plain variant passes null.
     */
    public static final Creator<ExtendableSavedState> CREATOR =
            new ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel in) {
                    return new ExtendableSavedState(in, null);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };

    /**
     * Saved states keyed by name
     */
    public final SimpleArrayMap<String, Bundle> states;

    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        int size = in.readInt();
        String[] keys = new String[size];
        // Reads into a preallocated array, so the stored length must equal size. keys[i] pairs
        // with bundles[i] because both arrays were written in the same index order.
        in.readStringArray(keys);
        Bundle[] bundles = new Bundle[size];
        in.readTypedArray(bundles, Bundle.CREATOR);
        states = new SimpleArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            states.put(keys[i], bundles[i]);
        }
    }

    public ExtendableSavedState(Parcelable p) {
        super(p);
        states = new SimpleArrayMap<>();
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) +
                " states=" + states + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        int size = states.size();
        dest.writeInt(size);
        String[] keys = new String[size];
        Bundle[] bundles = new Bundle[size];
        for (int i = 0; i < size; i++) {
            keys[i] = states.keyAt(i);
            bundles[i] = states.valueAt(i);
        }
        dest.writeStringArray(keys);
        // Each Bundle is written with flags 0, and entries are matched to their keys by position
        // only.
        dest.writeTypedArray(bundles, 0);
    }
}
