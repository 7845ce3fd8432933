/*
 * Robolectric tests of the attendee lists screen: tickets and guest lists in two RecyclerViews,
 * with a search box, a tab button and pull-to-refresh. The package-private static helpers scroll
 * to a row and wait for it, read its text, pass intents through a Parcel as Android does, and fire
 * the pull listener directly. The pull tests first overwrite the stored lists, under "lists" plus
 * the event or session id, without their last entries. They then reopen the screen, record
 * accesses on the server with direct web service calls and pull. Rows already present gain the
 * accesses, and missing codes are appended with their index. The last test checks that a paused
 * scanner sees an access that a pull brought in.
 */
package com.solnobex.atenea360;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.presentation.event.DetailTicketActivity;
import com.solnobex.atenea360.presentation.event.ListsActivity;
import com.solnobex.atenea360.presentation.event.ScannerActivity;
import com.solnobex.atenea360.utils.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends AppTestBase {

    /** The shown row at this position, once laid out. */
    static View row(RecyclerView list, int position) throws Exception {
        // scrollToPosition only asks for the row; its holder exists only after a later layout
        // pass, hence the wait.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of a view in the row shown at this position, or null while there is none. */
    static String shown(RecyclerView list, int position, int id) {
        // Returns null instead of throwing, so it can be polled inside idleUntil while the row is
        // rebound.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : text(holder.itemView, id);
    }

    /** The intent as Android hands it to the other activity: parceled and read back. */
    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read must start from the beginning; without the rewind, createFromParcel would read
        // from the end of what was written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy is already built, so the parcel can go back to the pool.
        parcel.recycle();
        return copy;
    }

    /** Taps a row and opens the detail screen it starts for a result. */
    static DetailTicketActivity openRow(ListsActivity lists, int rv, int position) throws Exception {
        row(lists.findViewById(rv), position).performClick();
        // The intent was started for a result and is delivered parceled, so the detail screen sees
        // it as it would on a device.
        return Robolectric.buildActivity(DetailTicketActivity.class, delivered(shadowOf(lists).getNextStartedActivityForResult().intent)).setup().get();
    }

    /** What the widget does at the end of a pull: shows the spinner and calls the screen's listener. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout has no public way to fire a refresh, so the private mListener field
        // is read by reflection. This depends on that field name in the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, as the widget itself does, so the test can check that
        // the screen's listener turns it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void tabsSearchAndRowReplacedByDetailResult() throws Exception {
        ListsActivity lists = openLists(11, 0);
        RecyclerView tickets = lists.findViewById(R.id.rvTickets);
        RecyclerView rvLists = lists.findViewById(R.id.rvLists);
        // Event 11 shows 6 tickets and 4 guest lists.
        assertEquals(6, tickets.getAdapter().getItemCount());
        assertEquals(4, rvLists.getAdapter().getItemCount());

        EditText search = lists.findViewById(R.id.etSearch);
        // An uppercase query without the accent matches a name written with lowercase letters and
        // an accented í, so search ignores both case and accents.
        search.setText("LUCIA");
        // The filter applies to both lists at once: one ticket matches, and no guest list.
        idleUntil(() -> tickets.getAdapter().getItemCount() == 1 && rvLists.getAdapter().getItemCount() == 0);
        assertEquals("Lucía Gómez", text(row(tickets, 0), R.id.tvName));

        row(tickets, 0).performClick();
        ShadowActivity.IntentForResult open = shadowOf(lists).getNextStartedActivityForResult();
        assertEquals(DetailTicketActivity.class.getName(), open.intent.getComponent().getClassName());
        // The request code is 10, and position is 2, the row's index in the full list even though
        // it is shown at filtered position 0.
        assertEquals(10, open.requestCode);
        assertEquals(2, open.intent.getIntExtra("position", -1));
        DetailTicketActivity detail = Robolectric.buildActivity(DetailTicketActivity.class, delivered(open.intent)).setup().get();
        // Checking in on the detail screen sets its result intent, which is handed back parceled
        // just as the start intent was.
        detail.findViewById(R.id.btCheck).performClick();
        shadowOf(lists).receiveResult(open.intent, Activity.RESULT_OK, delivered(shadowOf(detail).getResultIntent()));
        // The result replaces the row, so the filtered row 0 now reads "Dentro".
        idleUntil(() -> "Dentro".equals(shown(tickets, 0, R.id.tvStatus)));

        // The tab button swaps which of the two lists is visible.
        lists.findViewById(R.id.btList).performClick();
        assertEquals(View.VISIBLE, rvLists.getVisibility());
        assertEquals(View.GONE, tickets.getVisibility());
        // A lowercase, accented query matches too.
        search.setText("pérez");
        idleUntil(() -> rvLists.getAdapter().getItemCount() == 1 && tickets.getAdapter().getItemCount() == 0);
        assertEquals("Raúl Pérez", text(row(rvLists, 0), R.id.tvName));

        // The check-in above is still queued: a pull makes no request and stops the spinner.
        SwipeRefreshLayout swipe = lists.findViewById(R.id.swipeLists);
        pull(swipe);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void pullMergesNewAccessesAndAppendsNewCodes() throws Exception {
        ListsActivity lists = openLists(11, 0);
        // The lists were stored before JAZZ-1006 and LIST-2004 were sold.
        AssistantList stored = DBHelper.getAssistantList(11);
        // Removing index 5 and index 3 drops the last ticket and the last guest list, leaving 5
        // and 3.
        stored.getEntradas().remove(5);
        stored.getListas().remove(3);
        // The reduced copy is written under the key for event 11, so the screen rebuilt next reads
        // it instead of the full data.
        App.tinyDB.putObject("lists11", stored);
        lists = Robolectric.buildActivity(ListsActivity.class, lists.getIntent()).setup().get();
        RecyclerView tickets = lists.findViewById(R.id.rvTickets);
        assertEquals(5, tickets.getAdapter().getItemCount());

        String token = App.preferences.getAccessToken();
        // Accesses recorded straight on the server: one for a ticket still stored, one for the
        // removed ticket, and one each for a stored and a removed list code.
        App.dataWebServices.checkIn("JAZZ-1001", "11", token).execute();
        App.dataWebServices.checkIn("JAZZ-1006", "11", token).execute();
        App.dataWebServices.checkInSinTarifa("11", "LIST-2001", token, "2").execute();
        App.dataWebServices.checkInSinTarifa("11", "LIST-2004", token, "1").execute();
        SwipeRefreshLayout swipe = lists.findViewById(R.id.swipeTickets);
        pull(swipe);
        idleUntil(() -> !swipe.isRefreshing());

        // Six rows again: the missing ticket was appended by the pull.
        assertEquals(6, tickets.getAdapter().getItemCount());
        // The first ticket gets its new access merged and shows "Dentro"; row 4 had no new access
        // and keeps an empty status.
        assertEquals("Dentro", text(row(tickets, 0), R.id.tvStatus));
        assertEquals("", text(row(tickets, 4), R.id.tvStatus));
        // Row 5 is the appended ticket, already marked inside because the server has its access.
        assertEquals("Marta Sánchez", text(row(tickets, 5), R.id.tvName));
        assertEquals("Dentro", text(row(tickets, 5), R.id.tvStatus));
        lists.findViewById(R.id.btList).performClick();
        RecyclerView rvLists = lists.findViewById(R.id.rvLists);
        // The first guest list reads 2/4 after its access was sent with "2".
        assertEquals("2/4", text(row(rvLists, 0), R.id.tvAssistants));
        assertEquals("Raúl Pérez", text(row(rvLists, 3), R.id.tvName));

        stored = DBHelper.getAssistantList(11);
        // The stored copy is updated too. The appended ticket sits at position 5 with index 5 and
        // the appended list at 3 with index 3, so index follows position.
        assertEquals("JAZZ-1006", stored.getEntradas().get(5).getCodigo());
        assertEquals(5, stored.getEntradas().get(5).getIndex());
        assertEquals(3, stored.getListas().get(3).getIndex());
        // The first ticket holds exactly one access after the merge, so the new access was not
        // added twice.
        assertEquals(1, stored.getEntradas().get(0).getAccesos().size());
    }

    @Test
    public void sessionPullStoresUnderSessionAndAppendsNewCodes() throws Exception {
        // A session's lists are stored under the session id, 1201, not under event id 12.
        ListsActivity lists = openLists(12, 1201);
        // The session's list was stored before TEA-3002 and LIST-4001 were sold.
        AssistantList stored = DBHelper.getAssistantList(1201);
        stored.getEntradas().remove(1);
        stored.getListas().remove(0);
        // The reduced copy goes under "lists1201", the key this session's screen reads.
        App.tinyDB.putObject("lists1201", stored);
        lists = Robolectric.buildActivity(ListsActivity.class, lists.getIntent()).setup().get();

        String token = App.preferences.getAccessToken();
        // Session check-ins carry the session id as their last argument.
        App.dataWebServices.checkInSession("TEA-3001", "12", token, "1201").execute();
        App.dataWebServices.checkInSession("TEA-3002", "12", token, "1201").execute();
        App.dataWebServices.checkInSinTarifaSession("12", "LIST-4001", token, "1", "1201").execute();
        SwipeRefreshLayout swipe = lists.findViewById(R.id.swipeTickets);
        pull(swipe);
        idleUntil(() -> !swipe.isRefreshing());

        RecyclerView tickets = lists.findViewById(R.id.rvTickets);
        // Row 1 is the appended ticket, and both it and the stored ticket show "Dentro".
        assertEquals("Dentro", text(row(tickets, 0), R.id.tvStatus));
        assertEquals("Diego Navarro", text(row(tickets, 1), R.id.tvName));
        assertEquals("Dentro", text(row(tickets, 1), R.id.tvStatus));
        stored = DBHelper.getAssistantList(1201);
        // The stored session copy gained the merged access once, and both removed codes were added
        // back.
        assertEquals(1, stored.getEntradas().get(0).getAccesos().size());
        assertEquals("TEA-3002", stored.getEntradas().get(1).getCodigo());
        assertEquals("LIST-4001", stored.getListas().get(0).getCodigo());
    }

    @Test
    public void pullMakesTheScannerReloadWhoIsInside() throws Exception {
        ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class, checkInIntent(11, 0)).setup();
        // The attendee button starts the lists screen. Pausing the scanner then mirrors it being
        // covered by that screen.
        scanner.get().findViewById(R.id.btAsistentes).performClick();
        scanner.pause();
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class, shadowOf(scanner.get()).getNextStartedActivity()).setup().get();
        // Another door lets JAZZ-1001 in; the pull brings that access.
        App.dataWebServices.checkIn("JAZZ-1001", "11", App.preferences.getAccessToken()).execute();
        SwipeRefreshLayout swipe = lists.findViewById(R.id.swipeTickets);
        pull(swipe);
        idleUntil(() -> !swipe.isRefreshing());

        // The scanner resumes after the pull, and a fresh scan of the same code is refused as
        // already inside. So the scanner has reloaded who is inside.
        scanner.resume();
        scanner.get().handleResult(new Result("JAZZ-1001", null, null, BarcodeFormat.QR_CODE));
        assertTrue(((TextView) scanner.get().findViewById(R.id.tvError)).getText().toString().startsWith("Esta entrada ya había accedido"));
    }
}
