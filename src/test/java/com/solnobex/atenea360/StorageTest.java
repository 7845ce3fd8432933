/*
 * Checks what DBHelper reads back from TinyDB. It first checks the defaults for keys never
 * written, then data fetched from the stub server and a hand-built call list, written through a
 * separate TinyDB instance. It also checks Utils date formatting and the server's refusals.
 */
package com.solnobex.atenea360;

import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.AssistantTicket;
import com.solnobex.atenea360.entities.CallCheck;
import com.solnobex.atenea360.entities.CallCheckList;
import com.solnobex.atenea360.entities.Event;
import com.solnobex.atenea360.utils.DBHelper;
import com.solnobex.atenea360.utils.TinyDB;
import com.solnobex.atenea360.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class StorageTest extends AppTestBase {

    @Test
    public void storedObjectsReadBackAndMissingKeysGiveDefaults() throws Exception {
        // With nothing stored, getEvent and getEventList give objects with null contents, while
        // the keyed getters give null and getSettings gives "".
        assertNull(DBHelper.getEvent().getInfo());
        assertNull(DBHelper.getEventList().getEvents());
        assertNull(DBHelper.getAssistantList(11));
        assertNull(DBHelper.getEventConfig(11));
        assertNull(DBHelper.getCallCheckList());
        assertNull(DBHelper.getPendingCalls(11));
        assertEquals("", DBHelper.getSettings(11));

        logIn();
        String token = App.preferences.getAccessToken();
        // A second TinyDB on the same application. DBHelper must read what it writes, so both use
        // the same storage.
        TinyDB db = new TinyDB(RuntimeEnvironment.getApplication());
        db.putObject("event", App.dataWebServices.getDetailEvent("11", token).execute().body().get(0));
        db.putObject("lists11", App.dataWebServices.getLists("11", token).execute().body());
        CallCheck call = new CallCheck();
        call.setCode_assistant("LIST-2003");
        call.setId_access("11");
        call.setHaveTarifa(true);
        call.setTarifaId(502);
        call.setTarifaCantidad(2);
        CallCheckList calls = new CallCheckList();
        calls.setCallChecks(Collections.singletonList(call));
        // Stored under "calls11", the key getPendingCalls(11) reads for event 11.
        db.putObject("calls11", calls);

        Event event = DBHelper.getEvent();
        assertEquals("Noche de Jazz en el Puerto", event.getInfo().getNombre());
        assertEquals(15, event.getListas().get(1).getTarifas().get(1).getPrecio());
        AssistantList lists = DBHelper.getAssistantList(11);
        AssistantTicket ana = lists.getEntradas().get(0);
        // Complements come back as a map keyed by complement name, and answers keyed by the
        // question text.
        assertEquals("Vegetariano", ana.getComplementos().get("Menú").getTexto());
        assertEquals("Redes sociales", ana.getPreguntas_asistente().get("¿Cómo nos conociste?"));
        assertEquals(3, lists.getListas().get(1).getNum_asistentes_registrado());
        CallCheck back = DBHelper.getPendingCalls(11).get(0);
        assertEquals("LIST-2003", back.getCode_assistant());
        assertEquals(2, back.getTarifaCantidad());
        // The fee fields survive the round trip: the fee flag and quantity 2 as written.
        assertEquals(true, back.isHaveTarifa());
    }

    @Test
    public void sessionHourAndAccessDateFormats() {
        // The seconds are dropped: "19:30:00" becomes "19:30".
        assertEquals("19:30", Utils.convertStringHour("19:30:00"));
        assertEquals("21:05", Utils.getFormatDate("HH:mm", "2027-01-23 21:05:09"));
        assertEquals("23/01/2027 21:05:09", Utils.getFormatDate("dd/MM/yyyy HH:mm:ss", "2027-01-23 21:05:09"));
    }

    @Test
    public void serverRefusesWrongPasswordAndUnknownToken() throws Exception {
        assertFalse(App.dataWebServices.login("demo@atenea360.test", "mala").execute().isSuccessful());
        // A null token is refused like an unknown one.
        assertFalse(App.dataWebServices.getEvents(null, "0").execute().isSuccessful());
        assertEquals(401, App.dataWebServices.getLists("11", "desconocido").execute().code());
    }
}
