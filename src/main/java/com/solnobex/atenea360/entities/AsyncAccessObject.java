/*
 * Packs a CallCheckList, an AssistantTicket, an AssistantTicketList and three ints (eventId,
 * index, salida) into one Parcelable, so they can be passed together in a single Parcel.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class AsyncAccessObject implements Parcelable {

    private CallCheckList callCheck;
    private AssistantTicket ticket;
    private AssistantTicketList list;
    private int eventId;
    private int index;
    private int salida;

    public AsyncAccessObject(){}

    /**
     * Order must mirror writeToParcel: the three parcelables, then eventId, index and salida. Each
     * readParcelable gets the class loader of the expected type, so the class name stored in the
     * parcel can be resolved. A null written by writeParcelable reads back as null.
     */
    protected AsyncAccessObject(Parcel in) {
        callCheck = in.readParcelable(CallCheckList.class.getClassLoader());
        ticket = in.readParcelable(AssistantTicket.class.getClassLoader());
        list = in.readParcelable(AssistantTicketList.class.getClassLoader());
        eventId = in.readInt();
        index = in.readInt();
        salida = in.readInt();
    }

    public CallCheckList getCallCheck() {
        return callCheck;
    }

    public void setCallCheck(CallCheckList callCheck) {
        this.callCheck = callCheck;
    }

    public AssistantTicket getTicket() {
        return ticket;
    }

    public void setTicket(AssistantTicket ticket) {
        this.ticket = ticket;
    }

    public AssistantTicketList getList() {
        return list;
    }

    public void setList(AssistantTicketList list) {
        this.list = list;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSalida() {
        return salida;
    }

    public void setSalida(int salida) {
        this.salida = salida;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name ahead of the object's own data, which is what lets
        // the constructor read each object back with readParcelable.
        dest.writeParcelable(callCheck, flags);
        dest.writeParcelable(ticket, flags);
        dest.writeParcelable(list, flags);
        dest.writeInt(eventId);
        dest.writeInt(index);
        dest.writeInt(salida);
    }

    public static final Parcelable.Creator<AsyncAccessObject> CREATOR = new Parcelable.Creator<AsyncAccessObject>() {
        @Override
        public AsyncAccessObject createFromParcel(Parcel in) {
            return new AsyncAccessObject(in);
        }

        @Override
        public AsyncAccessObject[] newArray(int size) {
            return new AsyncAccessObject[size];
        }
    };
}
