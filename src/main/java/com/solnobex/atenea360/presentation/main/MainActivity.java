/*
 * Shows the event list of a logged-in user and lets them pick an event or one of its sessions.
 * onCreate sends users without a token to LoginActivity; otherwise launchMain starts CallsService,
 * which onDestroy stops, and loads the cached event list. Depending on the cache and the network,
 * it then renders and refreshes the list, fetches it fresh, or shows a no-connection dialog. Both
 * network callbacks store the list in TinyDB under "eventList", record a sync time in seconds and
 * call setAdapterListEvents. That method sorts the events by start date, shows the earliest in the
 * header and puts the rest in a two-column grid. Picking an event with no sessions opens
 * EventActivity directly; otherwise a bottom dialog groups its sessions by day. In both cases the
 * event object travels through TinyDB key "event", and its id and session details travel as intent
 * extras.
 */
package com.solnobex.atenea360.presentation.main;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.solnobex.atenea360.App;
import com.solnobex.atenea360.R;
import com.solnobex.atenea360.adapters.AdapterEvents;
import com.solnobex.atenea360.adapters.AdapterSessionDate;
import com.solnobex.atenea360.entities.CallCheck;
import com.solnobex.atenea360.entities.Event;
import com.solnobex.atenea360.entities.EventList;
import com.solnobex.atenea360.entities.Session;
import com.solnobex.atenea360.entities.SessionList;
import com.solnobex.atenea360.presentation.event.EventActivity;
import com.solnobex.atenea360.presentation.login.LoginActivity;
import com.solnobex.atenea360.service.CallsService;
import com.solnobex.atenea360.utils.DBHelper;
import com.solnobex.atenea360.utils.TinyDB;
import com.solnobex.atenea360.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {


    @BindView(R.id.mainBackgroundItem)
    ImageView mainBackgroundItem;
    @BindView(R.id.mainEventSync)
    TextView mainEventSync;
    @BindView(R.id.mainEventDayOfMonth)
    TextView mainEventDayOfMonth;
    @BindView(R.id.mainEventDayOfWeek)
    TextView mainEventDayOfWeek;
    @BindView(R.id.mainEventMonth)
    TextView mainEventMonth;
    @BindView(R.id.mainEventName)
    TextView mainEventName;
    @BindView(R.id.mainEventButton)
    RelativeLayout mainEventButton;
    @BindView(R.id.list_events)
    RecyclerView listEvents;
    @BindView(R.id.ivBluetooth)
    ImageView ivBluetooth;
    @BindView(R.id.ivExit)
    ImageView ivExit;


    /**
     * The earliest event after sorting, shown in the header. setAdapterListEvents sets it before
     * fillMainEvent makes the header button visible, and onViewClicked reads it.
     */
    Event mainEvent;
    EventList eventList;
    /**
     * After setAdapterListEvents runs with more than one event, this holds only the grid items,
     * meaning every event but the earliest. Grid click positions index into this list.
     */
    List<Event> events = new ArrayList<>();
    List<SessionList> sessionList = new ArrayList<>();
    Context context;
    TinyDB db;
    Event eventSelected;
    /**
     * The id of mainEvent, sent as the "eventId" extra by onViewClicked when the event has no
     * sessions.
     */
    private int eventId;


    /**
     * Groups sessions by start day, keyed by Date.toString() of that day at midnight. It is
     * rebuilt each time a sessions dialog opens.
     */
    Map<String, SessionList> fechas;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // A non-null access token is the only test for being logged in.
        if (App.preferences.getAccessToken() != null) {
            launchMain();


        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            // Finishing means Back from the login screen does not come back to an empty main
            // screen.
            finish();
        }

    }

    private void launchMain() {


        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // The service is started on every launch of the main layout and stopped in onDestroy.
        this.startService(new Intent(context, CallsService.class));

        db = new TinyDB(getApplicationContext());
        eventList = new EventList();

        if (!App.preferences.getBluetoothStatus()) {
            ivBluetooth.setImageResource(R.drawable.ic_bluetooth_disabled_white);
        }

        // The EventList from DBHelper replaces the empty one made above. Later network callbacks
        // write into this same object.
        eventList = DBHelper.getEventList();

        if (eventList.getEvents() != null) {
            events = eventList.getEvents();
        } else
            events = new ArrayList<>();

        // With cached events, the list is shown at once and synced only when online. With no
        // cached events, the user gets the dialog if offline, or a full fetch if online.
        if (events.size() > 0) {
            setAdapterListEvents();
            if (Utils.isNetworkAvailable(context)) {
                syncEvents();
            }

        } else if (!Utils.isNetworkAvailable(context)) {
            showDialogConnection();

        } else {
            getEvents();

        }

    }

    private void getEvents() {

        // The last sync time, in epoch seconds as written below, is sent as a string. Before the
        // first sync it is whatever getSyncEvents returns by default.
        App.dataWebServices.getEvents(App.preferences.getAccessToken(), "" + App.preferences.getSyncEvents()).enqueue(new Callback<List<Event>>() {
            @Override
            public void onResponse(Call<List<Event>> call, Response<List<Event>> response) {
                // An error response carries no body
                if (response.body() == null) {
                    return;
                }
                // A full fetch replaces the whole list instead of merging it.
                events = response.body();
                eventList.setEvents(events);
                db.putObject("eventList", eventList);
                // Dividing by 1000 stores seconds, not milliseconds. Later getEvents and
                // syncEvents calls send this value.
                App.preferences.setSyncEvents(System.currentTimeMillis() / 1000);
                setAdapterListEvents();

            }

            @Override
            public void onFailure(Call<List<Event>> call, Throwable t) {
                MainActivity.this.showDialogConnection();
            }
        });


    }

    private void syncEvents() {

        App.dataWebServices.syncEvents(App.preferences.getAccessToken(), "" + App.preferences.getSyncEvents()).enqueue(new Callback<List<Event>>() {
            @Override
            public void onResponse(Call<List<Event>> call, Response<List<Event>> response) {
                if (response.body() != null) {
                    // The list is reloaded from eventList because the events field may hold only
                    // the grid subset left by an earlier setAdapterListEvents call.
                    events = eventList.getEvents();
                    // Each returned event replaces any stored event with the same id, or is
                    // appended if none matches. For example, stored ids [1,2] and returned ids
                    // [2,3] give [1, new 2, 3].
                    for (int i = 0; i < response.body().size(); i++) {
                        boolean match = false;

                        for (int x = 0; x < events.size(); x++) {

                            if (events.get(x).getInfo().getId() == response.body().get(i).getInfo().getId()) {
                                match = true;
                                events.set(x, response.body().get(i));


                            }

                        }
                        if (!match) {
                            events.add(response.body().get(i));

                        }

                    }


                    eventList.setEvents(events);
                    db.putObject("eventList", eventList);
                    App.preferences.setSyncEvents(System.currentTimeMillis() / 1000);
                    setAdapterListEvents();
                }
            }

            // A failed sync is ignored, and the list already shown from the cache stays as it is.
            @Override
            public void onFailure(Call<List<Event>> call, Throwable t) {

            }
        });


    }

    public void setAdapterListEvents() {

        // This is a string comparison of fecha_inicio. For values starting in the yyyy-MM-dd form
        // parsed in fillMainEvent, it orders events by date. The sort happens in place.
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event o1, Event o2) {


                return o1.getInfo().getFecha_inicio().compareTo(o2.getInfo().getFecha_inicio());

            }
        });


        // With exactly one event, only the header is filled and the grid adapter is left
        // untouched.
        if (events.size() == 1) {
            mainEvent = events.get(0);
            eventId = mainEvent.getInfo().getId();
            fillMainEvent();
        } else if (events.size() < 1) {
            // With no events, only a warning is logged, and the header and grid keep whatever they
            // showed before.
            Log.w("events", "eventos no encontrados");

        } else if (events.size() > 1) {
            mainEvent = events.get(0);
            eventId = mainEvent.getInfo().getId();

            fillMainEvent();
            // The grid gets a list of its own, so the stored list keeps the main event.
            events = new ArrayList<>(events.subList(1, events.size()));

            // The events other than the main one are laid out two per row.
            RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            listEvents.setLayoutManager(gridLayoutManager);
            AdapterEvents adapterEvents = new AdapterEvents(this, events, new AdapterEvents.EventClick() {
                @Override
                public void eventClick(int position) {


                    // Here the position refers to the grid list, which excludes the main event. It
                    // is kept in a field so the nested session callback can reach it.
                    eventSelected = events.get(position);

                    // An event with no sessions opens EventActivity directly and carries no
                    // session extras.
                    if (events.get(position).getSesiones().size() < 1) {
                        db.putObject("event", eventSelected);
                        Intent intent = new Intent(getApplicationContext(), EventActivity.class);
                        intent.putExtra("eventId", eventSelected.getInfo().getId());
                        startActivity(intent);

                    } else {

                        final Dialog dialog = new Dialog(MainActivity.this);
                        dialog.setContentView(R.layout.dialog_sessions);

                        TextView tvPopUpName = dialog.findViewById(R.id.tvPopUpName);
                        RecyclerView rvSessions = dialog.findViewById(R.id.rvSessions);
                        tvPopUpName.setText(events.get(position).getInfo().getNombre());

                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams wlp = window.getAttributes();
                        // The dialog sits at the bottom of the screen at full width. Its
                        // background is made transparent after show(), and the gravity is applied
                        // by setAttributes.
                        wlp.gravity = Gravity.BOTTOM;
                        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                        dialog.show();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        window.setAttributes(wlp);

                        sessionList = new ArrayList<>();

                        fechas = new HashMap<>();
                        // parse(String) reads only the leading date, so any time after it is
                        // ignored. Two sessions on the same day at different hours therefore land
                        // in one group.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");


                        for (int i = 0; i < events.get(position).getSesiones().size(); i++) {
                            try {
                                Date start = format.parse(events.get(position).getSesiones().get(i).getFecha_inicio());

                                // Same-day sessions parse to the same midnight Date, so they share
                                // one key and one SessionList.
                                SessionList fecha = fechas.get(start.toString());
                                if (fecha == null) {
                                    fecha = new SessionList();
                                    fecha.setFecha(start);
                                }
                                fecha.getSessions().add(events.get(position).getSesiones().get(i));
                                fechas.put(start.toString(), fecha);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // HashMap values come back in no fixed order, so the groups are sorted by
                        // their day before display.
                        sessionList = new ArrayList<>(fechas.values());
                        Collections.sort(sessionList, new Comparator<SessionList>() {
                            @Override
                            public int compare(SessionList o1, SessionList o2) {
                                return o1.getFecha().compareTo(o2.getFecha());
                            }
                        });

                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                        rvSessions.setLayoutManager(layoutManager);
                        AdapterSessionDate adapterSessionDate = new AdapterSessionDate(getApplicationContext(), sessionList, new AdapterSessionDate.EventClick() {
                            @Override
                            public void eventClick(int position, Date date, Session session) {
                                Intent intent = new Intent(getApplicationContext(), EventActivity.class);
                                // Only the event's id and the session details go into the intent;
                                // the full event object goes to TinyDB under "event".
                                db.putObject("event", eventSelected);
                                intent.putExtra("eventId", eventSelected.getInfo().getId());
                                // A Date can be put in the intent because it is Serializable.
                                intent.putExtra("sessionSelected", date);

                                intent.putExtra("hourSelected", session.getHora_apertura());
                                intent.putExtra("session", session.getId());
                                startActivity(intent);
                            }
                        });
                        rvSessions.setAdapter(adapterSessionDate);


                    }
                }
            });
            listEvents.setAdapter(adapterEvents);

        }
    }


    public void fillMainEvent() {

        mainEventButton.setVisibility(View.VISIBLE);
        // Glide loads the header image into the background view, and falls back to a default cover
        // image if loading fails.
        Glide.with(getApplicationContext())
                .load(mainEvent.getInfo().getUrl_imagen_cabecera())
                .error(Glide.with(getApplicationContext()).load("https://www.tickets.example/images/default-cover.jpg"))
                .into(mainBackgroundItem);
        mainEventName.setText(mainEvent.getInfo().getNombre());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date fecha = null;

        try {
            // If parsing fails, the day, weekday and month views keep their earlier text.
            fecha = dateFormat.parse(mainEvent.getInfo().getFecha_inicio());

            // DateFormat.format returns a CharSequence, which is cast to String. "EEEE" gives the
            // full weekday name and "MMM" the short month name, both in the device locale.
            String day = (String) DateFormat.format("dd", fecha);
            String dayOfTheWeek = (String) DateFormat.format("EEEE", fecha);
            String monthString = (String) DateFormat.format("MMM", fecha);

            mainEventDayOfMonth.setText(day);
            mainEventDayOfWeek.setText(dayOfTheWeek);
            mainEventMonth.setText(monthString);


        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    @OnClick(R.id.ivExit)
    public void onIvExitClicked() {

        // Logout is allowed when there is no call-check list, when its list is null or when it is
        // empty. Any pending CallCheck blocks it.
        boolean logout = true;

        List<CallCheck> calls = null;
        if (DBHelper.getCallCheckList() != null) {
            calls = DBHelper.getCallCheckList().getCallChecks();

        }
        if (calls != null) {

            if (calls.size() == 0) {
                logout = true;
            } else {
                logout = false;
            }
        }

        if (logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Cerrar sesión");
            builder.setMessage("¿Está seguro de querer cerrar sesión?");
            builder.setPositiveButton("Aceptar",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Confirming the dialog ends the session in preferences and clears
                            // everything stored through TinyDB.
                            App.preferences.logOut();
                            db.clear();

                            Intent intent = new Intent(context, LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the task's back stack, so
                            // Back from the login screen cannot reach this activity again.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();

                        }
                    });
            builder.setNegativeButton("Cancelar",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            builder.show();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("No puedes cerrar sesión con operaciones pendientes de sincronizar");
            builder.setPositiveButton("Aceptar",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();


                        }
                    });
            builder.show();
        }

    }

    @OnClick(R.id.ivBluetooth)
    public void onIvBluetoothClicked() {

        // The stored Boolean is unboxed here. Each tap flips the stored status and swaps the icon
        // to match.
        Boolean btActivated = App.preferences.getBluetoothStatus();

        if (btActivated) {
            App.preferences.setBluetoothStatus(false);
            ivBluetooth.setImageResource(R.drawable.ic_bluetooth_disabled_white);
        } else {
            App.preferences.setBluetoothStatus(true);
            ivBluetooth.setImageResource(R.drawable.ic_bluetooth_white);

        }

    }

    @OnClick(R.id.mainEventButton)
    public void onViewClicked() {


        // This relies on mainEvent having been set by setAdapterListEvents.
        if (mainEvent.getSesiones().size() < 1) {
            final Intent intent = new Intent(context, EventActivity.class);
            db.putObject("event", mainEvent);
            intent.putExtra("eventId", eventId);
            startActivity(intent);

        } else {


            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.setContentView(R.layout.dialog_sessions);

            TextView tvPopUpName = dialog.findViewById(R.id.tvPopUpName);
            RecyclerView rvSessions = dialog.findViewById(R.id.rvSessions);
            tvPopUpName.setText(mainEvent.getInfo().getNombre());

            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setAttributes(wlp);

            sessionList = new ArrayList<>();

            fechas = new HashMap<>();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");


            // This builds the same per-day session grouping as the grid click handler, but for the
            // main event.
            for (int i = 0; i < mainEvent.getSesiones().size(); i++) {
                try {
                    Date start = format.parse(mainEvent.getSesiones().get(i).getFecha_inicio());

                    SessionList fecha = fechas.get(start.toString());
                    if (fecha == null) {
                        fecha = new SessionList();
                        fecha.setFecha(start);
                    }
                    fecha.getSessions().add(mainEvent.getSesiones().get(i));
                    fechas.put(start.toString(), fecha);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            sessionList = new ArrayList<>(fechas.values());
            Collections.sort(sessionList, new Comparator<SessionList>() {
                @Override
                public int compare(SessionList o1, SessionList o2) {
                    return o1.getFecha().compareTo(o2.getFecha());
                }
            });

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            rvSessions.setLayoutManager(layoutManager);
            AdapterSessionDate adapterSessionDate = new AdapterSessionDate(getApplicationContext(), sessionList, new AdapterSessionDate.EventClick() {
                @Override
                public void eventClick(int position, Date date, Session session) {
                    Intent intent = new Intent(getApplicationContext(), EventActivity.class);
                    db.putObject("event", mainEvent);
                    intent.putExtra("sessionSelected", date);
                    intent.putExtra("eventId", mainEvent.getInfo().getId());
                    intent.putExtra("hourSelected", session.getHora_apertura());
                    intent.putExtra("session", session.getId());
                    startActivity(intent);
                }
            });
            rvSessions.setAdapter(adapterSessionDate);
        }
    }

    /**
     * The no-connection dialog can be closed by its OK button or, because it is cancelable, by
     * Back or by tapping outside it.
     */
    private void showDialogConnection() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_checked_list);
        dialog.setCancelable(true);
        TextView tvConfirm = dialog.findViewById(R.id.tvOk);
        TextView tvAssistants = dialog.findViewById(R.id.tvPopUpName);
        tvAssistants.setText(getString(R.string.no_connection));

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // context is set at the start of onCreate on both the logged-in and login paths, so it is
        // non-null here. This call pairs with the startService call in launchMain.
        stopService(new Intent(context, CallsService.class));
    }
}
