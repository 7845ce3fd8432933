/*
 * Tests how BackgroundService keeps the stored ticket and list data in step with the EventServer
 * stub. Each test first stores lists as EventActivity would and changes state on the server
 * through the same web client. It then starts the service and sends the "Service" broadcast.
 * Finally it advances the main looper's clock past the 9 s poll until the service broadcasts
 * "reload". A receiver registered before each test captures that intent, and the service's
 * "SERVICE" log lines show how many polls ran.
 */
package com.solnobex.atenea360;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.solnobex.atenea360.data.cache.Config;
import com.solnobex.atenea360.data.repositories.DataWebServices;
import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.AssistantTicket;
import com.solnobex.atenea360.entities.CallCheck;
import com.solnobex.atenea360.entities.CallCheckList;
import com.solnobex.atenea360.presentation.event.EventActivity;
import com.solnobex.atenea360.service.BackgroundService;
import com.solnobex.atenea360.utils.DBHelper;
import com.solnobex.atenea360.utils.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundServiceTest extends AppTestBase {

    /**
     * The last "reload" intent the service sent. It is null until the first one arrives, which is
     * what noSyncWhileCallsArePending checks.
     */
    private Intent reload;

    @Before
    public void listenReload() throws Exception {
        // JUnit runs AppTestBase's @Before first, so this receiver lands on the fresh broadcast
        // manager that startServer left behind.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reload = intent;
            }
        }, new IntentFilter("reload"));
    }

    @Test
    public void serverCheckInIsMergedIntoTheEventListsStoredByTheDashboard() throws Exception {
        logIn();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<EventActivity> dashboard =
                Robolectric.buildActivity(EventActivity.class, new Intent().putExtra("eventId", 11)).create();
        // Robolectric records started services without running them, so this checks what the
        // dashboard asked for.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BackgroundService.class, started).create();
        dashboard.start().resume().visible();
        idleUntil(() -> DBHelper.getAssistantList(11) != null);

        // The check-in happens only on the server, so the stored list can learn of it only through
        // a sync.
        App.dataWebServices.checkIn("JAZZ-1001", "11", App.preferences.getAccessToken()).execute();
        pollUntilReload();

        // The merged ticket is reported by its stored index, here 0.
        List<AssistantTicket> merged = reload.getParcelableArrayListExtra("indexTickets");
        assertEquals("JAZZ-1001", merged.get(0).getCodigo());
        assertEquals(0, merged.get(0).getIndex());
        AssistantTicket stored = DBHelper.getAssistantList(11).getEntradas().get(0);
        assertEquals(1, stored.getAccesos().size());
        assertEquals(0, stored.getAccesos().get(0).getSalida());
        assertEquals(1, App.preferences.getTotalTickets(11));
        assertEquals(5, App.preferences.getTotalLists(11));
        // 6 is the 1 ticket access plus the 5 list guests.
        assertEquals(6, App.preferences.getTotalAccess(11));
    }

    @Test
    public void sessionSyncAppendsNewCodeAndNumbersNewAccessFirst() throws Exception {
        logIn();
        String token = App.preferences.getAccessToken();
        // TEA-3001 is checked in before the lists are fetched. The second ticket is then dropped
        // from the stored copy, so the sync has to append it again.
        App.dataWebServices.checkInSession("TEA-3001", "12", token, "1201").execute();
        AssistantList ventas = App.dataWebServices.getSessionLists("12", "1201", token).execute().body();
        ventas.getEntradas().remove(1);
        store(ventas, 1201);

        // Three server changes come after the stored sync time: a check-out of the known ticket, a
        // check-in of the dropped one, and 2 guests on the list.
        App.dataWebServices.checkOutSession("TEA-3001", "12", token, "1201").execute();
        App.dataWebServices.checkInSession("TEA-3002", "12", token, "1201").execute();
        App.dataWebServices.checkInSinTarifaSession("12", "LIST-4001", token, "2", "1201").execute();
        // Built with no intent; it starts syncing when sendService's broadcast arrives.
        Robolectric.buildService(BackgroundService.class).create();
        sendService(12, 1201);
        idleUntil(() -> reload != null);

        AssistantList stored = DBHelper.getAssistantList(1201);
        assertEquals(2, stored.getEntradas().size());
        assertEquals("TEA-3002", stored.getEntradas().get(1).getCodigo());
        // The appended ticket takes the next free index, 1.
        assertEquals(1, stored.getEntradas().get(1).getIndex());
        AssistantTicket known = stored.getEntradas().get(0);
        assertEquals(2, known.getAccesos().size());
        // The newest access, the check-out, comes first with countId 2 and salida 1.
        assertEquals(2, known.getAccesos().get(0).getCountId());
        assertEquals(1, known.getAccesos().get(0).getSalida());
        assertEquals(2, stored.getListas().get(0).getNum_asistentes_registrado());
        assertEquals(1, App.preferences.getTotalTickets(1201));
        // 3 is the 1 ticket plus the 2 list guests.
        assertEquals(3, App.preferences.getTotalAccess(1201));
    }

    @Test
    public void noSyncWhileCallsArePending() throws Exception {
        logIn();
        String token = App.preferences.getAccessToken();
        // A pending call in the "calls" store is what holds syncing back. It is written through a
        // new TinyDB, which shares the default preferences that DBHelper reads.
        store(App.dataWebServices.getLists("11", token).execute().body(), 11);
        CallCheck call = new CallCheck();
        call.setCode_ticket("JAZZ-1002");
        call.setTicket_id(11);
        call.setCheckIn(true);
        call.setTicket(true);
        CallCheckList calls = new CallCheckList();
        calls.setCallChecks(new ArrayList<>(Collections.singletonList(call)));
        TinyDB db = new TinyDB(RuntimeEnvironment.getApplication());
        db.putObject("calls", calls);

        App.dataWebServices.checkIn("JAZZ-1001", "11", token).execute();
        Robolectric.buildService(BackgroundService.class).create();
        sendService(11, 0);
        // Real time is given first for the network thread. Then the virtual clock jumps 18 s, two
        // 9 s polls, and real time is given again for any request those polls started.
        long start = System.currentTimeMillis();
        idleUntil(() -> System.currentTimeMillis() > start + 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        idleUntil(() -> System.currentTimeMillis() > start + 2000);
        assertNull(reload);
        // Nothing was merged: no reload was sent and the ticket still has no access.
        assertEquals(0, DBHelper.getAssistantList(11).getEntradas().get(0).getAccesos().size());

        // Emptying the pending calls lets the next poll sync.
        calls.getCallChecks().clear();
        db.putObject("calls", calls);
        pollUntilReload();
        assertEquals(1, DBHelper.getAssistantList(11).getEntradas().get(0).getAccesos().size());
    }

    @Test
    public void newBroadcastDuringASyncLeavesOnePollingLoop() throws Exception {
        logIn();
        store(App.dataWebServices.getLists("11", App.preferences.getAccessToken()).execute().body(), 11);
        String stub = Config.urlServer;
        Socket[] request = new Socket[1];
        // This loopback socket accepts the connection but never answers, which keeps the first
        // sync request in flight.
        try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Config.urlServer = "http://127.0.0.1:" + slow.getLocalPort() + "/";
            // Rebuilt after Config.urlServer changes, as AppTestBase does, so later calls use the
            // new address.
            new DataWebServices();
            Robolectric.buildService(BackgroundService.class).create();
            sendService(11, 0);
            // A 20 ms accept timeout lets idleUntil keep running the looper between attempts
            // instead of blocking.
            slow.setSoTimeout(20);
            // The sync request has reached a server that has not answered yet
            idleUntil(() -> {
                try {
                    request[0] = slow.accept();
                    return true;
                } catch (IOException e) {
                    return false;
                }
            });
            // With the first sync still waiting, the stub address is restored and a second
            // "Service" broadcast is sent while that request is open.
            Config.urlServer = stub;
            new DataWebServices();
            sendService(11, 0);
            long start = System.currentTimeMillis();
            idleUntil(() -> System.currentTimeMillis() > start + 1000);
            // Closing the accepted socket ends the stalled request with an I/O failure.
            request[0].close();
        }
        long before = runs();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        long start = System.currentTimeMillis();
        idleUntil(() -> System.currentTimeMillis() > start + 500);
        // Exactly one poll must be logged over the next 9 s window; a second polling loop would
        // log two.
        assertEquals(1, runs() - before);
    }

    /** Polls run so far, as the service logs them. */
    private static long runs() {
        // Counts the SERVICE log lines that start with the poll message.
        return ShadowLog.getLogsForTag("SERVICE").stream().filter(l -> l.msg.startsWith("run background call")).count();
    }

    /** Stores the server's lists as EventActivity does: indexes set, sync time kept. */
    private static void store(AssistantList ventas, int id) {
        // Sets each index to its list position and starts the index lists empty, like
        // EventActivity's stored copy.
        for (int i = 0; i < ventas.getEntradas().size(); i++) ventas.getEntradas().get(i).setIndex(i);
        for (int i = 0; i < ventas.getListas().size(); i++) ventas.getListas().get(i).setIndex(i);
        ventas.setIndexTickets(new ArrayList<>());
        ventas.setIndexLists(new ArrayList<>());
        new TinyDB(RuntimeEnvironment.getApplication()).putObject("lists" + id, ventas);
        // The query time becomes the sync point, so server changes made later count as new.
        App.preferences.setSyncVentas(ventas.getQuery_time());
    }

    /** The broadcast EventActivity sends once its lists are loaded. */
    private static void sendService(int eventId, int idSession) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("Service").putExtra("idSession", idSession).putExtra("eventId", eventId));
    }

    /** Lets the 9 s poll come round until a sync has sent "reload". */
    private void pollUntilReload() throws InterruptedException {
        idleUntil(() -> {
            // Each pass jumps the virtual clock 9 s, giving one poll a chance per pass. The real
            // time between passes lets its request finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            return reload != null;
        });
    }
}
