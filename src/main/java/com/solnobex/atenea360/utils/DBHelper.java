/*
 * Reads saved app data back out of one TinyDB store. Some keys are fixed names, and others are a
 * prefix joined to an event number, so "stats" with event 5 reads "stats5". Each getter looks up
 * its key twice: once to test for null and once to return the value. getEvent and getEventList
 * fall back to new empty objects, getSettings falls back to an empty string, and the rest return
 * null. getPendingCalls builds on getPendingList and unwraps its call checks.
 */
package com.solnobex.atenea360.utils;

import com.solnobex.atenea360.App;
import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.CallCheck;
import com.solnobex.atenea360.entities.CallCheckList;
import com.solnobex.atenea360.entities.ConfigComplements;
import com.solnobex.atenea360.entities.Event;
import com.solnobex.atenea360.entities.EventList;
import com.solnobex.atenea360.entities.Stats;

import java.util.List;

@SuppressWarnings("ConstantConditions")
public class DBHelper {

    /**
     * One store shared by every getter, created with the application instance when the class is
     * first initialised.
     */
    private static TinyDB db = new TinyDB(App.getInstance());

    /**
     * A null lookup leaves the freshly built Event in place, so callers get an empty Event rather
     * than null.
     */
    public static Event getEvent() {
        Event event = new Event();
        if (db.getObject("event", Event.class) != null) {
            event = db.getObject("event", Event.class);
        }
        return event;
    }

    public static EventList getEventList() {
        EventList eventList = new EventList();
        if (db.getObject("eventList", EventList.class) != null) {
            eventList = db.getObject("eventList", EventList.class);
        }
        return eventList;
    }

    /**
     * Unlike getEvent, a missing entry leaves null here; for event 7 the key read is
     * "configTickets7".
     */
    public static Event getEventConfig(int event) {
        Event eventConfig = null;
        if (db.getObject("configTickets" + event, Event.class) != null) {
            eventConfig = db.getObject(("configTickets" + event), Event.class);
        }
        return eventConfig;
    }

    public static ConfigComplements getConfigComplements(int event) {
        ConfigComplements configComplements = null;
        if (db.getObject("configComplements" + event, ConfigComplements.class) != null) {
            configComplements = db.getObject(("configComplements" + event), ConfigComplements.class);
        }
        return configComplements;
    }

    /**
     * Missing settings come back as an empty string instead of null.
     */
    public static String getSettings(int event) {
        String settings = "";
        if (db.getString("config" + event) != null) {
            settings = db.getString("config" + event);
        }
        return settings;
    }

    public static AssistantList getAssistantList(int event) {
        AssistantList assistantList = null;
        if (db.getObject(("lists" + event), AssistantList.class) != null) {
            assistantList = db.getObject(("lists" + event), AssistantList.class);
        }
        return assistantList;
    }

    public static Stats getStats(int event) {
        Stats stats = null;
        if (db.getObject(("stats" + event), Stats.class) != null) {
            stats = db.getObject(("stats" + event), Stats.class);
        }
        return stats;
    }

    public static CallCheckList getCallCheckList() {
        CallCheckList callCheckList = null;
        if (db.getObject("calls", CallCheckList.class) != null) {
            callCheckList = db.getObject(("calls"), CallCheckList.class);
        }
        return callCheckList;
    }

    /**
     * Uses "calls" plus the event number, a separate entry from the plain "calls" key read by
     * getCallCheckList.
     */
    public static CallCheckList getPendingList(int event) {
        CallCheckList callCheckList = null;
        if (db.getObject(("calls" + event), CallCheckList.class) != null) {
            callCheckList = db.getObject(("calls" + event), CallCheckList.class);
        }
        return callCheckList;
    }

    public static AssistantList getAccess(int event) {
        AssistantList access = null;
        if (db.getObject(("accesos" + event), AssistantList.class) != null) {
            access = db.getObject(("accesos" + event), AssistantList.class);
        }
        return access;
    }

    /**
     * Gives null both when no list is stored and when the stored list holds no call checks, so
     * callers must check for null.
     */
    public static List<CallCheck> getPendingCalls(int event) {
        CallCheckList finalCalls = getPendingList(event);
        if (finalCalls != null) {
            List<CallCheck> callChecks = finalCalls.getCallChecks();
            if (callChecks != null)
                return callChecks;
        }
        return null;
    }
}
