/*
 * Holds age and gender breakdowns plus a nested map of counts, readable from JSON through Gson
 * annotations and passable between components as a Parcelable. Only the two lists travel in the
 * parcel.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Stats implements Parcelable {

    List<Age> edad;
    List<Gender> genero;
    /**
     * Read from the JSON name complementos, it maps an outer key to inner keys with integer
     * counts. It is neither written to nor read from the parcel, so it is null after unparceling.
     */
    @Expose @SerializedName("complementos")
    private Map<String, Map<String, Integer>> complementos;

    protected Stats(Parcel in) {
        edad = in.createTypedArrayList(Age.CREATOR);
        genero = in.createTypedArrayList(Gender.CREATOR);
    }

    public static final Creator<Stats> CREATOR = new Creator<Stats>() {
        @Override
        public Stats createFromParcel(Parcel in) {
            return new Stats(in);
        }

        @Override
        public Stats[] newArray(int size) {
            return new Stats[size];
        }
    };

    public List<Age> getEdad() {
        return edad;
    }

    public void setEdad(List<Age> edad) {
        this.edad = edad;
    }

    public List<Gender> getGenero() {
        return genero;
    }

    public void setGenero(List<Gender> genero) {
        this.genero = genero;
    }

    public Map<String, Map<String, Integer>> getComplementos() {
        return complementos;
    }

    public void setComplementos(Map<String, Map<String, Integer>> complementos) {
        this.complementos = complementos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as edad then genero, the order the Parcel constructor must read them back in.
        dest.writeTypedList(edad);
        dest.writeTypedList(genero);
    }
}
