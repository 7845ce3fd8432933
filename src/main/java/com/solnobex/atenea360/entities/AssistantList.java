/*
 * Groups the ticket lists and tickets returned by the list, session-list and access calls in
 * DataWebServices, together with a long query time. Android can pass the group between components
 * as a Parcel. The Parcel constructor reads back exactly the sequence writeToParcel writes, and
 * CREATOR is the entry point the platform uses to rebuild it.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AssistantList implements Parcelable {

    List<AssistantTicketList> listas;

    List<AssistantTicket> entradas;

    List<AssistantTicket> indexTickets;

    List<AssistantTicketList> indexLists;

    private long query_time;

    public List<AssistantTicketList> getListas() {
        return listas;
    }

    public void setListas(List<AssistantTicketList> listas) {
        this.listas = listas;
    }

    public List<AssistantTicket> getEntradas() {
        return entradas;
    }

    public void setEntradas(List<AssistantTicket> entradas) {
        this.entradas = entradas;
    }

    public List<AssistantTicket> getIndexTickets() {
        return indexTickets;
    }

    public void setIndexTickets(List<AssistantTicket> indexTickets) {
        this.indexTickets = indexTickets;
    }

    public List<AssistantTicketList> getIndexLists() {
        return indexLists;
    }

    public void setIndexLists(List<AssistantTicketList> indexLists) {
        this.indexLists = indexLists;
    }

    public long getQuery_time() {
        return query_time;
    }

    public void setQuery_time(long query_time) {
        this.query_time = query_time;
    }

    /**
     * Read order must match writeToParcel (entradas, listas, query_time, indexTickets,
     * indexLists), not field declaration order. A list written as null is read back as null.
     */
    protected AssistantList(Parcel in) {
        entradas = in.createTypedArrayList(AssistantTicket.CREATOR);
        listas = in.createTypedArrayList(AssistantTicketList.CREATOR);
        query_time = in.readLong();
        indexTickets = in.createTypedArrayList(AssistantTicket.CREATOR);
        indexLists = in.createTypedArrayList(AssistantTicketList.CREATOR);
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are held.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reordering these writes or adding a field needs the same change in the Parcel
        // constructor; otherwise later values are read from the wrong positions.
        dest.writeTypedList(entradas);
        dest.writeTypedList(listas);
        dest.writeLong(query_time);
        dest.writeTypedList(indexTickets);
        dest.writeTypedList(indexLists);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AssistantList> CREATOR = new Parcelable.Creator<AssistantList>() {
        @Override
        public AssistantList createFromParcel(Parcel in) {
            return new AssistantList(in);
        }

        @Override
        public AssistantList[] newArray(int size) {
            return new AssistantList[size];
        }
    };
}
