/*
 * Tests the background upload of queued check-in calls by CallsService. Each test queues CallCheck
 * entries in TinyDB, either directly through queue or by scanning codes. It then starts the
 * service under Robolectric and waits for a local "pending" broadcast. Finally it checks that the
 * stored queues are empty and that the stub EventServer recorded the accesses. The shared pending
 * flag must be listened for before the service is created, since LocalBroadcastManager delivers
 * only to receivers already registered. The failure tests break the server or the token, then
 * restore it and advance the main looper so the service's next poll resends the call.
 */
package com.solnobex.atenea360;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solnobex.atenea360.data.cache.Config;
import com.solnobex.atenea360.data.repositories.DataWebServices;
import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.AssistantTicket;
import com.solnobex.atenea360.entities.AssistantTicketList;
import com.solnobex.atenea360.entities.CallCheck;
import com.solnobex.atenea360.entities.CallCheckList;
import com.solnobex.atenea360.presentation.event.EventActivity;
import com.solnobex.atenea360.presentation.event.ScannerActivity;
import com.solnobex.atenea360.presentation.main.MainActivity;
import com.solnobex.atenea360.service.CallsService;
import com.solnobex.atenea360.stub.EventServer;
import com.solnobex.atenea360.utils.DBHelper;
import com.solnobex.atenea360.utils.TinyDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CallsServiceTest extends AppTestBase {

    /**
     * A one-element array, so the anonymous receiver can set the flag and the lambdas can read it.
     * Any "pending" broadcast sets it to true, and nothing resets it within a test.
     */
    private final boolean[] pending = new boolean[1];

    @Test
    public void scannedCheckInsAreUploadedWhenMainStartsTheService() throws Exception {
        // A user must be logged in before any screen or service call, because the access token
        // used in the requests comes from App.preferences.
        logIn();
        Robolectric.buildActivity(EventActivity.class, new Intent().putExtra("eventId", 11)).setup();
        // Opening event 11 fetches its lists and complement configuration in the background, and
        // both must be stored before codes are scanned.
        idleUntil(() -> DBHelper.getAssistantList(11) != null && DBHelper.getConfigComplements(11) != null);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, new Intent()
                .putExtra("id", "11").putExtra("idSession", 0).putExtra("name", "Noche de Jazz en el Puerto")).setup().get();
        // Each distinct scanned code queues one call, so two codes leave two calls in the global
        // queue.
        scanner.handleResult(new Result("JAZZ-1001", null, null, BarcodeFormat.QR_CODE));
        scanner.handleResult(new Result("JAZZ-1002", null, null, BarcodeFormat.QR_CODE));
        assertEquals(2, DBHelper.getCallCheckList().getCallChecks().size());

        Application app = RuntimeEnvironment.getApplication();
        // Clearing the recorded starts makes getNextStartedService return the start made by
        // MainActivity, not any earlier one.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallsService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start intent, so startAndDrain builds and creates the
        // service itself with that same intent.
        startAndDrain(started);

        // After the upload, the global queue and event 11's own queue are both empty, and the
        // updating flag is back to false.
        assertEquals(0, DBHelper.getCallCheckList().getCallChecks().size());
        assertEquals(0, DBHelper.getPendingCalls(11).size());
        assertEquals(false, App.preferences.getUpdating());
        // Reads the result back from the stub server. A salida of 0 on JAZZ-1001's first access
        // marks an entry, and JAZZ-1002 has exactly one access.
        AssistantList ventas = App.dataWebServices.getLists("11", App.preferences.getAccessToken()).execute().body();
        assertEquals(0, ticket(ventas, "JAZZ-1001").getAccesos().get(0).getSalida());
        assertEquals(1, ticket(ventas, "JAZZ-1002").getAccesos().size());
    }

    @Test
    public void failedCallStaysQueuedAndIsRetriedOnTheNextPoll() throws Exception {
        logIn();
        // The call is queued while the server is still up, so the stop makes only the upload
        // request fail.
        queue(ticketCall("JAZZ-1003", 11, true, 0), 11);
        server.stop();
        listenPending();
        Robolectric.buildService(CallsService.class).create();
        // The service logs under the tag "ERROR" when the request fails, which is the only sign to
        // wait on here.
        idleUntil(() -> !ShadowLog.getLogsForTag("ERROR").isEmpty());
        assertEquals(1, DBHelper.getCallCheckList().getCallChecks().size());
        // A failed upload sends no "pending" broadcast and leaves the call in the queue.
        assertEquals(false, pending[0]);

        // A new server from the same stub file comes up at a new URL. Config.urlServer is updated
        // before DataWebServices is built again, and the login is repeated against the new server.
        server = new EventServer(Paths.get("stubs/server/events.json"));
        Config.urlServer = server.start();
        new DataWebServices();
        logIn();
        // Advancing the main looper by ten seconds lets the service's scheduled poll run; the test
        // depends on the poll interval being within that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idleUntil(() -> pending[0]);
        assertEquals(0, DBHelper.getCallCheckList().getCallChecks().size());
        AssistantList ventas = App.dataWebServices.getLists("11", App.preferences.getAccessToken()).execute().body();
        assertEquals(1, ticket(ventas, "JAZZ-1003").getAccesos().size());
    }

    @Test
    public void errorAnswerKeepsTheCallAndTheNextPollSendsIt() throws Exception {
        logIn();
        String token = App.preferences.getAccessToken();
        queue(ticketCall("JAZZ-1003", 11, true, 0), 11);
        // A token the server rejects gives an error answer instead of a network failure.
        App.preferences.setAccessToken("expired");
        listenPending();
        Robolectric.buildService(CallsService.class).create();
        long start = System.currentTimeMillis();
        // There is no log to wait for on an error answer, so the test lets over a second of real
        // time pass while the looper idles.
        idleUntil(() -> System.currentTimeMillis() > start + 1000);
        assertEquals(1, DBHelper.getCallCheckList().getCallChecks().size());
        assertEquals(false, pending[0]);

        // The valid token must be back before the looper advances, or the next poll would fail the
        // same way.
        App.preferences.setAccessToken(token);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        idleUntil(() -> pending[0]);
        assertEquals(0, DBHelper.getCallCheckList().getCallChecks().size());
        AssistantList ventas = App.dataWebServices.getLists("11", token).execute().body();
        assertEquals(1, ticket(ventas, "JAZZ-1003").getAccesos().size());
    }

    @Test
    public void eachKindOfCallReachesItsEndpoint() throws Exception {
        // Ticket calls carry idSession 0 for the event and 1201 for the session. List calls use
        // either a person count (fee id 0) or fee 501 with a quantity. Each is queued under the
        // event id or the session id it belongs to.
        logIn();
        queue(ticketCall("JAZZ-1001", 11, true, 0), 11);
        queue(ticketCall("JAZZ-1002", 11, false, 0), 11);
        queue(ticketCall("TEA-3001", 12, true, 1201), 1201);
        queue(ticketCall("TEA-3002", 12, false, 1201), 1201);
        queue(listCall("LIST-2001", 11, 0, 3, 0), 11);
        queue(listCall("LIST-2003", 11, 0, 2, 501), 11);
        queue(listCall("LIST-4001", 12, 1201, 2, 0), 1201);
        queue(listCall("LIST-4002", 12, 1203, 1, 501), 1203);
        startAndDrain(new Intent(RuntimeEnvironment.getApplication(), CallsService.class));
        assertEquals(0, DBHelper.getCallCheckList().getCallChecks().size());

        String token = App.preferences.getAccessToken();
        AssistantList jazz = App.dataWebServices.getLists("11", token).execute().body();
        // Session lists are fetched per event and session, so each session's calls are checked
        // against that session's list.
        AssistantList s1201 = App.dataWebServices.getSessionLists("12", "1201", token).execute().body();
        AssistantList s1203 = App.dataWebServices.getSessionLists("12", "1203", token).execute().body();
        // A salida of 0 is the access recorded by a check-in call and 1 by a check-out call, one
        // per ticket.
        assertEquals(0, ticket(jazz, "JAZZ-1001").getAccesos().get(0).getSalida());
        assertEquals(1, ticket(jazz, "JAZZ-1002").getAccesos().get(0).getSalida());
        assertEquals(0, ticket(s1201, "TEA-3001").getAccesos().get(0).getSalida());
        assertEquals(1, ticket(s1201, "TEA-3002").getAccesos().get(0).getSalida());
        // Checks each list's registered count on the stub server after the upload, for both the
        // plain-count calls and the fee calls.
        assertEquals(3, list(jazz, "LIST-2001").getNum_asistentes_registrado());
        assertEquals(4, list(jazz, "LIST-2003").getNum_asistentes_registrado());
        assertEquals(2, list(s1201, "LIST-4001").getNum_asistentes_registrado());
        assertEquals(1, list(s1203, "LIST-4002").getNum_asistentes_registrado());
    }

    @Test
    public void eachEventOrSessionKeepsOnlyItsOwnPendingCalls() throws Exception {
        logIn();
        queue(ticketCall("JAZZ-1001", 11, true, 0), 11);
        queue(ticketCall("TEA-3001", 12, true, 1201), 1201);
        // Calls for an event and for a session are queued under different ids, and the one run of
        // the service must empty both.
        startAndDrain(new Intent(RuntimeEnvironment.getApplication(), CallsService.class));
        assertEquals(0, DBHelper.getPendingCalls(11).size());
        assertEquals(0, DBHelper.getPendingCalls(1201).size());
    }

    private void startAndDrain(Intent intent) throws InterruptedException {
        // The receiver goes in before the service is created, because onCreate may send the
        // broadcast before idleUntil starts polling.
        listenPending();
        Robolectric.buildService(CallsService.class, intent).create();
        idleUntil(() -> pending[0]);
    }

    private void listenPending() {
        // Each call registers another receiver for the "pending" action, and every one of them
        // sets the same flag.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pending[0] = true;
            }
        }, new IntentFilter("pending"));
    }

    /** A ticket call as ScannerActivity / DetailTicketActivity build it (ticket_id is the event id). */
    private static CallCheck ticketCall(String code, int eventId, boolean checkIn, int idSession) {
        CallCheck call = new CallCheck();
        call.setCode_ticket(code);
        // The event id goes into ticket_id, as the comment above says the activities do.
        call.setTicket_id(eventId);
        call.setCheckIn(checkIn);
        call.setTicket(true);
        // idSession 0 marks an event-level call. The session tests pass the session id instead.
        call.setIdSession(idSession);
        return call;
    }

    /** A list check-in as DetailTicketActivity builds it: a fee id and quantity, or a person count. */
    private static CallCheck listCall(String code, int eventId, int idSession, int count, int tarifaId) {
        CallCheck call = new CallCheck();
        call.setCheckIn(true);
        call.setTicket(false);
        // For list calls the event id travels as a string in id_access, not in ticket_id.
        call.setId_access(String.valueOf(eventId));
        call.setCode_assistant(code);
        call.setIdSession(idSession);
        // A fee id of 0 means no fee. For example, listCall("LIST-2003", 11, 0, 2, 501) sets
        // haveTarifa, tarifaId 501 and quantity 2, while listCall("LIST-2001", 11, 0, 3, 0) sets
        // only numList 3.
        call.setHaveTarifa(tarifaId != 0);
        if (tarifaId != 0) {
            call.setTarifaId(tarifaId);
            call.setTarifaCantidad(count);
        } else {
            call.setNumList(count);
        }
        return call;
    }

    /** Appends the call under "calls" and "calls" + id, as the activities store it. */
    private static void queue(CallCheck call, int id) {
        TinyDB db = new TinyDB(RuntimeEnvironment.getApplication());
        // Both the global key and the per-id key must hold the call, because the tests check each
        // of them.
        for (String key : new String[]{"calls", "calls" + id}) {
            CallCheckList stored = db.getObject(key, CallCheckList.class);
            // getObject gives null for a key never written, so a fresh list with an empty call
            // array is started.
            if (stored == null) {
                stored = new CallCheckList();
                stored.setCallChecks(new ArrayList<>());
            }
            stored.getCallChecks().add(call);
            // The whole list is written back under the key, since TinyDB stores the object as one
            // value.
            db.putObject(key, stored);
        }
    }

    private static AssistantTicket ticket(AssistantList ventas, String code) {
        // Throws AssertionError with the code, so a ticket missing from the server's lists fails
        // the test with that code in the message.
        for (AssistantTicket t : ventas.getEntradas()) if (t.getCodigo().equals(code)) return t;
        throw new AssertionError(code);
    }

    private static AssistantTicketList list(AssistantList ventas, String code) {
        // Same lookup as ticket, but over the assistant lists, matched on their code.
        for (AssistantTicketList l : ventas.getListas()) if (l.getCodigo().equals(code)) return l;
        throw new AssertionError(code);
    }
}
