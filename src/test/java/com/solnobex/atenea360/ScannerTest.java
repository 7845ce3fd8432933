/*
 * Drives ScannerActivity under Robolectric by passing decoded QR results straight to handleResult.
 * Each test then checks the message in tvError, the tickets and lists DBHelper reads back, the
 * queued CallChecks and the counters in App.preferences. Tests that change configuration or stored
 * lists write the changed object into App.tinyDB before opening the activity. Stored access
 * records are awaited with idleUntil rather than read at once. A list scan opens a dialog, reached
 * through ShadowDialog.getLatestDialog, whose buttons and fee rows the tests click.
 */
package com.solnobex.atenea360;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.AssistantTicket;
import com.solnobex.atenea360.entities.CallCheck;
import com.solnobex.atenea360.entities.ConfigComplements;
import com.solnobex.atenea360.entities.Event;
import com.solnobex.atenea360.entities.StatComplement;
import com.solnobex.atenea360.entities.Tickets;
import com.solnobex.atenea360.presentation.event.DetailTicketActivity;
import com.solnobex.atenea360.presentation.event.ListsActivity;
import com.solnobex.atenea360.presentation.event.ScannerActivity;
import com.solnobex.atenea360.utils.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScannerTest extends AppTestBase {

    @Test
    public void validTicketIsCheckedIn() throws Exception {
        // Event 11 with 0 as the second argument. sessionCheckInCountsForTheSessionOnly passes a
        // session id in that place instead.
        ScannerActivity scanner = open(checkInIntent(11, 0));
        scan(scanner, "JAZZ-1001");
        // tvError carries the accepted ticket's lines (name, document, ticket type) as well as
        // every refusal message.
        assertEquals("Ana Martínez\n12345678Z\nGeneral", text(scanner, R.id.tvError));
        // The access record is stored later, so the test polls until exactly one exists before
        // reading it.
        idleUntil(() -> DBHelper.getAssistantList(11).getEntradas().get(0).getAccesos().size() == 1);
        // salida 0 is what a ticket check-in records; the value differs from the one list accesses
        // carry.
        assertEquals(0, DBHelper.getAssistantList(11).getEntradas().get(0).getAccesos().get(0).getSalida());
        // One accepted scan queues one CallCheck, marked as a ticket check-in and carrying the
        // scanned code.
        CallCheck call = DBHelper.getPendingList(11).getCallChecks().get(0);
        assertEquals("JAZZ-1001", call.getCode_ticket());
        assertTrue(call.isTicket() && call.isCheckIn());
        // The global call list holds the same single call, so nothing else was queued by opening
        // the activity.
        assertEquals(1, DBHelper.getCallCheckList().getCallChecks().size());
        assertEquals(1, App.preferences.getTotalTickets(11));
        assertEquals(6, App.preferences.getTotalAccess(11));

        // Tapping the result opens the ticket's detail with the scanned AssistantTicket passed as
        // the parcelable "ticket".
        scanner.findViewById(R.id.scanResult).performClick();
        Intent detail = shadowOf(scanner).getNextStartedActivity();
        assertEquals(DetailTicketActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("JAZZ-1001", detail.<AssistantTicket>getParcelableExtra("ticket").getCodigo());
        scanner.findViewById(R.id.btAsistentes).performClick();
        Intent lists = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ListsActivity.class.getName(), lists.getComponent().getClassName());
        // The event id reaches ListsActivity as the string "11", not as an int extra.
        assertEquals("11", lists.getStringExtra("id"));

        ImageView flash = scanner.findViewById(R.id.ivFlashlight);
        flash.performClick();
        // getCreatedFromResId tells which drawable the flashlight icon was set from; each click
        // switches between on and off.
        assertEquals(R.drawable.ic_flash_on_white, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.ic_flash_off_white, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sessionCheckInCountsForTheSessionOnly() throws Exception {
        ScannerActivity scanner = open(checkInIntent(12, 1201));
        // Both counters are read before the scan so the checks stay relative to whatever was
        // stored at start.
        int tickets = App.preferences.getTotalTickets(1201), eventTickets = App.preferences.getTotalTickets(12);
        scan(scanner, "TEA-3001");
        assertTrue(text(scanner, R.id.tvError).endsWith("Butaca"));
        assertEquals(tickets + 1, App.preferences.getTotalTickets(1201));
        // Only the session's counter moves: the event-wide counter for 12 keeps its earlier value.
        assertEquals(eventTickets, App.preferences.getTotalTickets(12));
    }

    @Test
    public void refusesUnknownCancelledFullAndInside() throws Exception {
        ScannerActivity scanner = open(checkInIntent(11, 0));
        // Each refusal is checked in turn, and the same activity keeps scanning after every
        // refused code.
        scan(scanner, "NOPE-1");
        assertEquals("No existe una entrada con código: NOPE-1", text(scanner, R.id.tvError));
        scan(scanner, "JAZZ-1004");
        assertEquals("Esta entrada está anulada", text(scanner, R.id.tvError));
        scan(scanner, "LIST-2004");
        assertEquals("Esta lista está anulada", text(scanner, R.id.tvError));
        scan(scanner, "LIST-2002");
        assertEquals("¡Esta lista está completa!", text(scanner, R.id.tvError));
        scan(scanner, "JAZZ-1002");
        // The second scan of JAZZ-1002 is refused with the time of the first one, formatted as
        // HH:mm and dd/MM/yyyy.
        scan(scanner, "JAZZ-1002");
        assertTrue(text(scanner, R.id.tvError).matches("Esta entrada ya había accedido a las \\d\\d:\\d\\d del \\d\\d/\\d\\d/\\d{4}"));
        // Of all these scans only the first JAZZ-1002 is accepted, so exactly one call is queued
        // and the ticket total is 1.
        assertEquals(1, DBHelper.getPendingList(11).getCallChecks().size());
        assertEquals(1, App.preferences.getTotalTickets(11));
    }

    @Test
    public void refusesWhatTheConfigurationDoesNotAllow() throws Exception {
        Intent intent = checkInIntent(11, 0);
        Event config = DBHelper.getEventConfig(11);
        // Enables every ticket type except id 302. Under that configuration JAZZ-1003 must be
        // refused and JAZZ-1005 accepted.
        for (Tickets t : config.getEntradas()) t.setEnabled(t.getId() != 302);
        // Written before open so the activity built next reads the changed configuration.
        App.tinyDB.putObject("configTickets11", config);
        ScannerActivity scanner = open(intent);
        scan(scanner, "JAZZ-1003");
        assertEquals("Esta entrada no cumple con la configuración actual", text(scanner, R.id.tvError));
        scan(scanner, "JAZZ-1005");
        assertTrue(text(scanner, R.id.tvError).endsWith("General"));

        ConfigComplements complements = DBHelper.getConfigComplements(11);
        // Enables only the complement whose text is "Parking". JAZZ-1002 must then be refused and
        // JAZZ-1001 accepted.
        for (StatComplement c : complements.getComplementList()) c.setEnabled(c.getTexto().equals("Parking"));
        App.tinyDB.putObject("configComplements11", complements);
        // A second activity is opened to pick up the complement change. The ticket configuration
        // stored above stays in place.
        scanner = open(intent);
        scan(scanner, "JAZZ-1002");
        assertEquals("Esta entrada no cumple con la configuración actual", text(scanner, R.id.tvError));
        scan(scanner, "JAZZ-1001");
        assertTrue(text(scanner, R.id.tvError).startsWith("Ana Martínez"));
        // The pending list outlives the first activity. It ends with the two accepted scans,
        // JAZZ-1005 and JAZZ-1001, and no refused one.
        assertEquals(2, DBHelper.getPendingList(11).getCallChecks().size());
    }

    @Test
    public void refusesATypeWhoseIdIsPartOfAnEnabledId() throws Exception {
        Intent intent = checkInIntent(13, 0);
        Event config = DBHelper.getEventConfig(13);
        // Disables only type 32 in event 13. As the test's name states, the enabled check must
        // compare whole ids, so 32 occurring inside another enabled id does not let FERIA-5003
        // through.
        for (Tickets t : config.getEntradas()) t.setEnabled(t.getId() != 32);
        App.tinyDB.putObject("configTickets13", config);
        ScannerActivity scanner = open(intent);
        scan(scanner, "FERIA-5003");
        assertEquals("Esta entrada no cumple con la configuración actual", text(scanner, R.id.tvError));
    }

    @Test
    public void ticketPassesWithNoStoredComplementConfiguration() throws Exception {
        Intent intent = checkInIntent(11, 0);
        // An empty stored complement configuration must not block a ticket that passes otherwise.
        App.tinyDB.putString("configComplements11", "");
        ScannerActivity scanner = open(intent);
        scan(scanner, "JAZZ-1001");
        assertEquals("Ana Martínez\n12345678Z\nGeneral", text(scanner, R.id.tvError));
    }

    @Test
    public void listWithNoAccessesIsCheckedIn() throws Exception {
        Intent intent = checkInIntent(11, 0);
        AssistantList stored = DBHelper.getAssistantList(11);
        // A list whose accesos is null must still be checked in, ending with one registered
        // person.
        stored.getListas().get(0).setAccesos(null);
        App.tinyDB.putObject("lists11", stored);
        scan(open(intent), "LIST-2001");
        ShadowDialog.getLatestDialog().findViewById(R.id.btAddList).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btConfirm).performClick();
        idleUntil(() -> DBHelper.getAssistantList(11).getListas().get(0).getNum_asistentes_registrado() == 1);
    }

    @Test
    public void strictListCounterIsCappedAtItsFreePlaces() throws Exception {
        ScannerActivity scanner = open(checkInIntent(11, 0));
        scan(scanner, "LIST-2001");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The fee list stays hidden for a list that has no fees; the plain counter is used
        // instead.
        assertEquals(View.GONE, dialog.findViewById(R.id.rvTarifas).getVisibility());
        // Five adds on a strict list stop at 4, the places it has free. One remove then leaves 3
        // to confirm.
        for (int i = 0; i < 5; i++) dialog.findViewById(R.id.btAddList).performClick();
        assertEquals("4", ((TextView) dialog.findViewById(R.id.tvListQuantity)).getText().toString());
        dialog.findViewById(R.id.btRemoveList).performClick();
        dialog.findViewById(R.id.btConfirm).performClick();
        // For lists tvError shows the list name, the holder and the scanned code.
        assertEquals("Lista Invitados\nPedro Alonso\nLIST-2001", text(scanner, R.id.tvError));
        CallCheck call = DBHelper.getPendingList(11).getCallChecks().get(0);
        assertEquals("LIST-2001", call.getCode_assistant());
        assertEquals(3, call.getNumList());
        // A list call without fees carries the confirmed headcount in numList and no fee.
        assertTrue(!call.isTicket() && !call.isHaveTarifa());
        idleUntil(() -> DBHelper.getAssistantList(11).getListas().get(0).getNum_asistentes_registrado() == 3);
    }

    @Test
    public void listWithFeesQueuesOneCallPerFee() throws Exception {
        ScannerActivity scanner = open(checkInIntent(11, 0));
        scan(scanner, "LIST-2003");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // fees lays the dialog out first; RecyclerView creates its rows only during layout, so
        // getChildAt would otherwise give null.
        RecyclerView fees = fees(dialog);
        fees.getChildAt(0).findViewById(R.id.btAdd).performClick();
        fees.getChildAt(0).findViewById(R.id.btAdd).performClick();
        fees.getChildAt(1).findViewById(R.id.btAdd).performClick();
        // Two of fee 0 and one of fee 1 give 35€. With fee 0 at 10€ (see the strict test) fee 1 is
        // 15€: 2×10 + 15 = 35.
        assertEquals("35€", ((TextView) dialog.findViewById(R.id.tvTotalPrice)).getText().toString());
        // Counters are read before confirming; both grow by the 3 people, not by the 2 queued
        // calls.
        int lists = App.preferences.getTotalLists(11), people = App.preferences.getTotalAccess(11);
        dialog.findViewById(R.id.btConfirm).performClick();
        assertEquals(lists + 3, App.preferences.getTotalLists(11));
        assertEquals(people + 3, App.preferences.getTotalAccess(11));
        assertEquals("Lista Promotores\nSergio Vidal\nLIST-2003", text(scanner, R.id.tvError));
        List<CallCheck> calls = DBHelper.getPendingList(11).getCallChecks();
        // One call per fee used, each with its own fee id and quantity: 501×2 and 502×1.
        assertEquals(2, calls.size());
        assertEquals(501, calls.get(0).getTarifaId());
        assertEquals(2, calls.get(0).getTarifaCantidad());
        assertEquals(502, calls.get(1).getTarifaId());
        assertEquals(1, calls.get(1).getTarifaCantidad());
        assertTrue(calls.get(1).isHaveTarifa() && "LIST-2003".equals(calls.get(1).getCode_assistant()));
        assertEquals(2, DBHelper.getCallCheckList().getCallChecks().size());
        // The list goes from 2 registered to 5 after the 3 confirmed people.
        idleUntil(() -> DBHelper.getAssistantList(11).getListas().get(2).getNum_asistentes_registrado() == 5);
    }

    @Test
    public void listCheckInRecordsItsAccessOnce() throws Exception {
        ScannerActivity scanner = open(checkInIntent(11, 0));
        scan(scanner, "LIST-2001");
        ShadowDialog.getLatestDialog().findViewById(R.id.btAddList).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btConfirm).performClick();
        scan(scanner, "LIST-2003");
        RecyclerView fees = fees(ShadowDialog.getLatestDialog());
        fees.getChildAt(0).findViewById(R.id.btAdd).performClick();
        fees.getChildAt(1).findViewById(R.id.btAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btConfirm).performClick();
        idleUntil(() -> DBHelper.getAssistantList(11).getListas().get(2).getNum_asistentes_registrado() == 4);
        // Each list check-in adds exactly one access record, even when, as for LIST-2003, two fee
        // calls were queued.
        assertEquals(1, DBHelper.getAssistantList(11).getListas().get(0).getAccesos().size());
        assertEquals(1, DBHelper.getAssistantList(11).getListas().get(2).getAccesos().size());
    }

    @Test
    public void strictListWithFeesIsCappedAcrossAllFees() throws Exception {
        Intent intent = checkInIntent(11, 0);
        AssistantList stored = DBHelper.getAssistantList(11);
        stored.getListas().get(2).setEstricta(1);
        // With 3 expected and 2 already registered (see the tests above), one place is free.
        stored.getListas().get(2).setNum_asistentes_previsto(3);
        App.tinyDB.putObject("lists11", stored);
        ScannerActivity scanner = open(intent);
        scan(scanner, "LIST-2003");
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView fees = fees(dialog);
        fees.getChildAt(0).findViewById(R.id.btAdd).performClick();
        fees.getChildAt(1).findViewById(R.id.btAdd).performClick();
        // The single free place takes one fee-0 ticket at 10€, so the add on fee 1 is refused.
        assertEquals("10€", ((TextView) dialog.findViewById(R.id.tvTotalPrice)).getText().toString());
        fees.getChildAt(0).findViewById(R.id.btRemove).performClick();
        // The second remove on fee 0 stops at zero. The place it frees then takes one fee-1
        // ticket, giving 15€.
        fees.getChildAt(0).findViewById(R.id.btRemove).performClick();
        fees.getChildAt(1).findViewById(R.id.btAdd).performClick();
        assertEquals("15€", ((TextView) dialog.findViewById(R.id.tvTotalPrice)).getText().toString());
    }

    static RecyclerView fees(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        // 480 px wide exactly and at most 800 px tall. The dialog takes the height its content
        // needs.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        return dialog.findViewById(R.id.rvTarifas);
    }

    private static ScannerActivity open(Intent intent) {
        // Checks that checkInIntent targets ScannerActivity before the activity is built from it.
        assertEquals(ScannerActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume so its views exist and
        // respond to clicks.
        return Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
    }

    private static void scan(ScannerActivity scanner, String code) {
        // Simulates the camera decoder: the code as a QR result with no raw bytes and no result
        // points.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    private static String text(ScannerActivity scanner, int id) {
        return ((TextView) scanner.findViewById(id)).getText().toString();
    }
}
