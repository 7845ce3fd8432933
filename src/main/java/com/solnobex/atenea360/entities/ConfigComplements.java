/*
 * Wraps a list of StatComplement as a single Parcelable. The list is written with writeTypedList
 * and rebuilt through StatComplement.CREATOR.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ConfigComplements implements Parcelable {

    List<StatComplement> complementList;

    public ConfigComplements(){

    }

    protected ConfigComplements(Parcel in) {
        // Returns a new list, or null if a null list was written. Each element is rebuilt by
        // StatComplement.CREATOR, so StatComplement must read its fields in the order it writes
        // them.
        complementList = in.createTypedArrayList(StatComplement.CREATOR);
    }

    public List<StatComplement> getComplementList() {
        return complementList;
    }

    public void setComplementList(List<StatComplement> complementList) {
        this.complementList = complementList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(complementList);
    }

    public static final Parcelable.Creator<ConfigComplements> CREATOR = new Parcelable.Creator<ConfigComplements>() {
        @Override
        public ConfigComplements createFromParcel(Parcel in) {
            return new ConfigComplements(in);
        }

        @Override
        public ConfigComplements[] newArray(int size) {
            return new ConfigComplements[size];
        }
    };
}
