/*
 * Declares the Retrofit endpoints of the remote API: login, events, statistics, sales lists, and
 * check-in or check-out of codes. Retrofit builds each request from the annotations and appends
 * the relative path to a base URL set elsewhere. Login posts the credentials as form fields and
 * returns a Token. Every other call sends that token as the "token" query parameter. Most
 * endpoints also have a session variant that adds the session id as an extra path segment.
 */
package com.solnobex.atenea360.data.remote;

import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.Event;
import com.solnobex.atenea360.entities.Stats;
import com.solnobex.atenea360.entities.Token;
import com.solnobex.atenea360.entities.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Calls {

    @FormUrlEncoded
    @POST("auth")
    Call<Token> login(
            @Field("user") String username,
            @Field("password") String password
    );

    /**
     * getEvents and syncEvents send identical requests; "desde" carries the timestamp, and a null
     * value leaves that query parameter out.
     */
    @GET("eventos")
    Call<List<Event>> getEvents(@Query("token") String token,
                                @Query("desde") String timeStamp);

    @GET("eventos")
    Call<List<Event>> syncEvents(@Query("token") String token,
                                 @Query("desde") String timeStamp);

    /**
     * The detail of a single id still comes back typed as a list of events.
     */
    @GET("eventos/{id}")
    Call<List<Event>> getDetailEvent(@Path("id") String id,
                                @Query("token") String token);

    @GET("url/url")
    Call<Void> register(@Query("test") String test);

    @GET("me")
    Call<User> getMe(@Query("token") String token);

    @GET("estadisticas/{id}")
    Call<Stats> getStats(@Path("id") String id,
                         @Query("token") String token);

    /**
     * The session form puts idSession after the event id, so event 5 and session 2 give
     * estadisticas/5/2.
     */
    @GET("estadisticas/{id}/{idSession}")
    Call<Stats> getSessionStats(@Path("id") String id,
                                @Path("idSession") String idSession,
                         @Query("token") String token);

    /**
     * The get and sync forms share the ventas path, and the sync form only adds the "updated"
     * timestamp. Passing null to it therefore produces the same request as getLists.
     */
    @GET("ventas/{id}")
    Call<AssistantList> getLists(@Path("id") String id,
                                 @Query("token") String token);

    @GET("ventas/{id}")
    Call<AssistantList> syncLists(@Path("id") String id,
                                 @Query("updated") String timeStamp,
                                 @Query("token") String token);

    @GET("ventas/{id}/{idSession}")
    Call<AssistantList> getSessionLists(@Path("id") String id,
                                 @Path("idSession") String idSession,
                                 @Query("token") String token);

    @GET("ventas/{id}/{idSession}")
    Call<AssistantList> syncSessionLists(@Path("id") String id,
                                         @Path("idSession") String idSession,
                                  @Query("updated") String timeStamp,
                                  @Query("token") String token);

    /**
     * Check-in and check-out return no body, so success can only be read from the HTTP status of
     * the response.
     */
    @GET("accesos/{id}/checkin/{code}")
    Call<Void> checkIn(@Path("id") String id,
                            @Path("code") String code,
                            @Query("token") String token);

    @GET("accesos/{id}/checkin/{code}/{session}")
    Call<Void> checkInSession(@Path("id") String id,
                       @Path("code") String code,
                       @Path("session") String session,
                       @Query("token") String token);

    @GET("accesos/{id}/checkout/{code}")
    Call<Void> checkOut(@Path("id") String id,
                       @Path("code") String code,
                       @Query("token") String token);

    @GET("accesos/{id}/checkout/{code}/{session}")
    Call<Void> checkOutSession(@Path("id") String id,
                        @Path("code") String code,
                        @Path("session") String session,
                        @Query("token") String token);

    /**
     * Uses the same path as checkIn and adds the num_asistentes_incr and id_lista_tarifa query
     * values. All ids and counts travel as strings, for example "3".
     */
    @GET("accesos/{id}/checkin/{code}")
    Call<Void> checkInConTarifa(@Path("id") String id,
                       @Path("code") String code,
                       @Query("token") String token,
                       @Query("num_asistentes_incr") String num_asistentes,
                       @Query("id_lista_tarifa") String tarifa);

    @GET("accesos/{id}/checkin/{code}/{session}")
    Call<Void> checkInConTarifaSession(@Path("id") String id,
                       @Path("code") String code,
                        @Path("session") String session,
                       @Query("token") String token,
                       @Query("num_asistentes_incr") String num_asistentes,
                       @Query("id_lista_tarifa") String tarifa);

    /**
     * Same as checkInConTarifa but without id_lista_tarifa.
     */
    @GET("accesos/{id}/checkin/{code}")
    Call<Void> checkInSinTarifa(@Path("id") String id,
                       @Path("code") String code,
                       @Query("token") String token,
                                @Query("num_asistentes_incr") String num_asistentes);

    @GET("accesos/{id}/checkin/{code}/{session}")
    Call<Void> checkInSinTarifaSession(@Path("id") String id,
                       @Path("code") String code,
                        @Path("session") String session,
                       @Query("token") String token,
                       @Query("num_asistentes_incr") String num_asistentes);

    /**
     * Access info comes back in the same AssistantList shape as the sales lists, either for the
     * whole event or, in the second form, for one session.
     */
    @GET("accesos/info/{id}")
    Call<AssistantList> getAccesos(@Path("id") String id,
                                   @Query("token") String token);
    @GET("accesos/info/{id}/{idSession}")
    Call<AssistantList> getAccesosSession(@Path("id") String id,
                                   @Path("idSession") String idSession,
                                   @Query("token") String token);
}
