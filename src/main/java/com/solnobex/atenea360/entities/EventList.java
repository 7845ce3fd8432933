package com.solnobex.atenea360.entities;

import java.util.List;

/**
 * The stored list of events (kept under "eventList").
 */
public class EventList {

    List<Event> events;

    public EventList() {
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }
}
