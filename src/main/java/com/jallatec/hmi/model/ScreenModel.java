/*
 * Parcelable value object holding one screen on or off flag derived from a system mode state code.
 * The int constructor maps two codes to off and two to on, and any other code leaves the flag at
 * its default of false. Parcel data is BaseModel's fields followed by one byte for the flag.
 */
package com.jallatec.hmi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenModel extends BaseModel {

    private static final String TAG = "ScreenModel";

    private boolean isScreenOn;

    public boolean isScreenOn() {
        return isScreenOn;
    }

    public void setScreenOn(boolean screenOn) {
        isScreenOn = screenOn;
    }

    public ScreenModel(int state) {
        // Example: 1052674 sets on and 1052673 sets off, while an unlisted code such as 0 matches
        // no case and reads as off.
        switch (state) {
            case 1048834:
            case 1052673:

                isScreenOn = false;
                break;
            case 1048833:
            case 1052674:
                isScreenOn = true;
                break;
        }
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.isScreenOn ? (byte) 1 : (byte) 0);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.isScreenOn = source.readByte() != 0;
    }

    /**
     * Reads in the order writeToParcel writes, with BaseModel fields first and then the flag byte,
     * where any nonzero byte means on.
     */
    protected ScreenModel(Parcel in) {
        super(in);
        this.isScreenOn = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ScreenModel> CREATOR = new Parcelable.Creator<ScreenModel>() {
        @Override
        public ScreenModel createFromParcel(Parcel source) {return new ScreenModel(source);}

        @Override
        public ScreenModel[] newArray(int size) {return new ScreenModel[size];}
    };
}
