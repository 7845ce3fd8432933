/*
 * Carries an event's id, name, start date and header image address through an Android Parcel.
 * writeToParcel writes the four fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The two field lists must always change
 * together, or values land in the wrong fields.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class EventInfo implements Parcelable {

    int id;
    String nombre;
    /**
     * Kept as the raw string, so no date parsing happens in this class.
     */
    String fecha_inicio;
    String url_imagen_cabecera;

    /**
     * The only constructor is this protected Parcel one, so the class has no no-argument
     * constructor.
     */
    protected EventInfo(Parcel in) {
        id = in.readInt();
        nombre = in.readString();
        fecha_inicio = in.readString();
        url_imagen_cabecera = in.readString();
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

    public String getFecha_inicio() {
        return fecha_inicio;
    }

    public void setFecha_inicio(String fecha_inicio) {
        this.fecha_inicio = fecha_inicio;
    }

    public String getUrl_imagen_cabecera() {
        return url_imagen_cabecera;
    }

    public void setUrl_imagen_cabecera(String url_imagen_cabecera) {
        this.url_imagen_cabecera = url_imagen_cabecera;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nombre);
        dest.writeString(fecha_inicio);
        dest.writeString(url_imagen_cabecera);
    }

    public static final Parcelable.Creator<EventInfo> CREATOR = new Parcelable.Creator<EventInfo>() {
        @Override
        public EventInfo createFromParcel(Parcel in) {
            return new EventInfo(in);
        }

        @Override
        public EventInfo[] newArray(int size) {
            return new EventInfo[size];
        }
    };
}
