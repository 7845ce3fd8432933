/*
 * Robolectric tests of the events home screen. They cover fetching and storing the events listed
 * since a sync time, the main card and the grid, opening an event directly or through a dialog of
 * session dates and hours, the no-connection popup, the bluetooth toggle and log-out. openMain
 * stores the sync time before building MainActivity, and that time decides which events come back
 * and which one takes the main card. Each tap is checked by the intent it starts and by the event
 * DBHelper then holds as selected.
 */
package com.solnobex.atenea360;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solnobex.atenea360.presentation.event.EventActivity;
import com.solnobex.atenea360.presentation.event.ScannerActivity;
import com.solnobex.atenea360.presentation.login.LoginActivity;
import com.solnobex.atenea360.presentation.main.MainActivity;
import com.solnobex.atenea360.utils.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTestBase {

    /** 2026-12-10 and 2027-02-01: the events the server lists are those not ended by then. */
    private static final long DEC_10 = 1796860800L, FEB_1 = 1801440000L;

    private MainActivity openMain(long since) throws Exception {
        logIn();
        App.preferences.setSyncEvents(since);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.findViewById(R.id.mainEventButton).getVisibility() == View.VISIBLE);
        return main;
    }

    /**
     * Measures and lays the list out at a fixed size so its visible rows are bound; a position off
     * that screen has no holder and throws.
     */
    private static View item(RecyclerView rv, int position) {
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Takes the next started intent and fails unless it targets cls.
     */
    private static Intent next(MainActivity main, Class<?> cls) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the hour at index hour of date row day in the sessions dialog just shown. */
    private static void tapHour(int day, int hour) {
        // The hours are a RecyclerView nested in each date row, so both levels go through item
        // before the tap.
        RecyclerView dates = ShadowDialog.getLatestDialog().findViewById(R.id.rvSessions);
        item((RecyclerView) item(dates, day).findViewById(R.id.rvHours), hour).findViewById(R.id.lnHour).performClick();
    }

    @Test
    public void firstRunFetchesStoresAndShowsEvents() throws Exception {
        MainActivity main = openMain(DEC_10);
        // Three stored events: one on the main card and two in the grid.
        assertEquals(3, DBHelper.getEventList().getEvents().size());
        assertEquals("Noche de Jazz en el Puerto", text(main.findViewById(R.id.mainEventName)));
        RecyclerView grid = main.findViewById(R.id.list_events);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Festival de Teatro de Primavera", text(item(grid, 0).findViewById(R.id.eventName)));
        assertEquals("Feria Gastronómica", text(item(grid, 1).findViewById(R.id.eventName)));
    }

    @Test
    public void syncWithStoredEventsKeepsTheMainEvent() throws Exception {
        // Sync time 0 stores a first set of events. The second activity then syncs from DEC_10
        // with those events already stored.
        openMain(0);
        App.preferences.setSyncEvents(DEC_10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored sync time changes once that sync has finished, which is what the wait
        // detects.
        idleUntil(() -> App.preferences.getSyncEvents() != DEC_10);
        // Four events: the main card plus three in the grid. The main card keeps the stored main
        // event, not the one a first run from the same time shows.
        assertEquals(4, DBHelper.getEventList().getEvents().size());
        assertEquals("Mercado de Navidad", text(main.findViewById(R.id.mainEventName)));
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.list_events)).getAdapter().getItemCount());
    }

    @Test
    public void offlineOrServerDownWithNothingStoredShowsNoConnection() throws Exception {
        logIn();
        Context app = RuntimeEnvironment.getApplication();
        String noConnection = app.getString(R.string.no_connection);
        // With the server stopped and nothing stored, the failed fetch ends in the no-connection
        // popup, which appears asynchronously.
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(noConnection, text(ShadowDialog.getLatestDialog().findViewById(R.id.tvPopUpName)));

        // Clearing the recorded dialogs makes sure the next assertion reads the second popup, not
        // the first.
        ShadowDialog.reset();
        // Without a network the popup appears during setup, so no wait is needed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(noConnection, text(ShadowDialog.getLatestDialog().findViewById(R.id.tvPopUpName)));
    }

    @Test
    public void gridOpensEventOrItsSessions() throws Exception {
        MainActivity main = openMain(DEC_10);
        RecyclerView grid = main.findViewById(R.id.list_events);
        // Event 13 has no sessions, so its button starts EventActivity directly and stores 13 as
        // the selected event.
        item(grid, 1).findViewById(R.id.eventButton).performClick();
        assertEquals(13, next(main, EventActivity.class).getIntExtra("eventId", 0));
        assertEquals(13, DBHelper.getEvent().getInfo().getId());

        item(grid, 0).findViewById(R.id.eventButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Festival de Teatro de Primavera", text(dialog.findViewById(R.id.tvPopUpName)));
        RecyclerView dates = dialog.findViewById(R.id.rvSessions);
        // Two dates, with one hour on the first and two on the second. tapHour(1, 1) is the second
        // hour of the second date: session 1203 at 21:00:00.
        assertEquals(2, dates.getAdapter().getItemCount());
        assertEquals("12", text(item(dates, 0).findViewById(R.id.tvDay)));
        assertEquals(1, ((RecyclerView) item(dates, 0).findViewById(R.id.rvHours)).getAdapter().getItemCount());
        assertEquals("13", text(item(dates, 1).findViewById(R.id.tvDay)));
        assertEquals(2, ((RecyclerView) item(dates, 1).findViewById(R.id.rvHours)).getAdapter().getItemCount());
        tapHour(1, 1);
        Intent intent = next(main, EventActivity.class);
        assertEquals(12, intent.getIntExtra("eventId", 0));
        assertEquals(1203, intent.getIntExtra("session", 0));
        assertEquals("21:00:00", intent.getStringExtra("hourSelected"));
        assertEquals(12, DBHelper.getEvent().getInfo().getId());

        // The main card is still event 11 and opens it directly.
        main.findViewById(R.id.mainEventButton).performClick();
        assertEquals(11, next(main, EventActivity.class).getIntExtra("eventId", 0));
        assertEquals(11, DBHelper.getEvent().getInfo().getId());
    }

    @Test
    public void mainCardWithSessionsOpensTheTappedSession() throws Exception {
        // From FEB_1 the main card is event 12, which has sessions, so its button opens the
        // sessions dialog.
        MainActivity main = openMain(FEB_1);
        assertEquals("Festival de Teatro de Primavera", text(main.findViewById(R.id.mainEventName)));
        main.findViewById(R.id.mainEventButton).performClick();
        // The first hour of the first date is session 1201.
        tapHour(0, 0);
        Intent intent = next(main, EventActivity.class);
        assertEquals(12, intent.getIntExtra("eventId", 0));
        assertEquals(1201, intent.getIntExtra("session", 0));
        assertEquals(12, DBHelper.getEvent().getInfo().getId());
    }

    @Test
    public void bluetoothIconTogglesTheSwitch() throws Exception {
        MainActivity main = openMain(DEC_10);
        View bluetooth = main.findViewById(R.id.ivBluetooth);
        bluetooth.performClick();
        assertTrue(App.preferences.getBluetoothStatus());
        idleUntil(() -> true);
        bluetooth.performClick();
        assertFalse(App.preferences.getBluetoothStatus());
    }

    @Test
    public void logOutIsRefusedWhileCallsArePending() throws Exception {
        // One check-in is queued without sync first, so that the log-out attempt runs with a
        // pending call.
        MainActivity main = openMain(DEC_10);
        main.findViewById(R.id.mainEventButton).performClick();
        EventActivity event = Robolectric.buildActivity(EventActivity.class, next(main, EventActivity.class)).setup().get();
        idleUntil(() -> DBHelper.getConfigComplements(11) != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        event.findViewById(R.id.checkIn).performClick();
        Intent scan = shadowOf(event).getNextStartedActivity();
        Robolectric.buildActivity(ScannerActivity.class, scan).setup().get()
                .handleResult(new Result("JAZZ-1001", null, null, BarcodeFormat.QR_CODE));
        // DBHelper holds exactly one pending call for the single scan.
        assertEquals(1, DBHelper.getCallCheckList().getCallChecks().size());

        idleUntil(() -> true);
        // With calls pending, log-out is refused with an alert instead of asking for confirmation.
        main.findViewById(R.id.ivExit).performClick();
        assertEquals("No puedes cerrar sesión con operaciones pendientes de sincronizar",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void logOutAsksThenClearsTokenAndOpensLogin() throws Exception {
        MainActivity main = openMain(DEC_10);
        main.findViewById(R.id.ivExit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Está seguro de querer cerrar sesión?", shadowOf(confirm).getMessage().toString());
        // Confirming clears the token and the stored events, which become null rather than an
        // empty list, then starts LoginActivity and finishes this screen.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        assertNull(App.preferences.getAccessToken());
        assertNull(DBHelper.getEventList().getEvents());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
