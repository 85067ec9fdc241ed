/*
 * Parcelable creator that Android uses to rebuild Playlist objects from a parcel and to allocate
 * Playlist arrays of the requested size.
 */
package com.mivorio.dev2392.app217365;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Playlist(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Playlist[size];
    }
}
