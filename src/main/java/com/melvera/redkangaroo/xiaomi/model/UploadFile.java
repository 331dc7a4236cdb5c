/*
 * Parcelable holder for the three strings that describe one upload part, so it can travel inside a
 * Bundle or an Intent.
 */
package com.melvera.redkangaroo.xiaomi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file to send as one multipart part: path is the local file, name the form field and mimeType
 * the part's Content-Type.
 */
public class UploadFile implements Parcelable {

    public static final Parcelable.Creator CREATOR = new UploadFileCreator();

    public String path;
    public String name;
    public String mimeType;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written in the order UploadFileCreator reads: path, name, mimeType.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order or adding a field needs the same change in UploadFileCreator;
        // otherwise values are read into the wrong fields.
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(mimeType);
    }
}
