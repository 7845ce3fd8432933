/*
 * Carries an edad and its cantidad as a Parcelable, written and read back as two ints in that
 * order.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Age implements Parcelable {

    int edad;
    int cantidad;

    /**
     * This is the only constructor, so code outside the package and its subclasses obtains an Age
     * through CREATOR.
     */
    protected Age(Parcel in) {
        edad = in.readInt();
        cantidad = in.readInt();
    }

    public int getEdad() {
        return edad;
    }

    public void setEdad(int edad) {
        this.edad = edad;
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
        dest.writeInt(edad);
        dest.writeInt(cantidad);
    }

    /**
     * Rebuilds an Age from a Parcel through the protected constructor.
     */
    public static final Creator<Age> CREATOR = new Creator<Age>() {
        @Override
        public Age createFromParcel(Parcel in) {
            return new Age(in);
        }

        @Override
        public Age[] newArray(int size) {
            return new Age[size];
        }
    };
}
