/*
 * Tests BluetoothScannerActivity, which reads a code when it is typed into the waiting field
 * followed by a newline. Each test opens the activity through EventActivity's check-in button with
 * the reader switched on, sometimes after changing the stored lists or configuration. It then
 * types codes and checks the banner text, the pending calls and the totals. Where the test waits
 * for background work, it also checks the stored accesses.
 */
package com.solnobex.atenea360;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.CallCheck;
import com.solnobex.atenea360.entities.Event;
import com.solnobex.atenea360.entities.Tickets;
import com.solnobex.atenea360.presentation.event.BluetoothScannerActivity;
import com.solnobex.atenea360.presentation.event.EventActivity;
import com.solnobex.atenea360.utils.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BluetoothScannerTest extends AppTestBase {

    @Test
    public void readerChecksInValidTicketAndRefusesUnknownCode() throws Exception {
        BluetoothScannerActivity reader = openReader(11, 0);
        EditText waiting = reader.findViewById(R.id.etWaiting);
        TextView banner = reader.findViewById(R.id.tvError);
        waiting.append("JAZZ-1001");
        waiting.append("\n");
        // The newline triggers the read, and the field is cleared for the next code.
        assertEquals("", waiting.getText().toString());
        assertEquals("Ana Martínez\n12345678Z\nGeneral", banner.getText().toString());
        // The check-in is queued in both the event's pending list and the global call list, and
        // counted at once, before any server reply.
        CallCheck call = DBHelper.getPendingList(11).getCallChecks().get(0);
        assertTrue("JAZZ-1001".equals(call.getCode_ticket()) && call.isTicket() && call.isCheckIn());
        assertEquals(1, DBHelper.getCallCheckList().getCallChecks().size());
        assertEquals(1, App.preferences.getTotalTickets(11));
        // The stored access appears only after the queued call has been handled on the looper.
        idleUntil(() -> DBHelper.getAssistantList(11).getEntradas().get(0).getAccesos().size() == 1);

        waiting.append("NOPE-1\n");
        assertEquals("No existe una entrada con código: NOPE-1", banner.getText().toString());
        // An unknown code only shows the message; the pending list still holds the one earlier
        // call.
        assertEquals(1, DBHelper.getPendingList(11).getCallChecks().size());
    }

    @Test
    public void sessionListGuestsCountOnceForTheSession() throws Exception {
        BluetoothScannerActivity reader = openReader(12, 1201);
        // Totals are read before scanning so the change can be compared afterwards.
        int lists = App.preferences.getTotalLists(1201), eventPeople = App.preferences.getTotalAccess(12);
        EditText waiting = reader.findViewById(R.id.etWaiting);
        // The first read adds 1 guest and the second adds 2, each confirmed with btConfirm, for 3
        // in all.
        waiting.append("LIST-4001\n");
        ShadowDialog.getLatestDialog().findViewById(R.id.btAddList).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btConfirm).performClick();
        waiting.append("LIST-4001\n");
        ShadowDialog.getLatestDialog().findViewById(R.id.btAddList).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btAddList).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btConfirm).performClick();
        // One pending call is queued per confirmed dialog, not per guest.
        assertEquals(2, DBHelper.getPendingList(1201).getCallChecks().size());
        assertEquals(lists + 3, App.preferences.getTotalLists(1201));
        // The event-wide access total for event 12 stays the same, while the session's list total
        // rises.
        assertEquals(eventPeople, App.preferences.getTotalAccess(12));
    }

    @Test
    public void listCheckInRecordsItsAccessOnce() throws Exception {
        BluetoothScannerActivity reader = openReader(11, 0);
        read(reader, "LIST-2001");
        ShadowDialog.getLatestDialog().findViewById(R.id.btAddList).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btConfirm).performClick();
        read(reader, "LIST-2003");
        RecyclerView fees = ScannerTest.fees(ShadowDialog.getLatestDialog());
        // Adds one guest on each of the first two fee rows of LIST-2003's dialog.
        fees.getChildAt(0).findViewById(R.id.btAdd).performClick();
        fees.getChildAt(1).findViewById(R.id.btAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btConfirm).performClick();
        idleUntil(() -> DBHelper.getAssistantList(11).getListas().get(2).getNum_asistentes_registrado() == 4);
        // Each list gets one access record however many guests came in, checked once the stored
        // count reaches 4.
        assertEquals(1, DBHelper.getAssistantList(11).getListas().get(0).getAccesos().size());
        assertEquals(1, DBHelper.getAssistantList(11).getListas().get(2).getAccesos().size());
    }

    @Test
    public void refusesATypeWhoseIdIsPartOfAnEnabledId() throws Exception {
        Intent intent = readerIntent(13, 0);
        Event config = DBHelper.getEventConfig(13);
        // Every ticket type except id 32 is enabled. The reader is built afterwards, so it reads
        // this edited configuration.
        for (Tickets t : config.getEntradas()) t.setEnabled(t.getId() != 32);
        App.tinyDB.putObject("configTickets13", config);
        assertEquals("Esta entrada no cumple con la configuración actual", read(reader(intent), "FERIA-5003"));
    }

    @Test
    public void ticketPassesWithNoStoredComplementConfiguration() throws Exception {
        Intent intent = readerIntent(11, 0);
        // Overwrites the complement configuration before the reader is built; the ticket must
        // still pass.
        App.tinyDB.putString("configComplements11", "");
        assertEquals("Ana Martínez\n12345678Z\nGeneral", read(reader(intent), "JAZZ-1001"));
    }

    @Test
    public void listWithNoAccessesIsCheckedIn() throws Exception {
        Intent intent = readerIntent(11, 0);
        AssistantList stored = DBHelper.getAssistantList(11);
        // A list with null accesos must still be checked in; the count reaching 1 shows it was.
        stored.getListas().get(0).setAccesos(null);
        App.tinyDB.putObject("lists11", stored);
        read(reader(intent), "LIST-2001");
        ShadowDialog.getLatestDialog().findViewById(R.id.btAddList).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btConfirm).performClick();
        idleUntil(() -> DBHelper.getAssistantList(11).getListas().get(0).getNum_asistentes_registrado() == 1);
    }

    /** Logs in with the reader switched on, stores the event as MainActivity does, lets
     *  EventActivity fetch and store its data, and opens what its check-in button starts. */
    private BluetoothScannerActivity openReader(int eventId, int session) throws Exception {
        return reader(readerIntent(eventId, session));
    }

    /** What the check-in button starts with the reader switched on. */
    private Intent readerIntent(int eventId, int session) throws Exception {
        // Switched on before checkInIntent, so the check-in button starts
        // BluetoothScannerActivity, as the assertion below confirms.
        App.preferences.setBluetoothStatus(true);
        Intent intent = checkInIntent(eventId, session);
        assertEquals(BluetoothScannerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static BluetoothScannerActivity reader(Intent intent) {
        // setup() runs create through resume, so the waiting field is ready for input.
        return Robolectric.buildActivity(BluetoothScannerActivity.class, intent).setup().get();
    }

    /** Types the code and a newline as the reader does, and returns the banner's text. */
    private static String read(BluetoothScannerActivity reader, String code) {
        ((EditText) reader.findViewById(R.id.etWaiting)).append(code + "\n");
        // The banner holds either the holder's details or the refusal message.
        return ((TextView) reader.findViewById(R.id.tvError)).getText().toString();
    }
}
