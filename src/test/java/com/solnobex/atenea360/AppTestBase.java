package com.solnobex.atenea360;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.solnobex.atenea360.data.cache.Config;
import com.solnobex.atenea360.data.repositories.DataWebServices;
import com.solnobex.atenea360.entities.Event;
import com.solnobex.atenea360.presentation.event.EventActivity;
import com.solnobex.atenea360.presentation.event.ListsActivity;
import com.solnobex.atenea360.presentation.event.ScannerActivity;
import com.solnobex.atenea360.stub.EventServer;
import com.solnobex.atenea360.utils.DBHelper;
import com.solnobex.atenea360.utils.TinyDB;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Date;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in event server on a loopback port, with the app pointed
 * at it, as the start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected EventServer server;

    @Before
    public void startServer() throws Exception {
        // Statics outlive each test's App: DBHelper's store, ButterKnife's click guard when a
        // test ends right after a click, and the broadcast manager with the receivers of earlier
        // tests' services, which would sync and store again on this test's broadcasts.
        Field db = DBHelper.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, new TinyDB(App.getInstance()));
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        server = new EventServer(Paths.get("stubs/server/events.json"));
        Config.urlServer = server.start();
        new DataWebServices();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in with the sample user as LoginActivity does and keeps the token. */
    protected void logIn() throws Exception {
        App.preferences.setAccessToken(App.dataWebServices.login("demo@atenea360.test", "demo1234").execute().body().getToken());
    }

    /** Runs the main looper (Retrofit callbacks, broadcasts, AsyncTask results) until done holds. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** Logs in, stores the event as MainActivity does, lets EventActivity fetch and store its (or
     *  the session's) data, and returns the intent its check-in button starts. */
    protected Intent checkInIntent(int eventId, int session) throws Exception {
        logIn();
        for (Event e : App.dataWebServices.getEvents(App.preferences.getAccessToken(), "0").execute().body()) {
            if (e.getInfo().getId() == eventId) App.tinyDB.putObject("event", e);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class).putExtra("eventId", eventId);
        if (session != 0) open.putExtra("session", session).putExtra("sessionSelected", new Date()).putExtra("hourSelected", "19:30:00");
        EventActivity event = Robolectric.buildActivity(EventActivity.class, open).setup().get();
        int stored = session == 0 ? eventId : session;
        idleUntil(() -> DBHelper.getAssistantList(stored) != null && DBHelper.getConfigComplements(stored) != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        event.findViewById(R.id.checkIn).performClick();
        return shadowOf(event).getNextStartedActivity();
    }

    /** Opens the attendees screen from the scanner's button, as the door staff do. */
    protected ListsActivity openLists(int eventId, int session) throws Exception {
        return openLists(checkInIntent(eventId, session));
    }

    /** The same from the intent checkInIntent returned, once a test has changed what is stored. */
    protected ListsActivity openLists(Intent checkIn) {
        Activity scanner = Robolectric.buildActivity(ScannerActivity.class, checkIn).setup().get();
        scanner.findViewById(R.id.btAsistentes).performClick();
        return Robolectric.buildActivity(ListsActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
    }
}
