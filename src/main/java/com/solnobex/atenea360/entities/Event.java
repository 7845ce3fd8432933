/*
 * Groups an EventInfo with lists of sessions, tickets and event lists and sends them through a
 * Parcel. Identity rests on the info object alone, so equality and hashing ignore the three lists.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Event implements Parcelable {

    EventInfo info;
    List<Session> sesiones;
    List<Tickets> entradas;
    List<EventLists> listas;

    public Event(){

    }

    /**
     * Reads info with readParcelable, then the three typed lists in the order writeToParcel writes
     * them. A list written as null reads back as null.
     */
    protected Event(Parcel in) {
        info = in.readParcelable(EventInfo.class.getClassLoader());
        sesiones = in.createTypedArrayList(Session.CREATOR);
        entradas = in.createTypedArrayList(Tickets.CREATOR);
        listas = in.createTypedArrayList(EventLists.CREATOR);
    }

    public EventInfo getInfo() {
        return info;
    }

    public void setInfo(EventInfo info) {
        this.info = info;
    }

    public List<Session> getSesiones() {
        return sesiones;
    }

    public void setSesiones(List<Session> sesiones) {
        this.sesiones = sesiones;
    }

    public List<Tickets> getEntradas() {
        return entradas;
    }

    public void setEntradas(List<Tickets> entradas) {
        this.entradas = entradas;
    }

    public List<EventLists> getListas() {
        return listas;
    }

    public void setListas(List<EventLists> listas) {
        this.listas = listas;
    }

    /**
     * Only info is compared, so two events with equal info but different sessions, tickets or
     * lists are equal. Two null infos also match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        return info != null ? info.equals(event.info) : event.info == null;

    }

    /**
     * Hashes info alone, or 0 when it is null, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return info != null ? info.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(info, flags);
        dest.writeTypedList(sesiones);
        dest.writeTypedList(entradas);
        dest.writeTypedList(listas);
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
