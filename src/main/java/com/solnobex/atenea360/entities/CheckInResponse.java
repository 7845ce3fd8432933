/*
 * Plain holder with a public no-argument constructor and one getter and setter per field. Nothing
 * is validated, so any field never set stays null or 0.
 */
package com.solnobex.atenea360.entities;

import java.util.List;

/**
 * What a scanner keeps of the last scanned ticket or list.
 */
public class CheckInResponse {

    String codigo;
    int id_entrada;
    int id_lista;
    String nombre_entrada;
    /**
     * Stays null until setTarifas is called, so code that walks it must handle null.
     */
    List<Tarifa> tarifas;

    public CheckInResponse() {
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public int getId_entrada() {
        return id_entrada;
    }

    public void setId_entrada(int id_entrada) {
        this.id_entrada = id_entrada;
    }

    public int getId_lista() {
        return id_lista;
    }

    public void setId_lista(int id_lista) {
        this.id_lista = id_lista;
    }

    public String getNombre_entrada() {
        return nombre_entrada;
    }

    public void setNombre_entrada(String nombre_entrada) {
        this.nombre_entrada = nombre_entrada;
    }

    public List<Tarifa> getTarifas() {
        return tarifas;
    }

    public void setTarifas(List<Tarifa> tarifas) {
        this.tarifas = tarifas;
    }
}
