/*
 * Tests DetailTicketActivity opened from ListsActivity rows, using openLists and the row helpers
 * from ListsTest. It covers the ticket data shown and check-in then check-out on a ticket. It also
 * covers list check-in dialogs with a capped counter or per-fee rates, and the rows where the
 * check button is hidden. Each confirmed check appends a CallCheck to the global queue, which
 * queued reads. The stored assistant list is updated in the background, so tests wait on it with
 * idleUntil.
 */
package com.solnobex.atenea360;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.AssistantTicket;
import com.solnobex.atenea360.entities.AssistantTicketList;
import com.solnobex.atenea360.entities.CallCheck;
import com.solnobex.atenea360.entities.Event;
import com.solnobex.atenea360.entities.Tickets;
import com.solnobex.atenea360.presentation.event.DetailTicketActivity;
import com.solnobex.atenea360.presentation.event.ListsActivity;
import com.solnobex.atenea360.utils.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.solnobex.atenea360.ListsTest.openRow;
import static com.solnobex.atenea360.ListsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTestBase {

    private static String text(Window window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /** A complement or answer row as "name: value;". */
    private static String pair(View row) {
        // Joins a row's name and value cells, so whole rows can be compared as one string.
        return ListsTest.text(row, R.id.tvText) + ": " + ListsTest.text(row, R.id.tvPrice) + ";";
    }

    private static List<CallCheck> queued() {
        // Reads the global "calls" queue that every check appends to.
        return DBHelper.getCallCheckList().getCallChecks();
    }

    @Test
    public void ticketShowsDataAndChecksInThenOut() throws Exception {
        DetailTicketActivity detail = openRow(openLists(11, 0), R.id.rvTickets, 0);
        Window screen = detail.getWindow();
        assertEquals("Ana Martínez", text(screen, R.id.tvName));
        assertEquals("General", text(screen, R.id.tvTicketType));
        assertEquals("JAZZ-1001", text(screen, R.id.tvCode));
        // The price is shown with one decimal and a euro sign.
        assertEquals("25.0€", text(screen, R.id.tvPrice));
        assertEquals("12345678Z", text(screen, R.id.tvDNI));
        assertEquals("600111222", text(screen, R.id.tvPhone));
        RecyclerView complements = detail.findViewById(R.id.rvComplements);
        assertEquals(2, complements.getAdapter().getItemCount());
        // The order of the complement rows is not fixed, so both rows are joined and each pair is
        // checked with contains.
        String shown = pair(row(complements, 0)) + pair(row(complements, 1));
        assertTrue(shown, shown.contains("Parking: Sí (5€);") && shown.contains("Menú: Vegetariano (12€);"));
        assertEquals("¿Cómo nos conociste?: Redes sociales;", pair(row(detail.findViewById(R.id.rvAssistant), 0)));
        assertEquals("Registrar entrada", text(screen, R.id.tvCheck));

        // The first tap checks in. The label flips, one ticket check-in call is queued, and the
        // result intent returns the ticket with an entry access (salida 0).
        detail.findViewById(R.id.btCheck).performClick();
        assertEquals("Registrar salida", text(screen, R.id.tvCheck));
        CallCheck call = queued().get(0);
        assertEquals("JAZZ-1001", call.getCode_ticket());
        assertTrue(call.isTicket() && call.isCheckIn());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        AssistantTicket returned = shadowOf(detail).getResultIntent().getParcelableExtra("ticket");
        assertEquals(0, returned.getAccesos().get(0).getSalida());
        // The stored list is updated in the background, so the test waits for the first access
        // before tapping again.
        idleUntil(() -> DBHelper.getAssistantList(11).getEntradas().get(0).getAccesos().size() == 1);

        // The second tap checks out. It queues a second call with checkIn false, and after it the
        // stored access at index 0 has salida 1.
        detail.findViewById(R.id.btCheck).performClick();
        assertEquals("Registrar entrada", text(screen, R.id.tvCheck));
        assertEquals(2, queued().size());
        assertFalse(queued().get(1).isCheckIn());
        idleUntil(() -> DBHelper.getAssistantList(11).getEntradas().get(0).getAccesos().size() == 2);
        assertEquals(1, DBHelper.getAssistantList(11).getEntradas().get(0).getAccesos().get(0).getSalida());
    }

    @Test
    public void ticketOpensWithNoStoredComplementConfiguration() throws Exception {
        ListsActivity lists = openLists(11, 0);
        // The complement configuration is cleared before the detail opens, and the screen must
        // still open in the check-in state.
        App.tinyDB.putString("configComplements11", "");
        DetailTicketActivity detail = openRow(lists, R.id.rvTickets, 0);
        assertEquals("Registrar entrada", text(detail.getWindow(), R.id.tvCheck));
    }

    @Test
    public void listCheckInCounterCappedOnStrictListAndWithFees() throws Exception {
        ListsActivity lists = openLists(11, 0);
        // btList switches the screen from tickets to assistant lists.
        lists.findViewById(R.id.btList).performClick();
        DetailTicketActivity strict = openRow(lists, R.id.rvLists, 0);
        assertEquals("Si", text(strict.getWindow(), R.id.tvStrict));
        strict.findViewById(R.id.btCheck).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Five add taps stop at 4 on this strict list, so the call carries numList 4 with no fee.
        for (int i = 0; i < 5; i++) dialog.findViewById(R.id.btAddList).performClick();
        assertEquals("4", text(dialog.getWindow(), R.id.tvListQuantity));
        dialog.findViewById(R.id.btConfirm).performClick();
        CallCheck call = queued().get(0);
        assertEquals("LIST-2001", call.getCode_assistant());
        assertEquals(4, call.getNumList());
        assertTrue(call.isCheckIn() && !call.isTicket() && !call.isHaveTarifa());
        // The registered count on the screen and in the returned list both become 4.
        assertEquals("4", text(strict.getWindow(), R.id.tvAssistants));
        AssistantTicketList returned = shadowOf(strict).getResultIntent().getParcelableExtra("list");
        assertEquals(4, returned.getNum_asistentes_registrado());

        DetailTicketActivity fees = openRow(lists, R.id.rvLists, 2);
        fees.findViewById(R.id.btCheck).performClick();
        dialog = ShadowDialog.getLatestDialog();
        RecyclerView rates = dialog.findViewById(R.id.rvTarifas);
        // Two of the first rate and one of the second total 35€. Confirming queues one call per
        // rate: fee 501 with quantity 2 and fee 502 with quantity 1.
        row(rates, 0).findViewById(R.id.btAdd).performClick();
        row(rates, 0).findViewById(R.id.btAdd).performClick();
        row(rates, 1).findViewById(R.id.btAdd).performClick();
        assertEquals("35€", text(dialog.getWindow(), R.id.tvTotalPrice));
        dialog.findViewById(R.id.btConfirm).performClick();
        assertEquals(3, queued().size());
        assertEquals(501, queued().get(1).getTarifaId());
        assertEquals(2, queued().get(1).getTarifaCantidad());
        assertEquals(502, queued().get(2).getTarifaId());
        assertEquals(1, queued().get(2).getTarifaCantidad());
        assertTrue(queued().get(2).isHaveTarifa());
        // The three people added through the rates bring the list's shown total to 5.
        assertEquals("5", text(fees.getWindow(), R.id.tvAssistants));
    }

    @Test
    public void listOfNoEventListGetsThePlainCounter() throws Exception {
        ListsActivity lists = openLists(11, 0);
        Event event = DBHelper.getEvent();
        // With the event's first list removed, the first row has no matching event list. Its
        // dialog shows the plain counter and hides the rate list.
        event.getListas().remove(0);
        App.tinyDB.putObject("event", event);
        lists.findViewById(R.id.btList).performClick();
        openRow(lists, R.id.rvLists, 0).findViewById(R.id.btCheck).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lnLists).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.rvTarifas).getVisibility());
    }

    @Test
    public void listWithNoAccessesOpensAndChecksIn() throws Exception {
        Intent intent = checkInIntent(11, 0);
        // The accesses of the first stored list are set to null before ListsActivity opens. The
        // status section is hidden, and a check-in still records one access.
        AssistantList stored = DBHelper.getAssistantList(11);
        stored.getListas().get(0).setAccesos(null);
        App.tinyDB.putObject("lists11", stored);
        ListsActivity lists = openLists(intent);
        lists.findViewById(R.id.btList).performClick();
        DetailTicketActivity detail = openRow(lists, R.id.rvLists, 0);
        assertEquals(View.GONE, detail.findViewById(R.id.linearStatus).getVisibility());
        detail.findViewById(R.id.btCheck).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btAddList).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btConfirm).performClick();
        idleUntil(() -> DBHelper.getAssistantList(11).getListas().get(0).getNum_asistentes_registrado() == 1);
        assertEquals(1, DBHelper.getAssistantList(11).getListas().get(0).getAccesos().size());
    }

    @Test
    public void ticketTheConfigurationRefusesOrCancelledHasNoCheckIn() throws Exception {
        ListsActivity lists = openLists(11, 0);
        Event config = DBHelper.getEventConfig(11);
        // Only type 302 is disabled in the stored configuration, which hides the check button of
        // row 2. Row 3 is cancelled and shows the cancelled notice instead.
        for (Tickets t : config.getEntradas()) t.setEnabled(t.getId() != 302);
        App.tinyDB.putObject("configTickets11", config);
        assertEquals(View.GONE, openRow(lists, R.id.rvTickets, 2).findViewById(R.id.btCheck).getVisibility());
        DetailTicketActivity cancelled = openRow(lists, R.id.rvTickets, 3);
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.tvNulled).getVisibility());
        assertEquals(View.GONE, cancelled.findViewById(R.id.btCheck).getVisibility());
    }

    @Test
    public void typeWhoseIdIsPartOfAnEnabledIdHasNoCheckIn() throws Exception {
        ListsActivity lists = openLists(13, 0);
        Event config = DBHelper.getEventConfig(13);
        // Per the test name, with only type 32 of event 13 disabled, row 2 must have no check
        // button even though its id is part of an enabled id.
        for (Tickets t : config.getEntradas()) t.setEnabled(t.getId() != 32);
        App.tinyDB.putObject("configTickets13", config);
        assertEquals(View.GONE, openRow(lists, R.id.rvTickets, 2).findViewById(R.id.btCheck).getVisibility());
    }

    @Test
    public void cancelledFullAndNamelessEntries() throws Exception {
        ListsActivity lists = openLists(11, 0);
        DetailTicketActivity cancelled = openRow(lists, R.id.rvTickets, 3);
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.tvNulled).getVisibility());
        assertEquals(View.GONE, cancelled.findViewById(R.id.btCheck).getVisibility());
        // A ticket with no holder name shows its code as the name and "-" for the DNI.
        DetailTicketActivity nameless = openRow(lists, R.id.rvTickets, 4);
        assertEquals("JAZZ-1005", text(nameless.getWindow(), R.id.tvName));
        assertEquals("-", text(nameless.getWindow(), R.id.tvDNI));
        lists.findViewById(R.id.btList).performClick();
        // The second list is full, so its detail hides the check button.
        DetailTicketActivity full = openRow(lists, R.id.rvLists, 1);
        assertEquals(View.GONE, full.findViewById(R.id.btCheck).getVisibility());
    }
}
