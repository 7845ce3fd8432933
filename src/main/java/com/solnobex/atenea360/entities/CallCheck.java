/*
 * Carries three boolean flags and eight identifiers and quantities (access id, assistant code,
 * list number, ticket code and id, rate id and amount, session id) for one check. It is usually
 * grouped in a CallCheckList and sent through a Parcel, with the booleans stored as bytes.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class CallCheck implements Parcelable {

    /**
     * The field isTicket has the getter isTicket() and the setter setTicket(boolean). Tools that
     * work from accessor names see a property called ticket, while Gson, which maps fields by
     * default, uses the key isTicket.
     */
    private boolean checkIn;
    private boolean isTicket;
    private boolean haveTarifa;

    private String id_access;
    private String code_assistant;
    private int numList;
    private String code_ticket;
    private int ticket_id;
    private int tarifaId;
    private int tarifaCantidad;
    private int idSession;

    public CallCheck(){ }

    /**
     * Reads in the order writeToParcel writes: the three flag bytes first, then the strings and
     * ints in the order they are declared. Any byte other than 0 becomes true.
     */
    protected CallCheck(Parcel in) {
        checkIn = in.readByte() != 0;
        isTicket = in.readByte() != 0;
        haveTarifa = in.readByte() != 0;
        id_access = in.readString();
        code_assistant = in.readString();
        numList = in.readInt();
        code_ticket = in.readString();
        ticket_id = in.readInt();
        tarifaId = in.readInt();
        tarifaCantidad = in.readInt();
        idSession = in.readInt();
    }

    public boolean isCheckIn() {
        return checkIn;
    }

    public void setCheckIn(boolean checkIn) {
        this.checkIn = checkIn;
    }

    public boolean isTicket() {
        return isTicket;
    }

    public void setTicket(boolean ticket) {
        isTicket = ticket;
    }

    public boolean isHaveTarifa() {
        return haveTarifa;
    }

    public void setHaveTarifa(boolean haveTarifa) {
        this.haveTarifa = haveTarifa;
    }

    public String getId_access() {
        return id_access;
    }

    public void setId_access(String id_access) {
        this.id_access = id_access;
    }

    public String getCode_assistant() {
        return code_assistant;
    }

    public void setCode_assistant(String code_assistant) {
        this.code_assistant = code_assistant;
    }

    public int getNumList() {
        return numList;
    }

    public void setNumList(int numList) {
        this.numList = numList;
    }

    public String getCode_ticket() {
        return code_ticket;
    }

    public void setCode_ticket(String code_ticket) {
        this.code_ticket = code_ticket;
    }

    public int getTicket_id() {
        return ticket_id;
    }

    public void setTicket_id(int ticket_id) {
        this.ticket_id = ticket_id;
    }

    public int getTarifaId() {
        return tarifaId;
    }

    public void setTarifaId(int tarifaId) {
        this.tarifaId = tarifaId;
    }

    public int getTarifaCantidad() {
        return tarifaCantidad;
    }

    public void setTarifaCantidad(int tarifaCantidad) {
        this.tarifaCantidad = tarifaCantidad;
    }

    public int getIdSession() {
        return idSession;
    }

    public void setIdSession(int idSession) {
        this.idSession = idSession;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as one byte, 1 for true and 0 for false, which matches the != 0
        // test on read. Reordering these writes would swap the flags when they are read back.
        dest.writeByte((byte) (checkIn ? 1 : 0));
        dest.writeByte((byte) (isTicket ? 1 : 0));
        dest.writeByte((byte) (haveTarifa ? 1 : 0));
        dest.writeString(id_access);
        dest.writeString(code_assistant);
        dest.writeInt(numList);
        dest.writeString(code_ticket);
        dest.writeInt(ticket_id);
        dest.writeInt(tarifaId);
        dest.writeInt(tarifaCantidad);
        dest.writeInt(idSession);
    }

    public static final Parcelable.Creator<CallCheck> CREATOR = new Parcelable.Creator<CallCheck>() {
        @Override
        public CallCheck createFromParcel(Parcel in) {
            return new CallCheck(in);
        }

        @Override
        public CallCheck[] newArray(int size) {
            return new CallCheck[size];
        }
    };
}
