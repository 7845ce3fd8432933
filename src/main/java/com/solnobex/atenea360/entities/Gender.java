/*
 * Pairs a genero code with a cantidad count and carries both through a Parcel as two ints, written
 * and read in the same order.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Gender implements Parcelable {

    /**
     * Stored as a bare int; this class maps it to nothing.
     */
    int genero;
    int cantidad;

    protected Gender(Parcel in) {
        genero = in.readInt();
        cantidad = in.readInt();
    }

    public int getGenero() {
        return genero;
    }

    public void setGenero(int genero) {
        this.genero = genero;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, genero first and then cantidad; swapping
        // one side would swap the two values on read.
        dest.writeInt(genero);
        dest.writeInt(cantidad);
    }

    public static final Creator<Gender> CREATOR = new Creator<Gender>() {
        @Override
        public Gender createFromParcel(Parcel in) {
            return new Gender(in);
        }

        @Override
        public Gender[] newArray(int size) {
            return new Gender[size];
        }
    };
}
