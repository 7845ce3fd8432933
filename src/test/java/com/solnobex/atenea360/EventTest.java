/*
 * Robolectric tests of the event dashboard, each reaching it as a user does: MainActivity lists
 * the events, then a tap on the main card or on an hour in the sessions dialog starts an intent,
 * and EventActivity is built from that intent. Assertions read the dashboard's sales and age and
 * gender figures, the BackgroundService it starts, the broadcasts on the "Service" action and the
 * intents its buttons start. The offline and error tests first let the dashboard store its data
 * while the server answers. They then reopen it with no network, a rejected token or cancelled
 * calls and expect the same figures. A receiver registered before every test fills the broadcast
 * list, so counts in a test include only what that test caused.
 */
package com.solnobex.atenea360;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solnobex.atenea360.data.repositories.DataWebServices;
import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.Stats;
import com.solnobex.atenea360.presentation.event.BluetoothScannerActivity;
import com.solnobex.atenea360.presentation.event.ConfigActivity;
import com.solnobex.atenea360.presentation.event.EventActivity;
import com.solnobex.atenea360.presentation.event.ScannerActivity;
import com.solnobex.atenea360.presentation.main.MainActivity;
import com.solnobex.atenea360.service.BackgroundService;
import com.solnobex.atenea360.utils.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventTest extends AppTestBase {

    /** 2026-12-10: the server lists events 11, 12 and 13, event 11 on the main card. */
    private static final long DEC_10 = 1796860800L;

    /**
     * Application context from Robolectric, set in listenService and used for the broadcast
     * manager, the connectivity service and string resources.
     */
    private Context app;
    /**
     * Every intent sent on the "Service" action during one test, in arrival order. JUnit 4 makes a
     * new instance for each test method, so the list starts empty each time.
     */
    private final List<Intent> serviceBroadcasts = new ArrayList<>();

    /**
     * Runs before each test so that broadcasts sent while EventActivity is being set up are
     * already caught. A receiver registered after setup would miss the broadcast the dashboard
     * sends on opening.
     */
    @Before
    public void listenService() {
        app = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager delivers only inside this process, and the receiver only records
        // the intent, so the assertions see exactly what the screen sent.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                serviceBroadcasts.add(intent);
            }
        }, new IntentFilter("Service"));
    }

    /** Logs in, lets MainActivity list the events and returns it. */
    private MainActivity main() throws Exception {
        // MainActivity sends a user without a token to LoginActivity (see LoginTest), so logging
        // in has to come first.
        logIn();
        // The sync time must be stored before MainActivity is built, because its first fetch of
        // events reads it.
        App.preferences.setSyncEvents(DEC_10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The event download is asynchronous; waiting for the main card's button to become visible
        // keeps the taps that follow from running against an empty screen.
        idleUntil(() -> main.findViewById(R.id.mainEventButton).getVisibility() == View.VISIBLE);
        return main;
    }

    /** The intent MainActivity starts for event 11 (main card). */
    private Intent jazzIntent() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.mainEventButton).performClick();
        // getNextStartedActivity only records the intent. EventActivity is not launched, so
        // callers build it themselves from this intent.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The intent the sessions dialog starts for the first hour of event 12 (session 1201). */
    private Intent teaIntent() throws Exception {
        MainActivity main = main();
        // Grid position 0 is event 12, which has sessions, so the tap opens a dialog of dates
        // instead of starting an activity.
        item(main.findViewById(R.id.list_events), 0).findViewById(R.id.eventButton).performClick();
        RecyclerView dates = ShadowDialog.getLatestDialog().findViewById(R.id.rvSessions);
        // First date row, then the first hour inside it. The hours are a nested RecyclerView,
        // which also needs item's layout pass before its row holders exist.
        item((RecyclerView) item(dates, 0).findViewById(R.id.rvHours), 0).findViewById(R.id.lnHour).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Whether a "Descargando datos..." dialog is still up. */
    private static boolean downloading() {
        // Checks every dialog shown so far, not just the latest, because other dialogs may open
        // after the progress dialog. Tests wait until this is false to know the downloads have
        // settled.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** The call as given, or with fail cancelled, so that it fails as when the network drops. */
    private static <T> Call<T> broken(Call<T> call, boolean fail) {
        // Retrofit reports a cancelled call to its callback as a failure, not as a response, so
        // the screen meets the same path as a dropped connection.
        if (fail) call.cancel();
        return call;
    }

    /**
     * Runs the whole create, start and resume lifecycle, then waits until the config complements
     * for id are stored. id is the event id for a plain event and the session id for a session
     * (1201 from teaIntent), because storage is keyed that way.
     */
    private EventActivity open(Intent intent, int id) throws Exception {
        EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        idleUntil(() -> DBHelper.getConfigComplements(id) != null);
        return event;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric does not lay views out by itself, so the list is measured and laid out at a
     * fixed 1080 by 1920 size to bind its visible rows. A position outside that first screen has
     * no holder, and the call then throws a NullPointerException.
     */
    private static View item(RecyclerView rv, int position) {
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void dashboardShowsServerSalesAndStatsAndStartsSync() throws Exception {
        // The jazz intent comes from the main card with no session, so the dashboard loads event
        // 11 as a whole.
        EventActivity event = open(jazzIntent(), 11);
        assertEquals("Noche de Jazz en el Puerto", text(event, R.id.tvTitleEvent));
        assertEquals("5", text(event, R.id.tvTicketsTotal));
        assertEquals("3", text(event, R.id.tvListsTotal));
        assertEquals("0", text(event, R.id.tvTicketsLeft));
        assertEquals("5", text(event, R.id.tvListsLeft));
        assertEquals("5", text(event, R.id.tvPeople));
        // The age brackets add up to 100: 0 + 0 + 25 + 25 + 50.
        assertEquals("0 - 17 0%", text(event, R.id.tv17));
        assertEquals("18 - 25 0%", text(event, R.id.tv18));
        assertEquals("26 - 35 25%", text(event, R.id.tv25));
        assertEquals("36 - 45 25%", text(event, R.id.tv35));
        assertEquals("46+ 50%", text(event, R.id.tv45));
        // Women 75 plus men 25 also make 100.
        assertEquals("Mujeres 75%", text(event, R.id.tvWomen));
        assertEquals("Hombres 25%", text(event, R.id.tvMen));
        // The service is checked on the application's shadow, since the dashboard starts it
        // through the app context.
        assertTrue(shadowOf(App.getInstance()).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(BackgroundService.class.getName())));
        // Exactly one broadcast, so opening the dashboard sends the sync request once.
        assertEquals(1, serviceBroadcasts.size());
        assertEquals(11, serviceBroadcasts.get(0).getIntExtra("eventId", 0));
        // The default here is -1, so reading 0 means the screen really sends idSession 0 for an
        // event opened without a session.
        assertEquals(0, serviceBroadcasts.get(0).getIntExtra("idSession", -1));

        // The config screen gets the event id and the ticket total, 5, the same number the
        // dashboard shows in tvTicketsTotal.
        event.findViewById(R.id.ivConfig).performClick();
        Intent config = shadowOf(event).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), config.getComponent().getClassName());
        assertEquals(11, config.getIntExtra("eventId", 0));
        assertEquals(5, config.getIntExtra("totalTickets", 0));
    }

    @Test
    public void sessionDashboardUsesTheSessionSales() throws Exception {
        // The session figures differ from the whole event's 5 and 3, so the session's own sales
        // are being used.
        EventActivity event = open(teaIntent(), 1201);
        assertEquals("2", text(event, R.id.tvTicketsTotal));
        assertEquals("1", text(event, R.id.tvListsTotal));
        // Only the year and the hour are compared, which leaves the day and month wording
        // unchecked.
        assertTrue(text(event, R.id.tvEventDate).endsWith(" de 2027 - 19:30"));
        assertEquals(12, serviceBroadcasts.get(0).getIntExtra("eventId", 0));
        assertEquals(1201, serviceBroadcasts.get(0).getIntExtra("idSession", 0));
    }

    @Test
    public void checkInOpensTheReaderChosenAndQueuedCallsShowTheBanner() throws Exception {
        EventActivity event = open(jazzIntent(), 11);
        // Camera permission is granted before the tap, so the click can start the camera scanner.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        event.findViewById(R.id.checkIn).performClick();
        Intent scan = shadowOf(event).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        // The event id travels as a String extra, not an int.
        assertEquals("11", scan.getStringExtra("id"));
        assertEquals("Noche de Jazz en el Puerto", scan.getStringExtra("name"));

        // handleResult is fed a decoded QR result directly, which skips the camera. The check-in
        // is queued for sync.
        Robolectric.buildActivity(ScannerActivity.class, scan).setup().get()
                .handleResult(new Result("JAZZ-1001", null, null, BarcodeFormat.QR_CODE));
        // The sync banner appears once a call is queued. The text counts one pending call after
        // one scan.
        idleUntil(() -> event.findViewById(R.id.linearSync).getVisibility() == View.VISIBLE);
        assertEquals("1 pendiente de sincronizar", text(event, R.id.tvSync));

        // With the bluetooth preference on, the same check-in button starts the bluetooth reader
        // instead of the camera scanner.
        App.preferences.setBluetoothStatus(true);
        event.findViewById(R.id.checkIn).performClick();
        Intent reader = shadowOf(event).getNextStartedActivity();
        assertEquals(BluetoothScannerActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("11", reader.getStringExtra("id"));
    }

    @Test
    public void offlineUsesStoredDataOrSaysThereIsNone() throws Exception {
        // The intent is taken while online, because main() needs the server's event listing.
        Intent intent = jazzIntent();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the online run below.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Nothing is stored for event 11 yet, so the screen can only show the no-connection popup.
        // Its OK button finishes the activity.
        EventActivity empty = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_connection), ((TextView) dialog.findViewById(R.id.tvPopUpName)).getText().toString());
        dialog.findViewById(R.id.tvOk).performClick();
        assertTrue(empty.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // This online run stores the dashboard data that the offline run relies on.
        ActivityController<EventActivity> online = Robolectric.buildActivity(EventActivity.class, intent).setup();
        idleUntil(() -> DBHelper.getConfigComplements(11) != null);
        // The online instance is taken through the rest of its lifecycle before the network is
        // removed again.
        online.pause().stop().destroy();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The offline instance shows the same stored figures the online dashboard showed.
        EventActivity offline = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        assertEquals("Noche de Jazz en el Puerto", text(offline, R.id.tvTitleEvent));
        assertEquals("5", text(offline, R.id.tvTicketsTotal));
        assertEquals("3", text(offline, R.id.tvListsTotal));
        assertEquals("5", text(offline, R.id.tvPeople));
        assertEquals("46+ 50%", text(offline, R.id.tv45));
        assertEquals("Mujeres 75%", text(offline, R.id.tvWomen));
    }

    @Test
    public void detailErrorStatusShowsStoredData() throws Exception {
        Intent intent = jazzIntent();
        // This first open stores the detail data while the real token still works.
        open(intent, 11);
        // A token the server rejects makes the detail request answer with an error status, so the
        // screen has to fall back to what it stored.
        App.preferences.setAccessToken("expired");
        EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        idleUntil(() -> !downloading());
        assertEquals("Noche de Jazz en el Puerto", text(event, R.id.tvTitleEvent));
        assertEquals("5", text(event, R.id.tvPeople));
        assertEquals("Mujeres 75%", text(event, R.id.tvWomen));
    }

    @Test
    public void salesErrorStatusOrFailureShowsStoredData() throws Exception {
        // 0 stands for the main card's event 11 and 1201 for the first session of event 12, so
        // both the event and the session request paths are covered.
        for (int session : new int[]{0, 1201}) {
            // Plain web services again, which undoes the failing override from the previous round
            // so this open stores real data.
            App.dataWebServices = new DataWebServices();
            Intent intent = session == 0 ? jazzIntent() : teaIntent();
            // The ticket total from the working run is the value the failing runs must still show.
            String total = text(open(intent, session == 0 ? 11 : session), R.id.tvTicketsTotal);
            // false makes the server answer an error status for the bad token; true cancels the
            // call so it fails as if the network had dropped.
            for (boolean fail : new boolean[]{false, true}) {
                // The sales request answers 401, or fails as when the network drops.
                App.dataWebServices = new DataWebServices() {
                    @Override
                    public Call<AssistantList> getLists(String id, String token) {
                        // The token is swapped whatever the screen passes, so every sales request
                        // for this round is rejected.
                        return broken(super.getLists(id, "expired"), fail);
                    }

                    @Override
                    public Call<AssistantList> getSessionLists(String id, String idSession, String token) {
                        return broken(super.getSessionLists(id, idSession, "expired"), fail);
                    }
                };
                // Another event was opened since, so the sales are downloaded again.
                App.preferences.setLastEventSelected(0);
                EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
                idleUntil(() -> !downloading());
                // The failed or rejected sales request leaves the stored total on screen.
                assertEquals(total, text(event, R.id.tvTicketsTotal));
            }
        }
    }

    @Test
    public void statsErrorStatusShowsStoredStats() throws Exception {
        // The same two cases as the sales test, but here only the error-status answer is tried.
        for (int session : new int[]{0, 1201}) {
            App.dataWebServices = new DataWebServices();
            Intent intent = session == 0 ? jazzIntent() : teaIntent();
            String women = text(open(intent, session == 0 ? 11 : session), R.id.tvWomen);
            // Only the stats requests get the rejected token; the detail and sales requests still
            // succeed.
            App.dataWebServices = new DataWebServices() {
                @Override
                public Call<Stats> getStats(String id, String token) {
                    return super.getStats(id, "expired");
                }

                @Override
                public Call<Stats> getSessionStats(String id, String idSession, String token) {
                    return super.getSessionStats(id, idSession, "expired");
                }
            };
            EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
            idleUntil(() -> !downloading());
            // The women's percentage stored by the working run is still shown after the stats
            // request is rejected.
            assertEquals(women, text(event, R.id.tvWomen));
        }
    }
}
