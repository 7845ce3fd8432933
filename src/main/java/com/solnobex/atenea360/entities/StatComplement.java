/*
 * Holds a complement's text, value, price and on/off flag. It has a public no-argument
 * constructor, so it can be built empty and filled by setters. It also has a Parcel constructor
 * and writeToParcel, which move the four fields in one fixed order.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A complement: the value type of the tickets' complementos map, and one switchable row of the
 * access configuration.
 */
public class StatComplement implements Parcelable {

    String texto;
    String valor;
    /**
     * The price is kept as text, unlike Tarifa's int precio, so no arithmetic is done on it here.
     */
    String precio;
    boolean enabled;

    public StatComplement() {
    }

    protected StatComplement(Parcel in) {
        texto = in.readString();
        valor = in.readString();
        precio = in.readString();
        // The flag travels as one byte, and any non-zero byte reads back as true.
        enabled = in.readByte() != 0;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(texto);
        dest.writeString(valor);
        dest.writeString(precio);
        // Written as 1 or 0 to pair with the readByte() != 0 check in the Parcel constructor.
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public static final Parcelable.Creator<StatComplement> CREATOR = new Parcelable.Creator<StatComplement>() {
        @Override
        public StatComplement createFromParcel(Parcel in) {
            return new StatComplement(in);
        }

        @Override
        public StatComplement[] newArray(int size) {
            return new StatComplement[size];
        }
    };
}
