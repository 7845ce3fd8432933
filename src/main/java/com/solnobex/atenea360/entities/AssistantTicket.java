/*
 * Represents one ticket with its holder data, nested access entries and two string-keyed maps,
 * plus a selected flag and an index. Gson can fill it through the public no-argument constructor.
 * Android moves it between components through writeToParcel, the Parcel constructor and CREATOR,
 * which must stay in lockstep. Equality and hashing cover the same set of fields, so equal tickets
 * land in the same bucket of hash-based sets and maps. The two maps travel through Parcel.writeMap
 * and readHashMap, which limits what their values can be.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Gson fills the fields by their JSON names. The Parcel form carries every field.
 */
public class AssistantTicket implements Parcelable {
    int id_entrada;

    int anulada;

    int id_evento;

    int salida;

    String nombre_entrada;

    String nombre;

    String email;

    String codigo;

    String dni;

    String telf_movil;

    String asiento;

    String modo_venta;

    String fecha_nacimiento;

    String direccion_cod_postal;

    String fecha;

    float precio;

    @SerializedName("complementos")
    @Expose
    private Map<String, StatComplement> complementos;

    @SerializedName("preguntas_asistente")
    @Expose
    private Map<String, String> preguntas_asistente;

    List<Access> accesos;

    /**
     * Changing this on a ticket held in a HashSet does not move its bucket, since hashCode leaves
     * it out.
     */
    boolean selected;

    int index;

    /**
     * Gson uses this constructor when present, so keys missing from the JSON keep Java defaults: 0
     * for ints and precio, null for strings, lists and maps, and false for selected.
     */
    public AssistantTicket() {
    }

    public List<Access> getAccesos() {
        return accesos;
    }

    public void setAccesos(List<Access> accesos) {
        this.accesos = accesos;
    }

    public int getId_entrada() {
        return id_entrada;
    }

    public void setId_entrada(int id_entrada) {
        this.id_entrada = id_entrada;
    }

    public String getNombre_entrada() {
        return nombre_entrada;
    }

    public void setNombre_entrada(String nombre_entrada) {
        this.nombre_entrada = nombre_entrada;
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

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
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

    public String getAsiento() {
        return asiento;
    }

    public void setAsiento(String asiento) {
        this.asiento = asiento;
    }

    public int getAnulada() {
        return anulada;
    }

    public void setAnulada(int anulada) {
        this.anulada = anulada;
    }

    public float getPrecio() {
        return precio;
    }

    public void setPrecio(float precio) {
        this.precio = precio;
    }

    public String getModo_venta() {
        return modo_venta;
    }

    public void setModo_venta(String modo_venta) {
        this.modo_venta = modo_venta;
    }

    public int getId_evento() {
        return id_evento;
    }

    public void setId_evento(int id_evento) {
        this.id_evento = id_evento;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFecha_nacimiento() {
        return fecha_nacimiento;
    }

    public void setFecha_nacimiento(String fecha_nacimiento) {
        this.fecha_nacimiento = fecha_nacimiento;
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

    public Map<String, String> getPreguntas_asistente() {
        return preguntas_asistente;
    }

    public void setPreguntas_asistente(Map<String, String> preguntas_asistente) {
        this.preguntas_asistente = preguntas_asistente;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Mirrors writeToParcel field by field. A null accesos, complementos or preguntas_asistente
     * comes back null.
     */
    protected AssistantTicket(Parcel in) {
        id_entrada = in.readInt();
        anulada = in.readInt();
        id_evento = in.readInt();
        salida = in.readInt();
        nombre_entrada = in.readString();
        nombre = in.readString();
        email = in.readString();
        codigo = in.readString();
        dni = in.readString();
        telf_movil = in.readString();
        asiento = in.readString();
        modo_venta = in.readString();
        fecha_nacimiento = in.readString();
        direccion_cod_postal = in.readString();
        fecha = in.readString();
        precio = in.readFloat();
        accesos = in.createTypedArrayList(Access.CREATOR);
        // selected travels as a single byte, 1 or 0, and any non-zero byte reads back as true.
        selected = in.readByte() != 0;
        index = in.readInt();
        // readHashMap returns a raw HashMap that is assigned without a type check. This class
        // loader is what lets Parcelable values inside the map be re-created.
        complementos = in.readHashMap(AssistantTicket.class.getClassLoader());
        preguntas_asistente = in.readHashMap(AssistantTicket.class.getClassLoader());
    }

    /**
     * Ignores id_entrada, accesos, selected and index, so two tickets with different ids but the
     * same data are equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            AssistantTicket that = (AssistantTicket) o;
            // Float.compare makes NaN equal NaN but makes 0.0f differ from -0.0f. Each string, and
            // complementos, matches only if both sides are null or equals holds.
            if (anulada == that.anulada && id_evento == that.id_evento && salida == that.salida && Float.compare(that.precio, precio) == 0 && (nombre_entrada != null ? nombre_entrada.equals(that.nombre_entrada) : that.nombre_entrada == null) && (nombre != null ? nombre.equals(that.nombre) : that.nombre == null) && (email != null ? email.equals(that.email) : that.email == null) && (codigo != null ? codigo.equals(that.codigo) : that.codigo == null) && (dni != null ? dni.equals(that.dni) : that.dni == null) && (telf_movil != null ? telf_movil.equals(that.telf_movil) : that.telf_movil == null) && (asiento != null ? asiento.equals(that.asiento) : that.asiento == null) && (modo_venta != null ? modo_venta.equals(that.modo_venta) : that.modo_venta == null) && (fecha_nacimiento != null ? fecha_nacimiento.equals(that.fecha_nacimiento) : that.fecha_nacimiento == null) && (direccion_cod_postal != null ? direccion_cod_postal.equals(that.direccion_cod_postal) : that.direccion_cod_postal == null) && (fecha != null ? fecha.equals(that.fecha) : that.fecha == null) && (complementos != null ? complementos.equals(that.complementos) : that.complementos == null)) {
                // Same rule for preguntas_asistente: a null map equals only another null map, and
                // an empty map does not equal null.
                if (preguntas_asistente != null) {
                    if (preguntas_asistente.equals(that.preguntas_asistente)) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else if (that.preguntas_asistente == null) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Built from the same fields that equals compares, so equal tickets hash alike. Example:
        // anulada 1, id_evento 7, salida 0 gives 1, then 31*1+7=38, then 31*38+0=1178 before the
        // strings are mixed in. Int overflow wraps silently.
        int result = anulada;
        result = 31 * result + id_evento;
        result = 31 * result + salida;
        result = 31 * result + (nombre_entrada != null ? nombre_entrada.hashCode() : 0);
        result = 31 * result + (nombre != null ? nombre.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (codigo != null ? codigo.hashCode() : 0);
        result = 31 * result + (dni != null ? dni.hashCode() : 0);
        result = 31 * result + (telf_movil != null ? telf_movil.hashCode() : 0);
        result = 31 * result + (asiento != null ? asiento.hashCode() : 0);
        result = 31 * result + (modo_venta != null ? modo_venta.hashCode() : 0);
        result = 31 * result + (fecha_nacimiento != null ? fecha_nacimiento.hashCode() : 0);
        result = 31 * result + (direccion_cod_postal != null ? direccion_cod_postal.hashCode() : 0);
        result = 31 * result + (fecha != null ? fecha.hashCode() : 0);
        // 0.0f and -0.0f both hash to 0 even though equals tells them apart, which the hashCode
        // contract allows. A precio of 12.5f contributes Float.floatToIntBits, 0x41480000.
        result = 31 * result + (precio != 0.0F ? Float.floatToIntBits(precio) : 0);
        result = 31 * result + (complementos != null ? complementos.hashCode() : 0);
        result = 31 * result + (preguntas_asistente != null ? preguntas_asistente.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are among the flattened data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads this exact sequence, so a field added or moved here must be
        // added or moved at the same position there.
        dest.writeInt(id_entrada);
        dest.writeInt(anulada);
        dest.writeInt(id_evento);
        dest.writeInt(salida);
        dest.writeString(nombre_entrada);
        dest.writeString(nombre);
        dest.writeString(email);
        dest.writeString(codigo);
        dest.writeString(dni);
        dest.writeString(telf_movil);
        dest.writeString(asiento);
        dest.writeString(modo_venta);
        dest.writeString(fecha_nacimiento);
        dest.writeString(direccion_cod_postal);
        dest.writeString(fecha);
        dest.writeFloat(precio);
        // writeTypedList requires Access to be Parcelable. A null list is written as a marker that
        // reads back as null.
        dest.writeTypedList(accesos);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(index);
        // writeMap sends each value through Parcel.writeValue, so StatComplement must be a type
        // Parcel can marshal, such as Parcelable or Serializable; otherwise this throws a
        // RuntimeException.
        dest.writeMap(complementos);
        dest.writeMap(preguntas_asistente);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AssistantTicket> CREATOR = new Parcelable.Creator<AssistantTicket>() {
        @Override
        public AssistantTicket createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor. CREATOR must stay a public static
            // field with this name for the platform to find it.
            return new AssistantTicket(in);
        }

        @Override
        public AssistantTicket[] newArray(int size) {
            return new AssistantTicket[size];
        }
    };

   
}
