/*
 * Carries one access record between components as a Parcelable. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them: three strings and five ints, interleaved.
 * Changing the order in one without the other shifts every later value. AdapterTickets reads a
 * ticket's first access and shows "Dentro" when its salida is 0.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One access of a ticket or a list. salida is 0 for an entry and 1 for an exit; fecha is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class Access implements Parcelable {

    String fecha;
    int salida;
    String codigo;
    int countId;
    int id_lista;
    String nombre_lista;
    int num_asistentes_efectivos;
    int num_asistentes_registrado;

    /**
     * Leaves the strings null and the ints 0. Apart from CREATOR, it is the only way to get an
     * instance from outside the package.
     */
    public Access() {
    }

    /**
     * The read order is fecha, salida, codigo, countId, id_lista, nombre_lista, then the two
     * attendee counts, matching writeToParcel.
     */
    protected Access(Parcel in) {
        fecha = in.readString();
        salida = in.readInt();
        codigo = in.readString();
        countId = in.readInt();
        id_lista = in.readInt();
        nombre_lista = in.readString();
        num_asistentes_efectivos = in.readInt();
        num_asistentes_registrado = in.readInt();
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public int getSalida() {
        return salida;
    }

    public void setSalida(int salida) {
        this.salida = salida;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public int getCountId() {
        return countId;
    }

    public void setCountId(int countId) {
        this.countId = countId;
    }

    public int getId_lista() {
        return id_lista;
    }

    public void setId_lista(int id_lista) {
        this.id_lista = id_lista;
    }

    public String getNombre_lista() {
        return nombre_lista;
    }

    public void setNombre_lista(String nombre_lista) {
        this.nombre_lista = nombre_lista;
    }

    public int getNum_asistentes_efectivos() {
        return num_asistentes_efectivos;
    }

    public void setNum_asistentes_efectivos(int num_asistentes_efectivos) {
        this.num_asistentes_efectivos = num_asistentes_efectivos;
    }

    public int getNum_asistentes_registrado() {
        return num_asistentes_registrado;
    }

    public void setNum_asistentes_registrado(int num_asistentes_registrado) {
        this.num_asistentes_registrado = num_asistentes_registrado;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fecha);
        dest.writeInt(salida);
        dest.writeString(codigo);
        dest.writeInt(countId);
        dest.writeInt(id_lista);
        dest.writeString(nombre_lista);
        dest.writeInt(num_asistentes_efectivos);
        dest.writeInt(num_asistentes_registrado);
    }

    /**
     * Android uses this to rebuild an Access, or an array of them, from a Parcel. It must stay
     * public, static, final and named CREATOR.
     */
    public static final Parcelable.Creator<Access> CREATOR = new Parcelable.Creator<Access>() {
        @Override
        public Access createFromParcel(Parcel in) {
            return new Access(in);
        }

        @Override
        public Access[] newArray(int size) {
            return new Access[size];
        }
    };
}
