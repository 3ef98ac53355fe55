package com.jallatec.hmi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable base of the vehicle state models. It holds no fields of its own, so subclasses write
 * and read theirs right after the super calls.
 */
public abstract class BaseModel implements Parcelable {

    public BaseModel() {
    }

    /**
     * Reads nothing: calling the overridable readFromParcel here would make a subclass read its
     * fields twice.
     */
    protected BaseModel(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public void readFromParcel(Parcel source) {
    }
}
