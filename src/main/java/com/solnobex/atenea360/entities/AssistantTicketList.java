/*
 * Bundles the counters and flags of one list with one person's name, email, document, phone,
 * postal code and access date, plus their accesses, rates, complements and answers, as a bean Gson
 * can fill from JSON and Android can send as a Parcel. The Parcel constructor and writeToParcel
 * must keep one field order, and CREATOR rebuilds instances from that stream. equals and hashCode
 * cover the same fields, so an instance used as a hash key must not have those fields changed
 * while stored.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class AssistantTicketList implements Parcelable {

    /**
     * These fields are package-private and carry no Gson annotations, unlike the two maps.
     */
    int id_lista;
    int anulada;
    int num_asistentes_previsto;
    int num_asistentes_registrado;
    int num_asistentes_efectivo;
    int estricta;
    int salida;

    String nombre_lista;

    String codigo; //codigo de la lista
    String nombre; //nombre del asistente
    String email;
    String fecha_nacimiento;
    String dni;
    String telf_movil;
    String direccion_cod_postal;
    String fecha; // fecha de acceso

    /**
     * accesos is written to and read from the parcel, but equals and hashCode ignore it.
     */
    List<Access> accesos;
    List<Tarifa> tarifas;

    @Expose
    @SerializedName("complementos")
    private Map<String, StatComplement> complementos;

    public List<Access> getAccesos() {
        return accesos;
    }

    public void setAccesos(List<Access> accesos) {
        this.accesos = accesos;
    }

    public int getId_lista() {
        return id_lista;
    }

    public void setId_lista(int id_lista) {
        this.id_lista = id_lista;
    }

    public int getAnulada() {
        return anulada;
    }

    public void setAnulada(int anulada) {
        this.anulada = anulada;
    }

    public String getNombre_lista() {
        return nombre_lista;
    }

    public void setNombre_lista(String nombre_lista) {
        this.nombre_lista = nombre_lista;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFecha_nacimiento() {
        return fecha_nacimiento;
    }

    public void setFecha_nacimiento(String fecha_nacimiento) {
        this.fecha_nacimiento = fecha_nacimiento;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getTelf_movil() {
        return telf_movil;
    }

    public void setTelf_movil(String telf_movil) {
        this.telf_movil = telf_movil;
    }

    public int getNum_asistentes_registrado() {
        return num_asistentes_registrado;
    }

    public void setNum_asistentes_registrado(int num_asistentes_registrado) {
        this.num_asistentes_registrado = num_asistentes_registrado;
    }

    public int getNum_asistentes_efectivo() {
        return num_asistentes_efectivo;
    }

    public void setNum_asistentes_efectivo(int num_asistentes_efectivo) {
        this.num_asistentes_efectivo = num_asistentes_efectivo;
    }

    public int getNum_asistentes_previsto() {
        return num_asistentes_previsto;
    }

    public void setNum_asistentes_previsto(int num_asistentes_previsto) {
        this.num_asistentes_previsto = num_asistentes_previsto;
    }

    public int getEstricta() {
        return estricta;
    }

    public void setEstricta(int estricta) {
        this.estricta = estricta;
    }

    public String getDireccion_cod_postal() {
        return direccion_cod_postal;
    }

    public void setDireccion_cod_postal(String direccion_cod_postal) {
        this.direccion_cod_postal = direccion_cod_postal;
    }

    public Map<String, StatComplement> getComplementos() {
        return complementos;
    }

    public void setComplementos(Map<String, StatComplement> complementos) {
        this.complementos = complementos;
    }

    public List<Tarifa> getTarifas() {
        return tarifas;
    }

    public void setTarifas(List<Tarifa> tarifas) {
        this.tarifas = tarifas;
    }

    public int getSalida() {
        return salida;
    }

    public void setSalida(int salida) {
        this.salida = salida;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    /**
     * Like complementos, this map counts in equals and hashCode. Neither map is written to the
     * parcel, so a copy rebuilt through CREATOR has both maps null.
     */
    @Expose
    @SerializedName("preguntas_asistente")
    private Map<String, String> preguntas_asistente;

    public Map<String, String> getPreguntas_asistente() {
        return preguntas_asistente;
    }

    public void setPreguntas_asistente(Map<String, String> preguntas_asistente) {
        this.preguntas_asistente = preguntas_asistente;
    }

    /**
     * index goes through the parcel but not through equals or hashCode, so two entries that differ
     * only in index compare equal.
     */
    int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Reads in exactly the order writeToParcel writes: seven ints, nine strings, the two typed
     * lists, then index. Adding or moving a field on one side and not the other shifts every later
     * read. createTypedArrayList gives back null when a null list was written, so null lists
     * survive the round trip.
     */
    protected AssistantTicketList(Parcel in) {
        id_lista = in.readInt();
        anulada = in.readInt();
        num_asistentes_previsto = in.readInt();
        num_asistentes_registrado = in.readInt();
        num_asistentes_efectivo = in.readInt();
        estricta = in.readInt();
        salida = in.readInt();
        nombre_lista = in.readString();
        codigo = in.readString();
        nombre = in.readString();
        email = in.readString();
        fecha_nacimiento = in.readString();
        dni = in.readString();
        telf_movil = in.readString();
        direccion_cod_postal = in.readString();
        fecha = in.readString();
        accesos = in.createTypedArrayList(Access.CREATOR);
        tarifas = in.createTypedArrayList(Tarifa.CREATOR);
        index = in.readInt();
    }

    /**
     * Writes the sequence the Parcel constructor reads back. writeTypedList stores each element
     * through its own writeToParcel, so Access and Tarifa must each read in the same order they
     * write.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id_lista);
        dest.writeInt(anulada);
        dest.writeInt(num_asistentes_previsto);
        dest.writeInt(num_asistentes_registrado);
        dest.writeInt(num_asistentes_efectivo);
        dest.writeInt(estricta);
        dest.writeInt(salida);
        dest.writeString(nombre_lista);
        dest.writeString(codigo);
        dest.writeString(nombre);
        dest.writeString(email);
        dest.writeString(fecha_nacimiento);
        dest.writeString(dni);
        dest.writeString(telf_movil);
        dest.writeString(direccion_cod_postal);
        dest.writeString(fecha);
        dest.writeTypedList(accesos);
        dest.writeTypedList(tarifas);
        dest.writeInt(index);
    }

    /**
     * Parcel readers such as createTypedArrayList and readParcelable use this to rebuild
     * instances. newArray only allocates an empty array of the given size.
     */
    public static final Creator<AssistantTicketList> CREATOR = new Creator<AssistantTicketList>() {
        @Override
        public AssistantTicketList createFromParcel(Parcel in) {
            return new AssistantTicketList(in);
        }

        @Override
        public AssistantTicketList[] newArray(int size) {
            return new AssistantTicketList[size];
        }
    };

    /**
     * Leaves every int at 0 and every reference null. Gson calls a no-arg constructor when one
     * exists.
     */
    public AssistantTicketList() {

    }

    /**
     * 0 means no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares the six int counters and flags after id_lista, then the nine strings, tarifas and
     * both maps. id_lista, accesos and index are not compared. Each reference uses the null-safe
     * pattern: two nulls match, one null alone does not. Because the check uses getClass() rather
     * than instanceof, a subclass instance never equals a plain one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AssistantTicketList that = (AssistantTicketList) o;

        if (anulada != that.anulada) return false;
        if (num_asistentes_previsto != that.num_asistentes_previsto) return false;
        if (num_asistentes_registrado != that.num_asistentes_registrado) return false;
        if (num_asistentes_efectivo != that.num_asistentes_efectivo) return false;
        if (estricta != that.estricta) return false;
        if (salida != that.salida) return false;
        if (nombre_lista != null ? !nombre_lista.equals(that.nombre_lista) : that.nombre_lista != null)
            return false;
        if (codigo != null ? !codigo.equals(that.codigo) : that.codigo != null) return false;
        if (nombre != null ? !nombre.equals(that.nombre) : that.nombre != null) return false;
        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        if (fecha_nacimiento != null ? !fecha_nacimiento.equals(that.fecha_nacimiento) : that.fecha_nacimiento != null)
            return false;
        if (dni != null ? !dni.equals(that.dni) : that.dni != null) return false;
        if (telf_movil != null ? !telf_movil.equals(that.telf_movil) : that.telf_movil != null)
            return false;
        if (direccion_cod_postal != null ? !direccion_cod_postal.equals(that.direccion_cod_postal) : that.direccion_cod_postal != null)
            return false;
        if (fecha != null ? !fecha.equals(that.fecha) : that.fecha != null) return false;
        if (tarifas != null ? !tarifas.equals(that.tarifas) : that.tarifas != null) return false;
        if (complementos != null ? !complementos.equals(that.complementos) : that.complementos != null)
            return false;
        return preguntas_asistente != null ? preguntas_asistente.equals(that.preguntas_asistente) : that.preguntas_asistente == null;

    }

    @Override
    public int hashCode() {
        // Folds the fields that equals compares, in the same order, as 31 * result + field, with 0
        // for a null reference, so equal objects always hash equal. Example: anulada 1 and
        // num_asistentes_previsto 2 give 31 * 1 + 2 = 33 after two steps. Later steps keep
        // multiplying, and the int wraps on overflow without error.
        int result = anulada;
        result = 31 * result + num_asistentes_previsto;
        result = 31 * result + num_asistentes_registrado;
        result = 31 * result + num_asistentes_efectivo;
        result = 31 * result + estricta;
        result = 31 * result + salida;
        result = 31 * result + (nombre_lista != null ? nombre_lista.hashCode() : 0);
        result = 31 * result + (codigo != null ? codigo.hashCode() : 0);
        result = 31 * result + (nombre != null ? nombre.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (fecha_nacimiento != null ? fecha_nacimiento.hashCode() : 0);
        result = 31 * result + (dni != null ? dni.hashCode() : 0);
        result = 31 * result + (telf_movil != null ? telf_movil.hashCode() : 0);
        result = 31 * result + (direccion_cod_postal != null ? direccion_cod_postal.hashCode() : 0);
        result = 31 * result + (fecha != null ? fecha.hashCode() : 0);
        result = 31 * result + (tarifas != null ? tarifas.hashCode() : 0);
        result = 31 * result + (complementos != null ? complementos.hashCode() : 0);
        result = 31 * result + (preguntas_asistente != null ? preguntas_asistente.hashCode() : 0);
        return result;
    }
}
