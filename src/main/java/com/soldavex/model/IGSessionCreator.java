/*
 * Rebuilds IGSession objects from a Parcel through IGSession's Parcel constructor, and makes typed
 * arrays, as Parcelable.Creator requires.
 */
package com.soldavex.model;

import android.os.Parcel;
import android.os.Parcelable;

final class IGSessionCreator implements Parcelable.Creator<IGSession> {
    @Override
    public IGSession createFromParcel(Parcel source) {
        return new IGSession(source);
    }

    @Override
    public IGSession[] newArray(int size) {
        return new IGSession[size];
    }
}
