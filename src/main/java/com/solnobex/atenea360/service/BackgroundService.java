/*
 * Keeps a local copy of an event's or session's assistant list in step with the server by polling
 * while the service is alive. A local "Service" broadcast carrying eventId and an optional
 * idSession starts or restarts the loop. The runnable waits until no calls are pending and no
 * update is running. It then loads the stored list off the main thread and requests the changes
 * made since the last sync time. Each result is merged into the list by code, the totals are
 * recomputed into preferences, the list is saved, and a "reload" broadcast carries the changed
 * items with their positions.
 */
package com.solnobex.atenea360.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solnobex.atenea360.App;
import com.solnobex.atenea360.entities.Access;
import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.AssistantTicket;
import com.solnobex.atenea360.entities.AssistantTicketList;
import com.solnobex.atenea360.entities.CallCheckList;
import com.solnobex.atenea360.utils.DBHelper;
import com.solnobex.atenea360.utils.TinyDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BackgroundService extends Service {

  /**
   * Polls are scheduled from the response and failure callbacks, so this gap is counted from the
   * end of each request, not at a fixed rate.
   */
  private static final long DELAY = 9000; //9 seconds

  /**
   * Replaced on every "Service" broadcast. It is built on the thread running onReceive, which is
   * the main thread for LocalBroadcastManager.
   */
  private Handler handler;

  private Runnable runnable;

  TinyDB db;

  /**
   * A value of 0 means no session: the event endpoint and eventId-based keys are used. Any other
   * value selects the session endpoint and keys.
   */
  int idSession;

  /**
   * Reloaded from DBHelper on each poll, then changed in place by the merge methods and saved
   * back.
   */
  private AssistantList assistantList;

  /**
   * Set to false in onDestroy, so a runnable that fires afterwards stops without posting itself
   * again.
   */
  private boolean status = true;

  /**
   * Set by the merge methods when a returned item matched or was appended. addTickets resets it
   * first, so addTickets must run before addLists.
   */
  private boolean refreshData = false;

  /**
   * The latest request, kept so that a new broadcast can cancel it.
   */
  Call call;

  LocalBroadcastManager localBroadcastManager;

  private int eventId;


  @Override public void onCreate() {
    super.onCreate();
    db = new TinyDB(getApplicationContext());
    localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    // This receiver is the only place the polling loop starts; onStartCommand adds nothing.
    LocalBroadcastManager.getInstance(getApplicationContext())
        .registerReceiver(broadcastReceiver, new IntentFilter("Service"));
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    return super.onStartCommand(intent, flags, startId);
  }

  @Nullable @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    status = false;
    if (handler != null) {
      // Passing null removes every pending post, including the next poll.
      handler.removeCallbacksAndMessages(null);
    }
    if (localBroadcastManager != null) {
      LocalBroadcastManager.getInstance(getApplicationContext())
          .unregisterReceiver(broadcastReceiver);
    }
  }

  @Override public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
  }



  private void getSyncVentas() {
    call = App.dataWebServices.syncLists(eventId + "", App.preferences.getSyncVentas() + "",
        App.preferences.getAccessToken());
    call.enqueue(new Callback<AssistantList>() {
      @Override public void onResponse(Call<AssistantList> call,
          Response<AssistantList> response) {
        // The next poll is scheduled before the body is looked at, so the loop goes on even when
        // the body is null or skipped.
        handler.postDelayed(runnable, DELAY);
        // No merge while preferences report an update in progress.
        if (response.body() != null && !App.preferences.getUpdating()) {
          List<AssistantTicket> indexTickets = addTickets(response);
          List<AssistantTicketList> indexLists = addLists(response);
          // Moves the sync cursor to the server's query time, so the next request returns only
          // later changes.
          App.preferences.setSyncVentas(response.body().getQuery_time());
          setNumAccess(eventId, indexTickets, indexLists);
          db.putObject("lists" + eventId, assistantList);

          // addLists sets refreshData for every returned list, so in practice a reload is sent
          // whenever either list in the response is non-empty.
          if (response.body().getEntradas().size() > 0 || (response.body().getListas().size() > 0
              && refreshData)) {
            Intent intent = new Intent("reload");
            intent.putParcelableArrayListExtra("indexTickets", (ArrayList<? extends Parcelable>) indexTickets);
            intent.putParcelableArrayListExtra("indexLists", (ArrayList<? extends Parcelable>) indexLists);
            localBroadcastManager.sendBroadcast(intent);
          }

        }
      }

      @Override public void onFailure(Call<AssistantList> call, Throwable t) {
        // A call cancelled by a new "Service" broadcast leaves the polling to the loop that
        // broadcast started.
        if (!call.isCanceled()) {
          handler.postDelayed(runnable, DELAY);
        }
      }
    });
  }

  /**
   * Writes each merged item back at its recorded index, then recomputes the totals. The ticket
   * total counts the stored tickets whose first access has getSalida() == 0. The list total sums
   * the registered attendees of every list. When no items of a kind came back, the stored total is
   * reused. For example, 3 such tickets plus lists with 5 and 2 registered give 3, 7 and an access
   * total of 10.
   */
  private void setNumAccess(int eventId, List<AssistantTicket> tickets,
      List<AssistantTicketList> lists) {
    int totalTickets = 0;
    int totalList = 0;

    for (int i = 0; i < tickets.size(); i++) {
      // The index must be a valid position, which addTickets and addLists guarantee by setting it
      // to a matched or just-appended position.
      assistantList.getEntradas().set(tickets.get(i).getIndex(), tickets.get(i));
    }
    for (int i = 0; i < lists.size(); i++) {
      assistantList.getListas().set(lists.get(i).getIndex(), lists.get(i));
    }

    if (tickets.size() > 0) {
      for (int i = 0; i < assistantList.getEntradas().size(); i++) {
        if (assistantList.getEntradas().get(i).getAccesos().size() > 0 &&
            assistantList.getEntradas().get(i).getAccesos().get(0).getSalida() == 0) {
          totalTickets++;
        }
      }
    } else {
      totalTickets = App.preferences.getTotalTickets(eventId);
    }

    if (lists.size() > 0) {
      for (int i = 0; i < assistantList.getListas().size(); i++) {
        totalList = totalList + assistantList.getListas().get(i).getNum_asistentes_registrado();
      }
    } else {
      totalList = App.preferences.getTotalLists(eventId);
    }

    int totalAccess = totalTickets + totalList;
    App.preferences.setTotalAccess(eventId, totalAccess);
    App.preferences.setTotalTickets(eventId, totalTickets);
    App.preferences.setTotalLists(eventId, totalList);
  }

  /**
   * Same flow as getSyncVentas, but it asks for one session's changes.
   */
  private void getSyncVentas_Session() {
    call = App.dataWebServices.syncSessionLists(eventId + "", idSession + "",
        App.preferences.getSyncVentas() + "", App.preferences.getAccessToken());
    call.enqueue(new Callback<AssistantList>() {
      @Override public void onResponse(Call<AssistantList> call,
          Response<AssistantList> response) {
        handler.postDelayed(runnable, DELAY);
        if (response.body() != null && !App.preferences.getUpdating()) {
          List<AssistantTicket> indexTickets = addTickets(response);
          List<AssistantTicketList> indexLists = addLists(response);
          App.preferences.setSyncVentas(response.body().getQuery_time());
          // The session id is passed as the key here, so the totals and the saved list are stored
          // under idSession rather than eventId.
          setNumAccess(idSession, indexTickets, indexLists);
          db.putObject("lists" + idSession, assistantList);

          if (response.body().getEntradas().size() > 0 || (response.body().getListas().size() > 0
              && refreshData)) {
            Intent intent = new Intent("reload");
            intent.putParcelableArrayListExtra("indexTickets", (ArrayList<? extends Parcelable>) indexTickets);
            intent.putParcelableArrayListExtra("indexLists", (ArrayList<? extends Parcelable>) indexLists);
            localBroadcastManager.sendBroadcast(intent);
          }
        }
      }

      @Override public void onFailure(Call<AssistantList> call, Throwable t) {
        // A cancelled call is not rescheduled; the broadcast that cancelled it has already started
        // a new loop.
        if (!call.isCanceled()) {
          handler.postDelayed(runnable, DELAY);
        }
      }
    });
  }

  /**
   * Compares each returned list's code with every stored list. A match merges the accesses and
   * records the stored position x. No match appends the list and records its new last position.
   * For example, with 4 stored lists, a new code is appended and gets index 4.
   */
  private List<AssistantTicketList> addLists(
      Response<AssistantList> response) {
    List<AssistantTicketList> indexLists = new ArrayList<>();
    for (int i = 0; i < response.body().getListas().size(); i++) {
      boolean match = false;
      for (int x = 0; x < assistantList.getListas().size(); x++) {
        if (assistantList.getListas().get(x).getCodigo()
            .equals(response.body().getListas().get(i).getCodigo())) {
          match = true;
          refreshData = true;
          AssistantTicketList index = setAccessIndexLists(response.body().getListas().get(i),
              assistantList.getListas().get(x));
          index.setIndex(x);
          indexLists.add(index);
        }
      }

      if (!match) {
        refreshData = true;
        response.body().getListas().get(i).setIndex(assistantList.getListas().size() - 1);
        assistantList.getListas().add(response.body().getListas().get(i));
        AssistantTicketList index =
            assistantList.getListas().get(assistantList.getListas().size() - 1);
        index.setIndex(assistantList.getListas().size() - 1);
        indexLists.add(index);
      }
    }
    return indexLists;
  }

  /**
   * Same matching as addLists, but for tickets. It also resets refreshData before anything else.
   */
  private List<AssistantTicket> addTickets(Response<AssistantList> response) {
    List<AssistantTicket> indexTickets = new ArrayList<>();
    refreshData = false;
    for (int i = 0; i < response.body().getEntradas().size(); i++) {
      boolean match = false;
      for (int x = 0; x < assistantList.getEntradas().size(); x++) {
        if (assistantList.getEntradas().get(x).getCodigo()
            .equals(response.body().getEntradas().get(i).getCodigo())) {
          match = true;
          refreshData = true;
          AssistantTicket index = setAccessIndexTickets(response.body().getEntradas().get(i),
              assistantList.getEntradas().get(x));
          index.setIndex(x);
          indexTickets.add(index);
        }
      }
      if (!match) {
        refreshData = true;
        response.body().getEntradas().get(i).setIndex(assistantList.getEntradas().size() - 1);
        assistantList.getEntradas().add(response.body().getEntradas().get(i));
        AssistantTicket index =
            assistantList.getEntradas().get(assistantList.getEntradas().size() - 1);
        index.setIndex(assistantList.getEntradas().size() - 1);
        indexTickets.add(index);
      }
    }
    return indexTickets;
  }

  /**
   * When the stored item has accesses, the incoming first access gets a countId one higher than
   * the stored first access. It is appended to the stored access list, which becomes the incoming
   * item's list. Sorting by countId in descending order puts the newest first: stored [5, 4] plus
   * the incoming access gives [6, 5, 4]. Only the incoming first access is carried over, and it
   * must exist.
   */
  private AssistantTicketList setAccessIndexLists(AssistantTicketList list,
      AssistantTicketList assistantTicketList) {
    List<Access> access = assistantTicketList.getAccesos();
    if (access.size() > 0) {
      int lastCount = access.get(0).getCountId();
      int newCount = lastCount + 1;
      list.getAccesos().get(0).setCountId(newCount);

      List<Access> accessAssistantList = assistantTicketList.getAccesos();
      accessAssistantList.add(list.getAccesos().get(0));
      list.setAccesos(accessAssistantList);

      Collections.sort(list.getAccesos(), new Comparator<Access>() {
        @Override @SuppressLint("NewApi") public int compare(Access o1, Access o2) {
          return Integer.compare(o2.getCountId(), o1.getCountId());
        }
      });
    } else {
      // With no stored accesses, the incoming ones are kept as they are.
      list.setAccesos(list.getAccesos());
    }
    return list;
  }

  /**
   * Same merge as setAccessIndexLists, but for a ticket's accesses.
   */
  private AssistantTicket setAccessIndexTickets(AssistantTicket ticket,
      AssistantTicket assistantTicket) {
    List<Access> access = assistantTicket.getAccesos();
    if (access.size() > 0) {
      int lastCount = access.get(0).getCountId();
      int newCount = lastCount + 1;
      ticket.getAccesos().get(0).setCountId(newCount);

      List<Access> accessAssistantTicket = assistantTicket.getAccesos();
      accessAssistantTicket.add(ticket.getAccesos().get(0));
      ticket.setAccesos(accessAssistantTicket);

      Collections.sort(ticket.getAccesos(), new Comparator<Access>() {
        @Override @SuppressLint("NewApi") public int compare(Access o1, Access o2) {
          return Integer.compare(o2.getCountId(), o1.getCountId());
        }
      });
    } else {
      ticket.setAccesos(ticket.getAccesos());
    }
    return ticket;
  }

  /**
   * Loads the stored list on a background thread, then starts the request in onPostExecute on the
   * main thread. The merge therefore always works on a freshly loaded assistantList.
   */
  public class AsyncTaskGetDataBase extends AsyncTask<Void, Void, Void> {

    @Override protected Void doInBackground(Void... voids) {
      if (idSession == 0) {
        assistantList = DBHelper.getAssistantList(eventId);
      } else {
        assistantList = DBHelper.getAssistantList(idSession);
      }
      return null;
    }

    @Override protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      if (idSession == 0) {
        getSyncVentas();
      } else {
        getSyncVentas_Session();
      }
    }
  }

  BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // getExtras() must be non-null. A missing idSession defaults to 0, and so does a missing
      // eventId.
      idSession = intent.getExtras().getInt("idSession", 0);
      eventId = intent.getExtras().getInt("eventId");
      // Drop the previous polling loop from the handler it was posted on
      if (handler != null && runnable != null) {
        handler.removeCallbacks(runnable);
      }
      // A fresh handler is created after the old loop's runnable has been removed from the
      // previous one.
      handler = new Handler();
      // Cancelling makes onFailure see isCanceled(), so the old request does not post another
      // poll.
      if (call != null && call.isExecuted()) {
        call.cancel();
      }
      runnable = new Runnable() {
        @Override public void run() {
          Log.e("SERVICE", "run background call: ");
          // The count of queued pending calls; a missing list counts as zero.
          CallCheckList pendingCalls = DBHelper.getCallCheckList();
          int countPending = 0;
          if (pendingCalls != null) {
            countPending = pendingCalls.getCallChecks().size();
          }
          if (status) {
            Log.e("SERVICE", "pending calls service update: " + countPending);
            // Syncs only when nothing is pending and no update is running; otherwise it retries
            // after DELAY.
            if (!App.preferences.getUpdating() && countPending == 0) {
              new AsyncTaskGetDataBase().execute();
            } else {
              handler.postDelayed(runnable, DELAY);
            }
          }
        }
      };
      // The first poll runs at once, inside onReceive.
      runnable.run();
    }
  };
}
