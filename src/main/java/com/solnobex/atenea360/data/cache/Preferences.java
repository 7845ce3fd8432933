/*
 * Wraps the app's private shared preferences file in typed getters and setters for login data,
 * selections, sync stamps, update flags and per-event counters. Every method opens the same
 * "MyPreferences" file through the stored context. Every write goes through apply, so the new
 * value is visible in memory at once and reaches disk in the background. Getters return a fixed
 * default when a key was never written, and logOut wipes every key at once.
 */
package com.solnobex.atenea360.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private static final String PREF_FILE = "MyPreferences";

    //KEY
    private static final String ACCESS_TOKEN = "AccessToken";
    private static final String SYNC_EVENTS_LIST = "syncEvents";
    private static final String SYNC_VENTAS = "syncVentas";
    private static final String LAST_EVENT_SELECTED = "last_event_selected";
    private static final String LAST_SESSION_SELECTED = "last_session_selected";
    private static final String ACCESS_USERNAME = "access_username";
    private static final String ACCESS_PASS = "access_pass";
    private static final String UPDATE_EVENT = "update_event";
    private static final String UPDATE_LIST = "update_list";
    private static final String UPDATE_SCANNER = "update_scanner";
    private static final String UPDATING = "updating";
    private static final String BLUETOOTH_STATUS = "bluetooth_status";
    private static final String TOTAL_ACCESS = "total_access";
    private static final String TOTAL_TICKETS = "total_tickets";
    private static final String TOTAL_LISTS = "total_lists";


    /**
     * Used on every call to reach the preferences file, so it must stay non-null for the object's
     * whole life.
     */
    Context context;

    public Preferences(Context context) {
        this.context = context;
    }

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Clears the whole file, not just the credentials: sync stamps, selections, flags and all
     * per-event totals also fall back to their defaults.
     */
    public void logOut() {
        getSharedPreferences().edit().clear().apply();
    }

    public void setAccessToken(String token) {
        getSharedPreferences().edit().putString(ACCESS_TOKEN, token).apply();
    }

    public String getAccessToken() {
        return getSharedPreferences().getString(ACCESS_TOKEN, null);
    }

    public void setBluetoothStatus(Boolean status) {
        getSharedPreferences().edit().putBoolean(BLUETOOTH_STATUS, status).apply();
    }

    public Boolean getBluetoothStatus() {
        return getSharedPreferences().getBoolean(BLUETOOTH_STATUS, false);
    }

    /**
     * The parameter is a boxed Long, so passing null throws NullPointerException on unboxing; the
     * Boolean setters behave the same way.
     */
    public void setSyncEvents(Long number) {

        getSharedPreferences().edit().putLong(SYNC_EVENTS_LIST, number).apply();
    }

    /**
     *
     * @return last POSIX to sync
     */
    public long getSyncEvents() {
        // When the key was never set, this returns the current time in whole seconds rather than
        // 0. For example, 5,000 ms since the epoch gives 5.
        return getSharedPreferences().getLong(
                SYNC_EVENTS_LIST, System.currentTimeMillis()/1000);
    }

    public void setSyncVentas(Long number) {

        getSharedPreferences().edit().putLong(SYNC_VENTAS, number).apply();
    }

    /**
     *
     * @return last POSIX to sync
     */
    public long getSyncVentas() {
        // Unlike getSyncEvents, a missing value here gives 0 instead of the current time.
        return getSharedPreferences().getLong(SYNC_VENTAS, 0);
    }

    public void setLastEventSelected(int id) {
        getSharedPreferences().edit().putInt(LAST_EVENT_SELECTED, id).apply();
    }
    public int getLastEventSelected() {
        // Returns -1 when nothing was stored, so callers can tell that no event was chosen; the
        // session getter uses the same default.
        return getSharedPreferences().getInt(LAST_EVENT_SELECTED, -1);
    }

    public void setLastSessionSelected(int id) {
        getSharedPreferences().edit().putInt(LAST_SESSION_SELECTED, id).apply();
    }
    public int getLastSessionSelected() {
        return getSharedPreferences().getInt(LAST_SESSION_SELECTED, -1);
    }

    public String getAccessUsername() {
        return getSharedPreferences().getString(ACCESS_USERNAME, null);
    }

    public void setAccessUsername(String username) {
        getSharedPreferences().edit().putString(ACCESS_USERNAME, username).apply();
    }

    public String getAccessPass() {
        return getSharedPreferences().getString(ACCESS_PASS, null);
    }

    public void setAccessPass(String password) {
        getSharedPreferences().edit().putString(ACCESS_PASS, password).apply();
    }

    public void setUpdateEvent(Boolean status) {
        getSharedPreferences().edit().putBoolean(UPDATE_EVENT, status).apply();
    }

    /**
     * The update flags default to false; AsyncTaskAccess sets the event, scanner and list flags to
     * true after it saves an access.
     */
    public Boolean getUpdateEvent() {
        return getSharedPreferences().getBoolean(UPDATE_EVENT, false);
    }

    public void setUpdateScanner(Boolean status) {
        getSharedPreferences().edit().putBoolean(UPDATE_SCANNER, status).apply();
    }

    public Boolean getUpdateScanner() {
        return getSharedPreferences().getBoolean(UPDATE_SCANNER, false);
    }

    public void setUpdateList(Boolean status) {
        getSharedPreferences().edit().putBoolean(UPDATE_LIST, status).apply();
    }

    public Boolean getUpdateList() {
        return getSharedPreferences().getBoolean(UPDATE_LIST, false);
    }

    public void setUpdating(Boolean status) {
        getSharedPreferences().edit().putBoolean(UPDATING, status).apply();
    }

    public Boolean getUpdating() {
        return getSharedPreferences().getBoolean(UPDATING, false);
    }


    /**
     * Totals are kept per event by appending the id to the key, so event 7 uses "total_access7".
     * An event that was never written reads 0; tickets and lists follow the same scheme.
     */
    public void setTotalAccess(int eventId, int number) {
        getSharedPreferences().edit().putInt(TOTAL_ACCESS + eventId , number).apply();
    }

    public int getTotalAccess(int eventId) {
        return getSharedPreferences().getInt(TOTAL_ACCESS + eventId, 0);
    }

    public void setTotalTickets(int eventId, int number) {
        getSharedPreferences().edit().putInt(TOTAL_TICKETS + eventId , number).apply();
    }

    public int getTotalTickets(int eventId) {
        return getSharedPreferences().getInt(TOTAL_TICKETS + eventId, 0);
    }

    public void setTotalLists(int eventId, int number) {
        getSharedPreferences().edit().putInt(TOTAL_LISTS + eventId , number).apply();
    }

    public int getTotalLists(int eventId) {
        return getSharedPreferences().getInt(TOTAL_LISTS + eventId, 0);
    }


}
