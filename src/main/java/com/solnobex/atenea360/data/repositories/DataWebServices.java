/*
 * Builds a Retrofit client over a customized Gson and exposes server endpoints as methods that
 * forward their arguments to a Calls proxy. Each method returns a Retrofit Call without sending
 * it, and the caller runs it with execute or enqueue and reads the typed body. The proxy sits in a
 * static field set by the constructor. An instance must therefore exist before any method is used,
 * and each new instance replaces the proxy that all instances share. Several check-in and
 * check-out methods reorder their arguments, so parameter order here can differ from the order
 * Calls receives.
 */
package com.solnobex.atenea360.data.repositories;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.solnobex.atenea360.data.cache.Config;
import com.solnobex.atenea360.data.remote.Calls;
import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.Event;
import com.solnobex.atenea360.entities.Stats;
import com.solnobex.atenea360.entities.Token;
import com.solnobex.atenea360.entities.User;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * <b>
 *   Esta clase gestiona las conexiones con el servidor remoto
 * </b>
 *
 */

public class DataWebServices
{
	/**
	 * Null until the first constructor finishes, so calling a method before that throws
	 * NullPointerException.
	 */
	private static Calls calls = null;

	/**
	* Configura Gson y Retrofit y crea la interfaz de llamadas al servidor
	*/
	public DataWebServices()
	{

		GsonBuilder gb = new GsonBuilder();
		// Map keys that are objects are written as arrays of key-value pairs instead of their
		// toString text.
		gb.enableComplexMapKeySerialization();
		// Null fields are sent as explicit JSON nulls rather than omitted.
		gb.serializeNulls();
		gb.setPrettyPrinting();
		// Fields annotated @Since above 1.0, or @Until at or below 1.0, are skipped.
		gb.setVersion(1.0);
		Gson gson = gb.create();
		// Retrofit throws IllegalArgumentException here unless Config.urlServer ends with a slash.
		// The same Gson parses responses and writes request bodies.
		Retrofit retrofit = new Retrofit.Builder().baseUrl(Config.urlServer).addConverterFactory(GsonConverterFactory.create(gson)).client(HttpClients.getOkHttpClient()).build();
		calls = retrofit.create(Calls.class);
	}

	/**
	 * Test para el servidor
	 * @return Void
	 */
	public Call<Void> test()
	{
		// Like every Call returned here, it can run only once; clone it to send it again.
		return calls.register("test");
	}

	/**
	 * Login
	 * @return Call Token
	 */
	public Call<Token> login(String user, String password)
	{
		return calls.login(user, password);
	}

	public Call<User> getMe(String token)
	{
		return calls.getMe(token);
	}

	/**
	 * Obtener Eventos
	 * @return Call<List<Event>>
	 */
	public Call<List<Event>> getEvents(String token, String since) {
		return calls.getEvents(token, since);
	}

	/**
	 * Obtener Evento
	 * @return Call<List<Event>>
	 */
	public Call<List<Event>> getDetailEvent(String id, String token) {
		return calls.getDetailEvent(id, token);
	}

	/**
	* Sincronizar eventos
	* @return Call<List<Event>>
	*/
	public Call<List<Event>> syncEvents(String token, String since) {
		return calls.syncEvents(token, since);
	}

	/**
	 * Obtener checkin
	 * @return Void
     */
	public Call<Void> checkIn(String assistant, String entrada, String token) {
		// Swaps the first two arguments: calls.checkIn receives entrada, then assistant, then
		// token.
		return calls.checkIn(entrada, assistant, token);
	}

	/**
	 * Obtener checkout
	 * @return Void
     */
	public Call<Void> checkOut(String assistant, String entrada, String token) {
		// Same swap as checkIn: entrada goes first.
		return calls.checkOut(entrada, assistant, token);
	}

	/**
	* Obtener estadisticas
	* @return Call<Stats>
	*/
	public Call<Stats> getSessionStats(String evento, String session, String token) {
		return calls.getSessionStats(evento, session, token);
	}

	/**
	 * Obtener estadisticas
	 * @return Call<Stats>
	 */
	public Call<Stats> getStats(String evento, String token) {
		return calls.getStats(evento, token);
	}

	/**
	* Obtener Listas
	* @return Call<AssistantList>
	*/
	public Call<AssistantList> getLists(String id_evento, String token) {
		return calls.getLists(id_evento, token);
	}
	public Call<AssistantList> syncLists(String id_evento, String since, String token) {
		return calls.syncLists(id_evento, since, token);
	}

	/**
	* Obtener Listas de una sesion
	* @return Call<AssistantList>
	*/
	public Call<AssistantList> getSessionLists(String id_evento, String id_sesion,  String token) {
		return calls.getSessionLists(id_evento, id_sesion, token);
	}

	public Call<AssistantList> syncSessionLists(String id_evento, String id_sesion,  String since, String token) {
		return calls.syncSessionLists(id_evento, id_sesion, since, token);
	}

	/**
	 * Obtener Accesos
	 * @return Call<AssistantList>
	 */
	public Call<AssistantList> getAccesos(String id_evento,  String token) {
		return calls.getAccesos(id_evento, token);
	}

	/**
	 * Obtener Accesos de la session
	 * @return Call<AssistantList>
	 */
	public Call<AssistantList> getAccesosSession(String id_evento, String id_session, String token) {
		return calls.getAccesosSession(id_evento, id_session, token);
	}

	/**
	 * Obtener checkin
	 * @return Void
	 */
	public Call<Void> checkInSinTarifa(String assistant, String entrada, String token, String numero) {
		// Unlike checkIn, this keeps assistant ahead of entrada.
		return calls.checkInSinTarifa(assistant, entrada, token, numero);
	}

	public Call<Void> checkInConTarifa(String assistant, String entrada, String token, String numero, String tarifa) {
		return calls.checkInConTarifa(assistant, entrada, token, numero, tarifa);
	}

	public Call<Void> checkInSession(String assistant, String entrada, String token, String session) {
		// Reorders the arguments to entrada, assistant, session, token.
		return calls.checkInSession(entrada, assistant, session, token);
	}

	public Call<Void> checkOutSession(String assistant, String entrada, String token, String session) {
		return calls.checkOutSession(entrada, assistant, session, token);
	}

	public Call<Void> checkInSinTarifaSession(String assistant, String entrada, String token, String numero, String session) {
		// Keeps assistant first but moves session ahead of token and numero.
		return calls.checkInSinTarifaSession(assistant, entrada, session, token, numero);
	}

	public Call<Void> checkInConTarifaSession(String assistant, String entrada, String token, String numero, String tarifa, String session) {
		return calls.checkInConTarifaSession(assistant, entrada, session, token, numero, tarifa);
	}

	/**
	 * Non-static inner class, so creating one needs an enclosing DataWebServices instance.
	 */
	public class StringConverter implements JsonSerializer<String>, JsonDeserializer<String> {
		@Override
		public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
			// A null source is written as an empty string primitive.
			return src == null ? new JsonPrimitive("") : new JsonPrimitive(src.toString());
		}

		@Override
		public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Returns the primitive's text, so the number 5 becomes "5". A JSON object, array or
			// null is not a primitive, and getAsJsonPrimitive throws IllegalStateException for it.
			return json.getAsJsonPrimitive().getAsString();
		}
	}
}
