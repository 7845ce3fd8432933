/*
 * Carries a fee's id, name, integer price and chosen count through Parcels. The Parcel constructor
 * and writeToParcel handle the four fields in the same order, and EventLists uses CREATOR to
 * rebuild its fee list.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A fee of a guest list. cantidad is not sent by the server: it holds how many of this fee the
 * staff picked in the check-in dialog.
 */
public class Tarifa implements Parcelable {

    int id;
    String nombre;
    /**
     * Plain int; this class attaches no unit to it.
     */
    int precio;
    /**
     * Travels with the Parcel like the other fields, so a count set before parceling survives the
     * round trip.
     */
    int cantidad;

    protected Tarifa(Parcel in) {
        id = in.readInt();
        nombre = in.readString();
        precio = in.readInt();
        cantidad = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getPrecio() {
        return precio;
    }

    public void setPrecio(int precio) {
        this.precio = precio;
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
        dest.writeInt(id);
        dest.writeString(nombre);
        dest.writeInt(precio);
        // cantidad is written last, matching the read order in the constructor.
        dest.writeInt(cantidad);
    }

    public static final Parcelable.Creator<Tarifa> CREATOR = new Parcelable.Creator<Tarifa>() {
        @Override
        public Tarifa createFromParcel(Parcel in) {
            return new Tarifa(in);
        }

        @Override
        public Tarifa[] newArray(int size) {
            return new Tarifa[size];
        }
    };
}
