/*
 * Drives ConfigActivity the way a user reaches it. The test logs in, opens MainActivity, and picks
 * event 11 from the main card, event 13 from the grid, or session 1201 through the session dialog.
 * It then opens EventActivity and taps the config icon. The config intent is kept so a test can
 * build the screen again and see what was stored. Tests flip the ticket-type and complement
 * switches and check the "can enter" count text alongside the configuration saved through
 * DBHelper. RecyclerViews are measured and laid out by hand so their rows exist to click.
 */
package com.solnobex.atenea360;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;


import com.solnobex.atenea360.entities.Stats;
import com.solnobex.atenea360.presentation.event.ConfigActivity;
import com.solnobex.atenea360.presentation.event.EventActivity;
import com.solnobex.atenea360.presentation.main.MainActivity;
import com.solnobex.atenea360.utils.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfigTest extends AppTestBase {

    /** 2026-12-10: the server lists events 11, 12 and 13, event 11 on the main card. */
    private static final long DEC_10 = 1796860800L;

    /**
     * Set by openConfig and reused to rebuild ConfigActivity over the same event or session.
     */
    private Intent configIntent;

    /** Event 11 from the main card, or session 1201 of event 12 or event 13 from the grid, then
     *  the config icon. */
    private ConfigActivity openConfig(int id) throws Exception {
        logIn();
        // The sync value must be in place before MainActivity is built, since the events it shows
        // depend on it.
        App.preferences.setSyncEvents(DEC_10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main card button turns visible once the events have loaded, which is when the grid
        // and card can be clicked.
        idleUntil(() -> main.findViewById(R.id.mainEventButton).getVisibility() == View.VISIBLE);
        if (id == 1201) {
            // The first grid event's button opens a dialog of dates. Its first date's first hour
            // row opens session 1201.
            item(main.findViewById(R.id.list_events), 0).findViewById(R.id.eventButton).performClick();
            RecyclerView dates = ShadowDialog.getLatestDialog().findViewById(R.id.rvSessions);
            item((RecyclerView) item(dates, 0).findViewById(R.id.rvHours), 0).findViewById(R.id.lnHour).performClick();
        } else if (id == 13) {
            item(main.findViewById(R.id.list_events), 1).findViewById(R.id.eventButton).performClick();
        } else {
            main.findViewById(R.id.mainEventButton).performClick();
        }
        // EventActivity is built from the intent MainActivity actually started, so it gets the id
        // the click chose.
        EventActivity event = Robolectric.buildActivity(EventActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits until the complement configuration is stored under the chosen id, which for a
        // session is the session id 1201.
        idleUntil(() -> DBHelper.getConfigComplements(id) != null);
        event.findViewById(R.id.ivConfig).performClick();
        configIntent = shadowOf(event).getNextStartedActivity();
        return Robolectric.buildActivity(ConfigActivity.class, configIntent).setup().get();
    }

    private static View item(RecyclerView rv, int position) {
        // Robolectric does not lay views out, so the list is measured and laid out at 1080 by
        // 1920. Without this, findViewHolderForAdapterPosition returns null and itemView throws.
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Switch toggle(ConfigActivity config, int list, int position) {
        return item(config.findViewById(list), position).findViewById(R.id.switchItem);
    }

    private static String label(ConfigActivity config, int list, int position) {
        return ((TextView) item(config.findViewById(list), position).findViewById(R.id.tvText)).getText().toString();
    }

    private static String count(ConfigActivity config) {
        return ((TextView) config.findViewById(R.id.tvSection)).getText().toString();
    }

    @Test
    public void typeSwitchChangesTheCountAndIsStoredForTheEvent() throws Exception {
        ConfigActivity config = openConfig(11);
        // Event 11 has two ticket types, both switched on, so all 5 tickets can enter.
        assertEquals(2, ((RecyclerView) config.findViewById(R.id.rvTicketsType)).getAdapter().getItemCount());
        assertEquals("General", label(config, R.id.rvTicketsType, 0));
        assertEquals("VIP", label(config, R.id.rvTicketsType, 1));
        assertTrue(toggle(config, R.id.rvTicketsType, 1).isChecked());
        assertEquals("Con esta selección pueden entrar 5 entradas de 5", count(config));

        // Switching VIP off drops one ticket from the count, from 5 to 4, and stores type index 1
        // as disabled.
        toggle(config, R.id.rvTicketsType, 1).performClick();
        assertEquals("Con esta selección pueden entrar 4 entradas de 5", count(config));
        assertFalse(DBHelper.getEventConfig(11).getEntradas().get(1).isEnabled());

        // A new ConfigActivity from the same intent reads the stored state, so VIP stays off and
        // the count stays at 4.
        ConfigActivity again = Robolectric.buildActivity(ConfigActivity.class, configIntent).setup().get();
        assertFalse(toggle(again, R.id.rvTicketsType, 1).isChecked());
        assertEquals("Con esta selección pueden entrar 4 entradas de 5", count(again));
    }

    @Test
    public void complementSwitchesNarrowTheCountAndDeselectLinksClearAll() throws Exception {
        ConfigActivity config = openConfig(11);
        assertEquals(3, ((RecyclerView) config.findViewById(R.id.rvAssistant)).getAdapter().getItemCount());
        assertEquals("Menú - Vegetariano", label(config, R.id.rvAssistant, 1));
        assertEquals("Parking", label(config, R.id.rvAssistant, 2));

        // Switching a complement on narrows the count. With Parking on, 2 of 5 tickets can enter,
        // and adding the vegetarian menu leaves 1.
        toggle(config, R.id.rvAssistant, 2).performClick();
        assertEquals("Con esta selección pueden entrar 2 entradas de 5", count(config));
        toggle(config, R.id.rvAssistant, 1).performClick();
        assertEquals("Con esta selección pueden entrar 1 entrada de 5", count(config));
        // An enabled complement switch is saved as enabled in the stored complement list.
        assertTrue(DBHelper.getConfigComplements(11).getComplementList().get(2).isEnabled());

        // Deselecting complements switches all of them off and brings the count back to 5 of 5.
        config.findViewById(R.id.tvDeselectComplements).performClick();
        assertEquals("Con esta selección pueden entrar 5 entradas de 5", count(config));
        assertFalse(toggle(config, R.id.rvAssistant, 2).isChecked());
        assertFalse(DBHelper.getConfigComplements(11).getComplementList().get(2).isEnabled());

        idleUntil(() -> true);
        // Deselecting all types lets no ticket in, and type 0 is saved as disabled.
        config.findViewById(R.id.tvDeselectTypes).performClick();
        assertEquals("Con esta selección pueden entrar 0 entradas de 5", count(config));
        assertFalse(toggle(config, R.id.rvTicketsType, 0).isChecked());
        assertFalse(DBHelper.getEventConfig(11).getEntradas().get(0).isEnabled());
    }

    @Test
    public void firstOpeningWithNoSavedTypesCountsByType() throws Exception {
        openConfig(11);
        // An empty string under "configTickets11" stands for a first opening with no saved types.
        App.tinyDB.putString("configTickets11", "");
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, configIntent).setup().get();
        toggle(config, R.id.rvTicketsType, 1).performClick();
        assertEquals("Con esta selección pueden entrar 4 entradas de 5", count(config));
        // With VIP off, the settings string for event 11 holds only the enabled type name,
        // "General".
        assertEquals("General", DBHelper.getSettings(11));
    }

    @Test
    public void deselectingAllTypesWithAComplementOnLetsNoneIn() throws Exception {
        ConfigActivity config = openConfig(11);
        toggle(config, R.id.rvAssistant, 2).performClick();
        assertEquals("Con esta selección pueden entrar 2 entradas de 5", count(config));
        config.findViewById(R.id.tvDeselectTypes).performClick();
        assertEquals("Con esta selección pueden entrar 0 entradas de 5", count(config));
        // With every type off, the settings string for the event is empty, even though a
        // complement is still on.
        assertEquals("", DBHelper.getSettings(11));
    }

    @Test
    public void typeWhoseNameIsPartOfAnEnabledNameIsNotCounted() throws Exception {
        ConfigActivity config = openConfig(13);
        // Event 13 has 3 tickets. Per the test name, switching off "Entrada" removes exactly one
        // of them from the count, even though its name is part of an enabled name.
        assertEquals("Entrada", label(config, R.id.rvTicketsType, 1));
        assertEquals("Con esta selección pueden entrar 3 entradas de 3", count(config));
        toggle(config, R.id.rvTicketsType, 1).performClick();
        assertEquals("Con esta selección pueden entrar 2 entradas de 3", count(config));
    }

    @Test
    public void opensWithNoComplementConfigurationNorStatsComplements() throws Exception {
        openConfig(11);
        Stats stats = DBHelper.getStats(11);
        // Removing the complements from the stored stats and clearing the complement configuration
        // hides the complements section. The count still shows all 5.
        stats.setComplementos(null);
        App.tinyDB.putObject("stats11", stats);
        App.tinyDB.putString("configComplements11", "");
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, configIntent).setup().get();
        assertEquals(View.GONE, config.findViewById(R.id.linear_complements).getVisibility());
        assertEquals("Con esta selección pueden entrar 5 entradas de 5", count(config));
    }

    @Test
    public void sessionConfigIsStoredForTheSession() throws Exception {
        ConfigActivity config = openConfig(1201);
        // Session 1201 has 2 tickets. Switching "Anfiteatro" off leaves 1, stored under 1201, and
        // nothing is saved under event id 12.
        assertEquals("Con esta selección pueden entrar 2 entradas de 2", count(config));
        assertEquals("Anfiteatro", label(config, R.id.rvTicketsType, 1));
        toggle(config, R.id.rvTicketsType, 1).performClick();
        assertEquals("Con esta selección pueden entrar 1 entrada de 2", count(config));
        assertFalse(DBHelper.getEventConfig(1201).getEntradas().get(1).isEnabled());
        assertNull(DBHelper.getEventConfig(12));
    }
}
