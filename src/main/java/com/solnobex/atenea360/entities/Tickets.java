/*
 * Carries one ticket type's settings and counters as plain fields and copies them through an
 * Android Parcel so the object can be passed between components. The Parcel constructor and
 * writeToParcel form a pair: they handle thirteen ints, four strings and one byte in the same
 * fixed order. Any field added, removed or moved must change both methods the same way, or every
 * later field is read from the wrong position.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Tickets implements Parcelable {

    /**
     * Options such as venta_online or mostrar_restantes are kept and copied as int values. Only
     * enabled is a real boolean.
     */
    int id;
    int edad_minima;
    int permiso_paterno_admitido;
    int max_entradas_por_venta;
    int num_entradas_por_compra;
    int venta_online;
    int venta_rrpp;
    int venta_externos;
    int mostrar_restantes;
    int entrada_numerada;
    /**
     * cantidad_disponible, cantidad_vendidas and accesos_registrados are independent ints, and no
     * code here keeps them consistent with one another.
     */
    int cantidad_disponible;
    int cantidad_vendidas;
    int accesos_registrados;
    String descripcion;
    /**
     * Both strings are kept and parceled exactly as received, and nothing here decodes them.
     */
    String preguntas_asistente_json_b64;
    String complementos_json_b64;
    String nombre;
    boolean enabled;

    /**
     * Reads fields in exactly the sequence writeToParcel writes them. Nothing here checks that
     * layout, so a mismatch leaves values in the wrong fields.
     */
    protected Tickets(Parcel in) {
        id = in.readInt();
        edad_minima = in.readInt();
        permiso_paterno_admitido = in.readInt();
        max_entradas_por_venta = in.readInt();
        num_entradas_por_compra = in.readInt();
        venta_online = in.readInt();
        venta_rrpp = in.readInt();
        venta_externos = in.readInt();
        mostrar_restantes = in.readInt();
        entrada_numerada = in.readInt();
        cantidad_disponible = in.readInt();
        cantidad_vendidas = in.readInt();
        accesos_registrados = in.readInt();
        // readString gives back null where writeString was given null, so missing text survives
        // the round trip as null.
        descripcion = in.readString();
        preguntas_asistente_json_b64 = in.readString();
        complementos_json_b64 = in.readString();
        nombre = in.readString();
        // The byte written as 1 or 0 is turned back into a boolean, and any nonzero byte counts as
        // true.
        enabled = in.readByte() != 0;
    }

    /**
     * The Android framework looks up this static CREATOR to rebuild Tickets instances and arrays
     * from a Parcel.
     */
    public static final Creator<Tickets> CREATOR = new Creator<Tickets>() {
        @Override
        public Tickets createFromParcel(Parcel in) {
            return new Tickets(in);
        }

        @Override
        public Tickets[] newArray(int size) {
            return new Tickets[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEdad_minima() {
        return edad_minima;
    }

    public void setEdad_minima(int edad_minima) {
        this.edad_minima = edad_minima;
    }

    public int getPermiso_paterno_admitido() {
        return permiso_paterno_admitido;
    }

    public void setPermiso_paterno_admitido(int permiso_paterno_admitido) {
        this.permiso_paterno_admitido = permiso_paterno_admitido;
    }

    public int getMax_entradas_por_venta() {
        return max_entradas_por_venta;
    }

    public void setMax_entradas_por_venta(int max_entradas_por_venta) {
        this.max_entradas_por_venta = max_entradas_por_venta;
    }

    public int getNum_entradas_por_compra() {
        return num_entradas_por_compra;
    }

    public void setNum_entradas_por_compra(int num_entradas_por_compra) {
        this.num_entradas_por_compra = num_entradas_por_compra;
    }

    public int getVenta_online() {
        return venta_online;
    }

    public void setVenta_online(int venta_online) {
        this.venta_online = venta_online;
    }

    public int getVenta_rrpp() {
        return venta_rrpp;
    }

    public void setVenta_rrpp(int venta_rrpp) {
        this.venta_rrpp = venta_rrpp;
    }

    public int getVenta_externos() {
        return venta_externos;
    }

    public void setVenta_externos(int venta_externos) {
        this.venta_externos = venta_externos;
    }

    public int getMostrar_restantes() {
        return mostrar_restantes;
    }

    public void setMostrar_restantes(int mostrar_restantes) {
        this.mostrar_restantes = mostrar_restantes;
    }

    public int getEntrada_numerada() {
        return entrada_numerada;
    }

    public void setEntrada_numerada(int entrada_numerada) {
        this.entrada_numerada = entrada_numerada;
    }

    public int getCantidad_disponible() {
        return cantidad_disponible;
    }

    public void setCantidad_disponible(int cantidad_disponible) {
        this.cantidad_disponible = cantidad_disponible;
    }

    public int getCantidad_vendidas() {
        return cantidad_vendidas;
    }

    public void setCantidad_vendidas(int cantidad_vendidas) {
        this.cantidad_vendidas = cantidad_vendidas;
    }

    public int getAccesos_registrados() {
        return accesos_registrados;
    }

    public void setAccesos_registrados(int accesos_registrados) {
        this.accesos_registrados = accesos_registrados;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getPreguntas_asistente_json_b64() {
        return preguntas_asistente_json_b64;
    }

    public void setPreguntas_asistente_json_b64(String preguntas_asistente_json_b64) {
        this.preguntas_asistente_json_b64 = preguntas_asistente_json_b64;
    }

    public String getComplementos_json_b64() {
        return complementos_json_b64;
    }

    public void setComplementos_json_b64(String complementos_json_b64) {
        this.complementos_json_b64 = complementos_json_b64;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns 0 because no field is a file descriptor needing special handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints go first, then strings, then the enabled flag, in the order the Parcel constructor
        // expects.
        dest.writeInt(id);
        dest.writeInt(edad_minima);
        dest.writeInt(permiso_paterno_admitido);
        dest.writeInt(max_entradas_por_venta);
        dest.writeInt(num_entradas_por_compra);
        dest.writeInt(venta_online);
        dest.writeInt(venta_rrpp);
        dest.writeInt(venta_externos);
        dest.writeInt(mostrar_restantes);
        dest.writeInt(entrada_numerada);
        dest.writeInt(cantidad_disponible);
        dest.writeInt(cantidad_vendidas);
        dest.writeInt(accesos_registrados);
        dest.writeString(descripcion);
        dest.writeString(preguntas_asistente_json_b64);
        dest.writeString(complementos_json_b64);
        dest.writeString(nombre);
        // enabled goes out as a single byte, 1 for true and 0 for false, matching the readByte
        // check in the constructor.
        dest.writeByte((byte) (enabled ? 1 : 0));
    }
}
