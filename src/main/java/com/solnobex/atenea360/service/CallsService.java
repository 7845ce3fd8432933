/*
 * Drains a queue of pending check-in and check-out requests by sending them to the web service one
 * at a time, polling for new work every ten seconds. A Handler loop started in onCreate calls
 * checkPendingCalls, which passes to launchCalls. launchCalls takes the head of the queue and
 * sends it through one of eight request methods, chosen by ticket or list, check-in or check-out,
 * tarifa and session. Each successful answer removes the matching entry, stores the queue and a
 * per-event or per-session pending list, then calls launchCalls again, so the chain runs until the
 * queue is empty or a request fails. The doingChecks flag is shared by the poll and the callbacks
 * and keeps a second chain from starting while one request is in flight.
 */
package com.solnobex.atenea360.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solnobex.atenea360.App;
import com.solnobex.atenea360.entities.CallCheck;
import com.solnobex.atenea360.entities.CallCheckList;
import com.solnobex.atenea360.utils.DBHelper;
import com.solnobex.atenea360.utils.TinyDB;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallsService extends Service
{
    /**
     * Working copy of the queued calls, reassigned from DBHelper before each use; savePending
     * filters whatever this holds at the moment it is called.
     */
    private List<CallCheck> calls;
    private TinyDB tinyDB;
    /**
     * Wrapper around the queue; after a removal the shortened list is put back into it and the
     * whole object is stored under the key "calls".
     */
    private CallCheckList finalCalls;
    /**
     * True from the moment launchCalls sends a request until the queue is found empty or a request
     * fails; while it is true each poll tick does nothing.
     */
    private boolean doingChecks = false;
    private Handler handler;
    private Runnable runnable;
    /**
     * Milliseconds between poll ticks, so 10000 gives one tick every ten seconds.
     */
    private static final long DELAY = 10000;
    /**
     * Used only to send the in-process "pending" broadcast once the queue has been drained.
     */
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate()
    {
        super.onCreate();
        tinyDB = new TinyDB(getApplicationContext());
        // A Handler built without a Looper binds to the thread running onCreate, which for a
        // service is the main thread, so every poll tick runs there.
        handler = new Handler();
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        if (runnable != null)
        {
            handler.removeCallbacks(runnable);
        }
        runnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (!doingChecks)
                {
                    checkPendingCalls();
                }

                // The runnable reposts itself on every tick, whether or not a check was started,
                // so polling lasts for the life of the service and only onDestroy ends it.
                handler.postDelayed(runnable, DELAY);
            }
        };
        // Runs the first tick at once, inside onCreate, instead of waiting the first ten seconds.
        runnable.run();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null refuses binding; the service only works when it is started.
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (handler!=null)
        {
            // A null token removes every posted message and callback, which ends the poll loop;
            // Retrofit requests already enqueued are not cancelled here.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * <p>Revisa que calls hay pendientes de llamar</p>
     * */
    private void checkPendingCalls()
    {
        // A null result means no stored queue, so the tick ends without touching doingChecks.
        finalCalls = DBHelper.getCallCheckList();
        if(finalCalls!=null)
        {
            calls = finalCalls.getCallChecks();
            launchCalls();
        }
    }

    /**
     * <p>Realiza la llamada correspondiente</p>
     * */
    private void launchCalls()
    {
        // The queue is read again here, not taken from the fields, because this method is also the
        // next step of every success callback and must see the queue as it was just stored.
        finalCalls = DBHelper.getCallCheckList();
        calls = finalCalls.getCallChecks();
        if (calls!=null)
        {
            if (calls.size()>0) {
                Log.e("CALLS", "launchCalls: "+calls.size());
                // Set before the request goes out, so a poll tick that fires while the answer is
                // pending does not send the same head entry a second time.
                doingChecks = true;
                // The preference flag is set here and cleared only in the empty-queue branch
                // below; the error paths reset doingChecks alone.
                App.preferences.setUpdating(true);
                // Only the head is sent. The rest follow one by one as each success calls
                // launchCalls again, so requests go out in queue order and never in parallel.
                CallCheck callItem = calls.get(0);
                int idSession = callItem.getIdSession();
                // For example, a check-in that is not a ticket, has a tarifa and has idSession 0
                // reaches checkInListTarifa.
                if (callItem.isCheckIn())
                {
                    //Checkin
                    if (callItem.isTicket()) // If is Checkin -> Ticket
                    {
                        if (idSession!=0) //if ticket is in session
                        {
                            checkInTicketSession(callItem);
                        }else // if ticket isn't in session
                        {
                            checkInTicket(callItem);
                        }
                    } else {// if is Checkin -> Listados
                        if (callItem.isHaveTarifa()) // if the list has tarifas
                        {

                            if (idSession!=0) //if the list is in session
                            {
                                checkInListTarifaSession(callItem);
                            } else //if the list isn´t in session
                            {
                                checkInListTarifa(callItem);
                            }

                        } else // if List doesn't have tarifas
                        {
                            if (idSession!=0) //if list is in session
                            {
                                checkInListSession(callItem);
                            } else //if list isn´t in session
                            {
                                checkInList(callItem);
                            }

                        }
                    }// end of listados
                } else // if isn't checkin (Checkout)
                {
                    // The check-out branch does not look at isTicket or isHaveTarifa; every
                    // check-out uses the ticket endpoints with code_ticket and ticket_id.
                    if (idSession!=0) //Ticket in session
                    {
                        checkOutTicketSession(callItem);
                    } else // ticket not in session
                    {
                        checkOutTicket(callItem);
                    }
                }
            } else
            {
                Log.e("-- calls", "launchCalls: "+calls.size());
                // Reached only when the queue is empty. Both busy flags are cleared, and receivers
                // of the "pending" action learn that nothing is left to send.
                doingChecks = false;
                App.preferences.setUpdating(false);
                localBroadcastManager.sendBroadcast(new Intent("pending"));
            }
        }

    }

    /**
     * @param callItem call to be executed
     * <p>Checkout de un ticket single en una sesión</p>
     * */
    private void checkOutTicketSession(final CallCheck callItem)
    {
        // Numeric ids travel as strings built with + "", so ticket id 345 in session 12 is sent as
        // "345" and "12". The access token is read when the request is built.
        Call<Void> check = App.dataWebServices.checkOutSession(callItem.getCode_ticket(), callItem.getTicket_id() + "", App.preferences.getAccessToken(), callItem.getIdSession()+"");
        Log.e("CALLS", "execute: " + callItem.getCode_ticket() + " size:" + calls.size());
        check.enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if (response.isSuccessful())
                {
                    // The queue is reloaded, and the first ticket check-out with the same
                    // code_ticket is removed. The !exist test stops the loop after one removal, so
                    // two queued check-outs of one code take two round trips.
                    finalCalls = DBHelper.getCallCheckList();
                    calls = finalCalls.getCallChecks();
                    boolean exist = false;
                    for (int i = 0; i < calls.size() && !exist; i++)
                    {
                        if (calls.get(i).isTicket()&&!calls.get(i).isCheckIn())
                        {
                            String callToRemove = calls.get(i).getCode_ticket();
                            if (callToRemove.equals(callItem.getCode_ticket()))
                            {
                                int idSession = callItem.getIdSession();
                                calls.remove(i);
                                finalCalls.setCallChecks(calls);
                                tinyDB.putObject("calls", finalCalls);
                                // The session's own calls still queued are written under a key with
                                // the session id appended. For example, idSession 12 gives "calls12".
                                savePending(idSession);
                                exist = true;
                            }
                        }
                    }
                    // launchCalls runs even when no entry matched; then nothing was removed and
                    // the same head entry is sent again.
                    launchCalls();
                    Log.e("CALLS", "response: size: " + calls.size());

                } else
                {
                    // An error answer keeps the call queued, and the next poll sends it again.
                    doingChecks = false;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                // A network failure or exception leaves the entry queued exactly like an error
                // answer, and the next poll tick retries it from the head.
                Log.e("ERROR", "onFailure: " + t.getMessage());
                doingChecks = false;
            }
        });
    }

    /**
     * @param callItem call to be executed
     * <p>Checkout de un ticket single Lista y no sesión</p>
     * */
    private void checkOutTicket(final CallCheck callItem)
    {
        // Same flow as checkOutTicketSession, without the session parameter; the pending list is
        // keyed by the ticket id instead.
        Call<Void> check = App.dataWebServices.checkOut(callItem.getCode_ticket(), callItem.getTicket_id() + "", App.preferences.getAccessToken());
        Log.e("CALLS", "execute: " + callItem.getCode_ticket() + " size:" + calls.size());
        check.enqueue(new Callback<Void>()
        {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if (response.isSuccessful())
                {
                    finalCalls = DBHelper.getCallCheckList();
                    calls = finalCalls.getCallChecks();
                    boolean exist = false;
                    for(int i = 0; i<calls.size() && !exist; i++)
                    {
                        if(calls.get(i).isTicket()&&!calls.get(i).isCheckIn())
                        {
                            String callToRemove = calls.get(i).getCode_ticket();
                            if (callToRemove.equals(callItem.getCode_ticket()))
                            {
                                int id = callItem.getTicket_id();
                                calls.remove(i);
                                finalCalls.setCallChecks(calls);
                                tinyDB.putObject("calls", finalCalls);
                                // Without a session, the ticket id forms the second key. For
                                // example, ticket 345 gives "calls345".
                                savePending(id);
                                exist = true;
                            }
                        }
                    }
                    launchCalls();
                    Log.e("CALLS", "response: size: " + calls.size());
                } else
                {
                    doingChecks = false;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                Log.e("ERROR", "onFailure: " + t.getMessage());
                doingChecks = false;
            }
        });
    }

    /**
     * @param callItem call to be executed
     * <p>Checkin a una Lista sin Tarifas en sesión</p>
     * */
    private void checkInListSession(final CallCheck callItem)
    {
        // A list check-in is identified by id_access, code_assistant and numList, plus the session
        // id; numList and idSession are sent as strings.
        Call<Void> check = App.dataWebServices.checkInSinTarifaSession(callItem.getId_access(),callItem.getCode_assistant(),App.preferences.getAccessToken(),callItem.getNumList()+"",callItem.getIdSession()+"");
        check.enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if (response.isSuccessful())
                {
                    finalCalls = DBHelper.getCallCheckList();
                    calls = finalCalls.getCallChecks();
                    boolean exist = false;
                    for (int i = 0; i < calls.size() && !exist; i++)
                    {
                        //list no tarifa
                        if (!calls.get(i).isTicket()&&calls.get(i).isHaveTarifa()==false)
                        {

                            // Among list entries without a tarifa, the match is made on
                            // code_assistant alone; the check-in flag is not compared.
                            String callToRemove = calls.get(i).getCode_assistant();
                            //si es el call que se hizo
                            if (callToRemove.equals(callItem.getCode_assistant()))
                            {
                                int idSession=callItem.getIdSession();
                                //elimina el call que acaba de hacer
                                calls.remove(i);
                                finalCalls.setCallChecks(calls);
                                //guarda los datos
                                tinyDB.putObject("calls", finalCalls);
                                savePending(idSession);
                                exist = true;
                            }
                        }
                    }
                    launchCalls();
                    Log.e("-- calls execute", "launchCalls: "+calls.size());
                } else
                {
                    doingChecks = false;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                Log.e("ERROR", "onFailure: " + t.getMessage());
                doingChecks = false;
            }
        });
    }

    /**
     * @param callItem call to be executed
     * <p>Checkin a una Lista sin Tarifas</p>
     * */
    private void checkInList(final CallCheck callItem)
    {
        // Same request as checkInListSession without the session id; the pending key comes from
        // id_access.
        Call<Void> check = App.dataWebServices.checkInSinTarifa(callItem.getId_access(),callItem.getCode_assistant(),App.preferences.getAccessToken(),callItem.getNumList()+"");
        check.enqueue(new Callback<Void>()
        {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if (response.isSuccessful())
                {
                    finalCalls = DBHelper.getCallCheckList();
                    calls = finalCalls.getCallChecks();
                    boolean exist = false;
                    for (int i = 0; i < calls.size() && !exist; i++)
                    {
                        //list no tarifa
                        if (!calls.get(i).isTicket()&&calls.get(i).isHaveTarifa()==false)
                        {
                            String callToRemove = calls.get(i).getCode_assistant();
                            //si es el call que se hizo
                            if (callToRemove.equals(callItem.getCode_assistant()))
                            {
                                // id_access is stored as a string and must parse as a decimal int
                                // to build the key, so "77" gives 77 and the pending list goes
                                // under "calls77".
                                int id = Integer.valueOf(callItem.getId_access());
                                //elimina el call que acaba de hacer
                                calls.remove(i);
                                finalCalls.setCallChecks(calls);
                                //guarda los datos
                                tinyDB.putObject("calls", finalCalls);
                                savePending(id);
                                exist = true;
                            }
                        }
                    }

                    launchCalls();
                    Log.e("-- calls execute", "launchCalls: "+calls.size());
                } else
                {
                    doingChecks = false;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                Log.e("ERROR", "onFailure: " + t.getMessage());
                doingChecks = false;
            }
        });
    }

    /**
     * @param callItem call to be executed
     * <p>Checkin a una Lista con Tarifas en sesion</p>
     * */
    private void checkInListTarifaSession(final CallCheck callItem)
    {
        // Tarifa list check-ins also send the tarifa quantity and tarifa id as strings, so a
        // quantity of 3 at tarifa 8 goes out as "3" and "8".
        Call<Void> call =App.dataWebServices.checkInConTarifaSession(callItem.getId_access(),callItem.getCode_assistant(),App.preferences.getAccessToken(),callItem.getTarifaCantidad()+"",callItem.getTarifaId()+"",callItem.getIdSession()+"");
        call.enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if (response.isSuccessful())
                {
                    finalCalls = DBHelper.getCallCheckList();
                    calls = finalCalls.getCallChecks();
                    boolean exist = false;
                    // Only list entries that have a tarifa can match, so a tarifa-less entry with
                    // the same code_assistant stays queued.
                    for (int i = 0; i < calls.size() && !exist; i++)
                    {
                        //list tarifa
                        if (!calls.get(i).isTicket()&&calls.get(i).isHaveTarifa())
                        {
                            String callToRemove = calls.get(i).getCode_assistant();
                            //si es el call que se hizo
                            if (callToRemove.equals(callItem.getCode_assistant()))
                            {
                                int idSession= callItem.getIdSession();
                                //elimina el call que acaba de hacer
                                calls.remove(i);
                                finalCalls.setCallChecks(calls);
                                //guarda los datos
                                tinyDB.putObject("calls", finalCalls);
                                savePending(idSession);
                                exist = true;
                            }
                        }
                    }

                    launchCalls();
                    Log.e("-- calls execute", "launchCalls: "+calls.size());
                } else
                {
                    doingChecks = false;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                Log.e("ERROR", "onFailure: " + t.getMessage());
                doingChecks = false;
            }
        });
    }

    /**
     * @param callItem call to be executed
     * <p>Checkin a una Lista con Tarifas</p>
     * */
    private void checkInListTarifa(final CallCheck callItem)
    {
        // Same as checkInListTarifaSession without the session id, keyed by id_access like
        // checkInList.
        Call<Void> call =App.dataWebServices.checkInConTarifa(callItem.getId_access(),callItem.getCode_assistant(),App.preferences.getAccessToken(),callItem.getTarifaCantidad()+"",callItem.getTarifaId()+"");
        call.enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if (response.isSuccessful())
                {
                    finalCalls = DBHelper.getCallCheckList();
                    calls = finalCalls.getCallChecks();
                    boolean exist = false;
                    for (int i = 0; i < calls.size() && !exist; i++)
                    {
                        //list tarifa
                        if (!calls.get(i).isTicket()&&calls.get(i).isHaveTarifa())
                        {
                            String callToRemove = calls.get(i).getCode_assistant();
                            //si es el call que se hizo
                            if (callToRemove.equals(callItem.getCode_assistant()))
                            {
                                // parseInt gives the same int that Integer.valueOf gives in
                                // checkInList, so both list paths build the same kind of "calls" +
                                // access id key.
                                int id = Integer.parseInt(callItem.getId_access());
                                //elimina el call que acaba de hacer
                                calls.remove(i);
                                finalCalls.setCallChecks(calls);
                                //guarda los datos
                                tinyDB.putObject("calls", finalCalls);
                                savePending(id);
                                exist = true;
                            }
                        }
                    }
                    launchCalls();
                    Log.e("-- calls execute", "launchCalls: "+calls.size());
                } else
                {
                    doingChecks = false;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                Log.e("ERROR", "onFailure: " + t.getMessage());
                doingChecks = false;
            }
        });
    }

    /**
     * @param callItem call to be executed
     * <p>Checkin de un ticket single Sesion</p>
     * */
    private void checkInTicketSession(final CallCheck callItem)
    {
        // Mirrors checkOutTicketSession, but calls the check-in endpoint and matches only check-in
        // entries.
        Call<Void> check = App.dataWebServices.checkInSession(callItem.getCode_ticket(), callItem.getTicket_id() + "", App.preferences.getAccessToken(), callItem.getIdSession()+"");
        Log.e("CALLS", "execute: " + callItem.getCode_ticket() + " size:" + calls.size());
        check.enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if (response.isSuccessful())
                {
                    finalCalls = DBHelper.getCallCheckList();
                    calls = finalCalls.getCallChecks();
                    boolean exist = false;
                    for (int i = 0; i < calls.size() && !exist; i++)
                    {
                        // Requiring isCheckIn means a successful check-in of code X cannot remove
                        // a queued check-out of X; that check-out keeps its own place in the
                        // queue.
                        if (calls.get(i).isTicket()&&calls.get(i).isCheckIn())
                        {
                            String callToRemove = calls.get(i).getCode_ticket();
                            if (callToRemove.equals(callItem.getCode_ticket()))
                            {
                                int idSession = callItem.getIdSession();
                                calls.remove(i);
                                finalCalls.setCallChecks(calls);
                                tinyDB.putObject("calls", finalCalls);
                                savePending(idSession);
                                exist = true;
                            }
                        }
                    }
                    launchCalls();
                    Log.e("CALLS", "response: size: " + calls.size());

                } else
                {
                    doingChecks = false;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                Log.e("ERROR", "onFailure: " + t.getMessage());
                doingChecks = false;
            }
        });
    }

    /**
     * @param callItem call to be executed
     * <p>Checkin de un ticket single Lista no sesion</p>
     * */
    private void checkInTicket(final CallCheck callItem)
    {
        // Non-session ticket check-in: sends the code and ticket id, then on success removes the
        // first queued ticket check-in with the same code.
        Call<Void> check = App.dataWebServices.checkIn(callItem.getCode_ticket(), callItem.getTicket_id() + "", App.preferences.getAccessToken());
        Log.e("CALLS", "execute: " + callItem.getCode_ticket() + " size:" + calls.size());
        check.enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                if (response.isSuccessful())
                {
                    finalCalls = DBHelper.getCallCheckList();
                    calls = finalCalls.getCallChecks();
                    boolean exist = false;
                    for (int i = 0; i < calls.size() && !exist; i++)
                    {
                        if (calls.get(i).isTicket()&&calls.get(i).isCheckIn())
                        {
                            String callToRemove = calls.get(i).getCode_ticket();
                            if (callToRemove.equals(callItem.getCode_ticket()))
                            {
                                // A non-session ticket check-in keeps its pending list under the
                                // ticket id, the same as checkOutTicket.
                                int id = callItem.getTicket_id();
                                calls.remove(i);
                                finalCalls.setCallChecks(calls);
                                tinyDB.putObject("calls", finalCalls);
                                savePending(id);
                                exist = true;
                            }
                        }
                    }

                    launchCalls();
                    Log.e("CALLS", "response: size: " + calls.size());
                } else
                {
                    doingChecks = false;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                Log.e("ERROR", "onFailure: " + t.getMessage());
                doingChecks = false;
            }
        });
    }

    /**
     * @param id event or session id whose pending list is kept under "calls" + id
     * <p>Guarda como pendientes de ese evento o sesión los calls suyos que quedan en la cola</p>
     * */
    private void savePending(int id)
    {
        // Must run after the caller has reloaded calls and removed the sent entry, so the stored
        // pending list holds only entries still unsent.
        List<CallCheck> pending = new ArrayList<>();
        for (CallCheck check : calls)
        {
            // The same id each response above builds its key from: the session, else the ticket
            // id of a ticket or the access id of a list.
            int checkId = check.getIdSession() != 0 ? check.getIdSession()
                    : check.isTicket() ? check.getTicket_id() : Integer.parseInt(check.getId_access());
            // Entries whose derived id differs are skipped. For example, with id 12, an entry in
            // session 12 is kept, and a ticket with no session and ticket id 12 is also kept.
            if (checkId == id)
            {
                pending.add(check);
            }
        }
        CallCheckList pendingCalls = new CallCheckList();
        pendingCalls.setCallChecks(pending);
        // The key is overwritten each time, and an empty list is written rather than the key being
        // removed. If session 12 has one entry left, "calls12" holds one item; once that is sent,
        // it holds an empty list.
        tinyDB.putObject("calls" + id, pendingCalls);
    }
}
