/*
 * Holds a session's id, event id, start and end strings, opening time, event name and header image
 * address, sent through a Parcel. Equality, hashing and sort order all depend only on
 * fecha_inicio, so the three stay consistent with one another.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Session implements Parcelable, Comparable<Session>  {

    int id;
    int id_evento;
    String fecha_inicio;
    String fecha_fin;
    String hora_apertura;
    String nombre_evento;
    String url_imagen_cabecera;

    /**
     * This is the only declared constructor, so Java adds no no-arg constructor. Reads in the
     * order writeToParcel writes: two ints, then five strings.
     */
    protected Session(Parcel in) {
        id = in.readInt();
        id_evento = in.readInt();
        fecha_inicio = in.readString();
        fecha_fin = in.readString();
        hora_apertura = in.readString();
        nombre_evento = in.readString();
        url_imagen_cabecera = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_evento() {
        return id_evento;
    }

    public void setId_evento(int id_evento) {
        this.id_evento = id_evento;
    }

    public String getFecha_inicio() {
        return fecha_inicio;
    }

    public void setFecha_inicio(String fecha_inicio) {
        this.fecha_inicio = fecha_inicio;
    }

    public String getNombre_evento() {
        return nombre_evento;
    }

    public void setNombre_evento(String nombre_evento) {
        this.nombre_evento = nombre_evento;
    }

    public String getUrl_imagen_cabecera() {
        return url_imagen_cabecera;
    }

    public void setUrl_imagen_cabecera(String url_imagen_cabecera) {
        this.url_imagen_cabecera = url_imagen_cabecera;
    }

    public String getHora_apertura() {
        return hora_apertura;
    }

    public void setHora_apertura(String hora_apertura) {
        this.hora_apertura = hora_apertura;
    }

    public String getFecha_fin() {
        return fecha_fin;
    }

    public void setFecha_fin(String fecha_fin) {
        this.fecha_fin = fecha_fin;
    }

    /**
     * Two sessions with the same fecha_inicio are equal even when id or id_evento differ, so a
     * HashSet keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Session session = (Session) o;

        return fecha_inicio != null ? fecha_inicio.equals(session.fecha_inicio) : session.fecha_inicio == null;

    }

    /**
     * Matches equals by hashing fecha_inicio alone, or 0 when it is null.
     */
    @Override
    public int hashCode() {
        return fecha_inicio != null ? fecha_inicio.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(id_evento);
        dest.writeString(fecha_inicio);
        dest.writeString(fecha_fin);
        dest.writeString(hora_apertura);
        dest.writeString(nombre_evento);
        dest.writeString(url_imagen_cabecera);
    }

    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    /**
     * Compares the start strings character by character, not as dates: "10" sorts before "9", so
     * the order is by time only when all strings share one fixed-width format. A null fecha_inicio
     * on either side throws NullPointerException. A result of 0 happens exactly when equals is
     * true.
     */
    @Override
    public int compareTo(Session o) {

        return getFecha_inicio().compareTo(o.getFecha_inicio());

    }


}
