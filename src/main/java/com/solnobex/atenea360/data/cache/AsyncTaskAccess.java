/*
 * Saves one access change into an event's cached assistant list in the background, then tells the
 * rest of the app to refresh. onPreExecute runs on the UI thread and creates the TinyDB store and
 * the local broadcast manager that the later steps use. doInBackground loads the event's
 * AssistantList, replaces one ticket or one list entry at the given index, and writes the whole
 * list back. onPostExecute then raises three update flags and broadcasts "reload".
 */
package com.solnobex.atenea360.data.cache;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solnobex.atenea360.App;
import com.solnobex.atenea360.entities.Access;
import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.AssistantTicket;
import com.solnobex.atenea360.entities.AssistantTicketList;
import com.solnobex.atenea360.entities.AsyncAccessObject;
import com.solnobex.atenea360.utils.DBHelper;
import com.solnobex.atenea360.utils.TinyDB;

import java.util.ConcurrentModificationException;

public class AsyncTaskAccess extends AsyncTask<AsyncAccessObject, Void, Void> {

    /**
     * Set in doInBackground from the passed object; eventId also forms the storage key.
     */
    AssistantList assistantList;
    int eventId;
    private TinyDB tinyDB;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        tinyDB = new TinyDB(App.getInstance());
        localBroadcastManager = LocalBroadcastManager.getInstance(App.getInstance());
    }

    @Override
    protected Void doInBackground(AsyncAccessObject... asyncAccessObjects) {
        // Only the first argument is read, so execute needs at least one object; calling it with
        // none throws ArrayIndexOutOfBoundsException.
        AsyncAccessObject asyncAccess = asyncAccessObjects[0];
        AssistantTicket ticket = asyncAccess.getTicket();
        AssistantTicketList list = asyncAccess.getList();
        eventId = asyncAccess.getEventId();
        assistantList = DBHelper.getAssistantList(asyncAccess.getEventId());
        // A non-null ticket selects the entradas branch, otherwise the list branch runs, so one of
        // the two must be set. In either branch the index must lie within the target collection or
        // set throws. The log line reads the first access, so the entry needs at least one access.
        if (ticket != null ) {
            assistantList.getEntradas().set(asyncAccess.getIndex(), ticket);
            assistantList.getEntradas().get(asyncAccess.getIndex()).setSalida(asyncAccess.getSalida());
            Log.e("ASYNC", "doInBackground asyncAccess: " + asyncAccess.getTicket().getCodigo() + " " + ticket.getAccesos().get(0).getFecha());
        }else {
            assistantList.getListas().set(asyncAccess.getIndex(), list);
            assistantList.getListas().get(asyncAccess.getIndex()).setSalida(asyncAccess.getSalida());
            Log.e("ASYNC", "doInBackground asyncAccess: " + asyncAccess.getList().getCodigo() + " " + list.getAccesos().get(0).getFecha());
        }

        try{
            // The whole list is stored under "lists" plus the event id, so event 42 gives the key
            // "lists42". If serialization raises ConcurrentModificationException, the write is
            // dropped and onPostExecute still runs.
            tinyDB.putObject("lists" + eventId, assistantList);
        }catch (ConcurrentModificationException ignored){}


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Runs on the UI thread after the save; the flags and the local "reload" broadcast tell
        // other screens that event, scanner and list data changed.
        App.preferences.setUpdateEvent(true);
        App.preferences.setUpdateScanner(true);
        App.preferences.setUpdateList(true);
        Intent intent = new Intent("reload");
        localBroadcastManager.sendBroadcast(intent);
    }
}
