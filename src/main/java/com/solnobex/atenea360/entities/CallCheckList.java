/*
 * Wraps a list of CallCheck so the whole batch can travel as one Parcelable, for example inside
 * AsyncAccessObject.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CallCheckList implements Parcelable {

    private List<CallCheck> callChecks;

    public CallCheckList(){

    }

    protected CallCheckList(Parcel in) {
        // A null list written by writeTypedList reads back as null, not as an empty list.
        callChecks = in.createTypedArrayList(CallCheck.CREATOR);
    }

    public List<CallCheck> getCallChecks() {
        return callChecks;
    }

    public void setCallChecks(List<CallCheck> callChecks) {
        this.callChecks = callChecks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(callChecks);
    }

    public static final Parcelable.Creator<CallCheckList> CREATOR = new Parcelable.Creator<CallCheckList>() {
        @Override
        public CallCheckList createFromParcel(Parcel in) {
            return new CallCheckList(in);
        }

        @Override
        public CallCheckList[] newArray(int size) {
            return new CallCheckList[size];
        }
    };
}
