/*
 * Moves a guest-list type's id, name and fee list through a Parcel. Both directions use the same
 * order: int, then string, then typed list. The fees are rebuilt with Tarifa.CREATOR, so each
 * Tarifa's own field order governs the nested part.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A guest-list type of an event with its fees. A null tarifas comes back null from the Parcel.
 */
public class EventLists implements Parcelable {

    int id;
    String nombre;
    List<Tarifa> tarifas;

    protected EventLists(Parcel in) {
        id = in.readInt();
        nombre = in.readString();
        // Pairs with writeTypedList below and needs Tarifa.CREATOR to build each element. A list
        // that was written empty comes back as an empty ArrayList.
        tarifas = in.createTypedArrayList(Tarifa.CREATOR);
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

    public List<Tarifa> getTarifas() {
        return tarifas;
    }

    public void setTarifas(List<Tarifa> tarifas) {
        this.tarifas = tarifas;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nombre);
        // Writes the list length and then each element through Tarifa.writeToParcel.
        dest.writeTypedList(tarifas);
    }

    public static final Parcelable.Creator<EventLists> CREATOR = new Parcelable.Creator<EventLists>() {
        @Override
        public EventLists createFromParcel(Parcel in) {
            return new EventLists(in);
        }

        @Override
        public EventLists[] newArray(int size) {
            return new EventLists[size];
        }
    };
}
