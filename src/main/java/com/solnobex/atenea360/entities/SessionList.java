/*
 * Groups a list of Session objects under one date so the group can be passed between Android
 * components as a Parcelable and sorted by date. Equality, hashing and ordering all rest on fecha
 * alone, while the parcel carries only the sessions.
 */
package com.solnobex.atenea360.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionList implements Parcelable, Comparable<SessionList> {

    List<Session> sessions;
    Date fecha;

    /**
     * Rebuilds the list from the typed-list entry written by writeToParcel. fecha is not in the
     * parcel, so it starts as null here.
     */
    protected SessionList(Parcel in) {
        sessions = in.createTypedArrayList(Session.CREATOR);
    }

    public List<Session> getSessions() {
        return sessions;
    }

    public void setSessions(List<Session> sessions) {
        this.sessions = sessions;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public SessionList(){
        sessions = new ArrayList<>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SessionList that = (SessionList) o;

        // Two lists with the same date are equal whatever sessions they hold, which matches
        // hashCode below.
        return fecha != null ? fecha.equals(that.fecha) : that.fecha == null;

    }

    @Override
    public int hashCode() {
        return fecha != null ? fecha.hashCode() : 0;
    }

    public static final Creator<SessionList> CREATOR = new Creator<SessionList>() {
        @Override
        public SessionList createFromParcel(Parcel in) {
            return new SessionList(in);
        }

        @Override
        public SessionList[] newArray(int size) {
            return new SessionList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(sessions);
    }

    @Override
    public int compareTo(SessionList o) {
        // Both dates must be set, or this throws a NullPointerException. Earlier dates sort first.
        return getFecha().compareTo(o.getFecha());
    }
}
