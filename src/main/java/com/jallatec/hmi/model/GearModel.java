/*
 * Parcelable value object that decides whether the vehicle counts as driving, either from a gear
 * value or from a speed. The int constructor marks every gear value but one as driving, and the
 * float constructor marks driving only for positive speed. Parcel writes and both read paths use
 * the same field order after BaseModel's fields.
 */
package com.jallatec.hmi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GearModel extends BaseModel {

    private int gear;

    private float speed;

    private boolean isDriving;

    public GearModel(int gear) {
        this.gear = gear;
        // every gear except park counts as driving
        this.isDriving = 2097712 != gear;
    }

    public GearModel(float speed) {
        // Example: 3.2 gives true; 0, negative values and NaN give false, because the comparison
        // is strictly greater than zero.
        this.isDriving = speed > 0;
    }

    public boolean isDriving() {
        return isDriving;
    }

    public void setDriving(boolean driving) {
        isDriving = driving;
    }

    /**
     * The field order must match writeToParcel: BaseModel fields, then gear, speed, and isDriving
     * as a byte.
     */
    protected GearModel(Parcel in) {
        super(in);
        this.gear = in.readInt();
        this.speed = in.readFloat();
        this.isDriving = in.readByte() != 0;
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.gear);
        dest.writeFloat(this.speed);
        // The boolean is stored as a byte of 1 or 0; readers treat any nonzero byte as true.
        dest.writeByte(this.isDriving ? (byte) 1 : (byte) 0);
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.gear = source.readInt();
        this.speed = source.readFloat();
        this.isDriving = source.readByte() != 0;
    }

    public static final Parcelable.Creator<GearModel> CREATOR = new Parcelable.Creator<GearModel>() {
        @Override
        public GearModel createFromParcel(Parcel source) {return new GearModel(source);}

        @Override
        public GearModel[] newArray(int size) {return new GearModel[size];}
    };
}
