/*
 * Stand-in for the event server the app talks to (data.remote.Calls at Config.urlServer). Own code,
 * written from the app's calls and entities; it is not the real service. It loads its users,
 * events, tickets and guest lists from a data file (stubs/server/events.json), keeps every change
 * in memory and serves on a free loopback port:
 *
 *   POST auth                                      form user, password -> {"token": ...} or 401
 *   GET  eventos?desde=S                           events not ended before S (epoch seconds)
 *   GET  eventos/{id}                              that event as a one-element list
 *   GET  ventas/{id}[/{idSession}][?updated=T]     AssistantList (only items changed after T)
 *   GET  estadisticas/{id}[/{idSession}]           Stats computed from the tickets
 *   GET  accesos/{id}/checkin/{code}[/{session}]   [num_asistentes_incr, id_lista_tarifa]
 *   GET  accesos/{id}/checkout/{code}[/{session}]
 *
 * Every call but auth needs ?token= issued by auth (401 otherwise); anything else answers 404.
 * Usage: String baseUrl = new EventServer(Paths.get("stubs/server/events.json")).start(); ... stop();
 */
package com.solnobex.atenea360.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class EventServer {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JsonArray users;
    private final JsonArray events;
    private final JsonArray tickets;
    private final JsonArray lists;
    private final Set<String> tokens = new HashSet<>();
    /** Epoch second of each ticket's or list's last change; untouched items are not in it. */
    private final Map<JsonObject, Long> changed = new IdentityHashMap<>();
    /** Last query_time handed out and last change stamp: a change is always stamped after the
     *  query_time before it, and a query_time is never before the changes it included. */
    private long lastQueryTime;
    private long lastChangeTime;
    private final Gson gson = new Gson();
    private HttpServer server;

    public EventServer(Path dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        users = data.getAsJsonArray("usuarios");
        events = data.getAsJsonArray("eventos");
        tickets = data.getAsJsonArray("entradas");
        lists = data.getAsJsonArray("listas");
        for (JsonElement e : tickets) {
            if (!e.getAsJsonObject().has("accesos")) e.getAsJsonObject().add("accesos", new JsonArray());
        }
        for (JsonElement e : lists) {
            if (!e.getAsJsonObject().has("accesos")) e.getAsJsonObject().add("accesos", new JsonArray());
        }
    }

    /** Starts on a free loopback port and returns the base URL, e.g. "http://127.0.0.1:41234/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 404;
        String body = "";
        try {
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            boolean get = ex.getRequestMethod().equals("GET");
            if (p[0].equals("auth") && p.length == 1 && ex.getRequestMethod().equals("POST")) {
                Map<String, String> form = params(readBody(ex.getRequestBody()));
                status = 401;
                for (JsonElement u : users) {
                    JsonObject user = u.getAsJsonObject();
                    if (user.get("user").getAsString().equals(form.get("user"))
                            && user.get("password").getAsString().equals(form.get("password"))) {
                        String token = UUID.randomUUID().toString();
                        tokens.add(token);
                        JsonObject answer = new JsonObject();
                        answer.addProperty("token", token);
                        status = 200;
                        body = answer.toString();
                    }
                }
            } else if (!tokens.contains(q.get("token"))) {
                status = 401;
            } else if (get && p[0].equals("eventos") && p.length == 1) {
                long since = Long.parseLong(q.get("desde"));
                JsonArray out = new JsonArray();
                for (JsonElement e : events) {
                    String end = e.getAsJsonObject().getAsJsonObject("info").get("fecha_fin").getAsString();
                    if (seconds(LocalDateTime.parse(end, DATE_TIME)) >= since) out.add(e);
                }
                status = 200;
                body = out.toString();
            } else if (get && p[0].equals("eventos") && p.length == 2) {
                JsonObject event = event(p[1]);
                if (event != null) {
                    JsonArray out = new JsonArray();
                    out.add(event);
                    status = 200;
                    body = out.toString();
                }
            } else if (get && (p[0].equals("ventas") || p[0].equals("estadisticas")) && (p.length == 2 || p.length == 3)) {
                String session = p.length == 3 ? p[2] : null;
                if (event(p[1]) != null && (session == null || session(p[1], session) != null)) {
                    status = 200;
                    body = p[0].equals("ventas") ? ventas(p[1], session, q.get("updated")).toString()
                            : stats(p[1], session).toString();
                }
            } else if (get && p[0].equals("accesos") && (p.length == 4 || p.length == 5)
                    && (p[2].equals("checkin") || p[2].equals("checkout"))) {
                String session = p.length == 5 ? p[4] : null;
                if (access(p[1], p[3], session, p[2].equals("checkin"), q.get("num_asistentes_incr"))) {
                    status = 200;
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject ventas(String eventId, String session, String updated) {
        long after = updated == null ? -1 : Long.parseLong(updated);
        JsonArray entradas = new JsonArray();
        JsonArray listas = new JsonArray();
        for (JsonElement e : tickets) {
            if (belongs(e.getAsJsonObject(), eventId, session) && changedAfter(e.getAsJsonObject(), after)) entradas.add(e);
        }
        for (JsonElement e : lists) {
            if (belongs(e.getAsJsonObject(), eventId, session) && changedAfter(e.getAsJsonObject(), after)) listas.add(e);
        }
        lastQueryTime = Math.max(Math.max(lastQueryTime, lastChangeTime), System.currentTimeMillis() / 1000);
        JsonObject out = new JsonObject();
        out.add("entradas", entradas);
        out.add("listas", listas);
        out.addProperty("query_time", lastQueryTime);
        return out;
    }

    private boolean changedAfter(JsonObject item, long after) {
        return after < 0 || (changed.containsKey(item) && changed.get(item) > after);
    }

    private JsonObject stats(String eventId, String session) {
        Map<Integer, Integer> ages = new TreeMap<>();
        Map<Integer, Integer> genders = new TreeMap<>();
        Map<String, Map<String, Integer>> complements = new TreeMap<>();
        LocalDate today = LocalDate.now();
        for (JsonElement e : tickets) {
            JsonObject t = e.getAsJsonObject();
            if (!belongs(t, eventId, session) || integer(t, "anulada") == 1) continue;
            if (text(t, "fecha_nacimiento") != null) {
                int age = Period.between(LocalDate.parse(text(t, "fecha_nacimiento").substring(0, 10)), today).getYears();
                ages.merge(age, 1, Integer::sum);
            }
            if (t.has("genero")) genders.merge(integer(t, "genero"), 1, Integer::sum);
            if (t.has("complementos") && t.get("complementos").isJsonObject()) {
                for (Map.Entry<String, JsonElement> c : t.getAsJsonObject("complementos").entrySet()) {
                    String value = c.getValue().getAsJsonObject().get("texto").getAsString();
                    complements.computeIfAbsent(c.getKey(), k -> new TreeMap<>()).merge(value, 1, Integer::sum);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("edad", rows("edad", ages));
        out.add("genero", rows("genero", genders));
        out.add("complementos", gson.toJsonTree(complements));
        return out;
    }

    private JsonArray rows(String key, Map<Integer, Integer> counts) {
        JsonArray rows = new JsonArray();
        for (Map.Entry<Integer, Integer> c : counts.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty(key, c.getKey());
            row.addProperty("cantidad", c.getValue());
            rows.add(row);
        }
        return rows;
    }

    /** Records an access of the ticket or list with this code; false when there is none. */
    private boolean access(String eventId, String code, String session, boolean checkIn, String increment) {
        JsonObject ticket = find(tickets, eventId, code, session);
        JsonObject list = ticket == null ? find(lists, eventId, code, session) : null;
        JsonObject item = ticket != null ? ticket : list;
        if (item == null) return false;
        JsonArray accesos = item.getAsJsonArray("accesos");
        JsonObject access = new JsonObject();
        access.addProperty("fecha", LocalDateTime.now().format(DATE_TIME));
        access.addProperty("codigo", code);
        access.addProperty("countId", accesos.size() > 0 ? integer(accesos.get(0).getAsJsonObject(), "countId") + 1 : 1);
        if (ticket != null) {
            access.addProperty("salida", checkIn ? 0 : 1);
        } else {
            // List accesses carry salida 1, as the app records them.
            access.addProperty("salida", 1);
            access.addProperty("id_lista", integer(list, "id_lista"));
            access.addProperty("nombre_lista", text(list, "nombre_lista"));
            if (checkIn) {
                int n = increment == null ? 1 : Integer.parseInt(increment);
                list.addProperty("num_asistentes_registrado", integer(list, "num_asistentes_registrado") + n);
                list.addProperty("num_asistentes_efectivo", integer(list, "num_asistentes_efectivo") + n);
            }
            access.addProperty("num_asistentes_efectivos", integer(list, "num_asistentes_efectivo"));
            access.addProperty("num_asistentes_registrado", integer(list, "num_asistentes_registrado"));
        }
        JsonArray newest = new JsonArray();
        newest.add(access);
        newest.addAll(accesos);
        item.add("accesos", newest);
        lastChangeTime = Math.max(System.currentTimeMillis() / 1000, lastQueryTime + 1);
        changed.put(item, lastChangeTime);
        return true;
    }

    private JsonObject find(JsonArray items, String eventId, String code, String session) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (belongs(item, eventId, session) && code.equals(text(item, "codigo"))) return item;
        }
        return null;
    }

    private boolean belongs(JsonObject item, String eventId, String session) {
        return eventId.equals(text(item, "id_evento")) && (session == null || session.equals(text(item, "id_sesion")));
    }

    private JsonObject event(String id) {
        for (JsonElement e : events) {
            if (id.equals(text(e.getAsJsonObject().getAsJsonObject("info"), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject session(String eventId, String id) {
        for (JsonElement s : event(eventId).getAsJsonArray("sesiones")) {
            if (id.equals(text(s.getAsJsonObject(), "id"))) return s.getAsJsonObject();
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int integer(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static long seconds(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }
}
