/*
 * Recreates UploadFile objects from a Parcel for Android's Parcelable mechanism. The untyped
 * Creator methods hand off to the typed helpers readFromParcel and newFileArray.
 */
package com.melvera.redkangaroo.xiaomi.model;

import android.os.Parcel;
import android.os.Parcelable;

final class UploadFileCreator implements Parcelable.Creator{

    @Override
    public Object createFromParcel(Parcel source) {
        return readFromParcel(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newFileArray(size);
    }

    /**
     * The strings are read as path, then name, then mimeType. This order must match the order they
     * were written to the parcel, or the fields get swapped.
     */
    public UploadFile readFromParcel(Parcel in) {
        UploadFile uploadFile = new UploadFile();
        uploadFile.path = in.readString();
        uploadFile.name = in.readString();
        uploadFile.mimeType = in.readString();
        return uploadFile;
    }

    public UploadFile[] newFileArray(int size) {
        return new UploadFile[size];
    }

}
