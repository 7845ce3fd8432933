/*
 * Shows one event, or one session of it, with its name and date, ticket and list counts, how many
 * people are inside, age and gender charts and a banner for check-ins still waiting to sync, and
 * it opens a scanner for check-in. onCreate loads stored records through DBHelper, keyed by the
 * session id when there is one and by the event id otherwise. Online, it then chains
 * getDetailEvent into fillData, getVentas and getStats, and any failed call drops back to the
 * stored copy through setDBData or setDBStats. These callbacks share the event, assistantList and
 * stats fields and one progress dialog, and TinyDB keeps each response for offline use. A
 * background service is started in onCreate and stopped in onDestroy, and two local broadcasts,
 * reload and pending, refresh the counters and the banner meanwhile.
 */
package com.solnobex.atenea360.presentation.event;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.solnobex.atenea360.App;
import com.solnobex.atenea360.R;
import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.AssistantTicket;
import com.solnobex.atenea360.entities.AssistantTicketList;
import com.solnobex.atenea360.entities.CallCheck;
import com.solnobex.atenea360.entities.ConfigComplements;
import com.solnobex.atenea360.entities.Event;
import com.solnobex.atenea360.entities.StatComplement;
import com.solnobex.atenea360.entities.Stats;
import com.solnobex.atenea360.service.BackgroundService;
import com.solnobex.atenea360.utils.DBHelper;
import com.solnobex.atenea360.utils.TinyDB;
import com.solnobex.atenea360.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ButterKnife fills the bound views in onCreate, so no code may touch them before setContentView
 * and bind have run.
 */
public class EventActivity extends AppCompatActivity {

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvTitleEvent)
    TextView tvTitleEvent;
    @BindView(R.id.tvEventDate)
    TextView tvEventDate;
    @BindView(R.id.ivConfig)
    ImageView ivConfig;
    @BindView(R.id.event_header)
    RelativeLayout eventHeader;
    /**
     * The names of these five labels do not match their bands: showChartAge writes 0-17 to tv17,
     * 18-25 to tv18, 26-35 to tv25, 36-45 to tv35 and 46+ to tv45.
     */
    @BindView(R.id.tv17)
    TextView tv17;
    @BindView(R.id.tv18)
    TextView tv18;
    @BindView(R.id.tv25)
    TextView tv25;
    @BindView(R.id.tv35)
    TextView tv35;
    @BindView(R.id.tv45)
    TextView tv45;
    @BindView(R.id.tvMen)
    TextView tvMen;
    @BindView(R.id.tvWomen)
    TextView tvWomen;
    @BindView(R.id.tvTicketsTotal)
    TextView tvTicketsTotal;
    @BindView(R.id.tvTicketsLeft)
    TextView tvTicketsLeft;
    @BindView(R.id.tvListsTotal)
    TextView tvListsTotal;
    @BindView(R.id.tvListsLeft)
    TextView tvListsLeft;
    @BindView(R.id.tvPeople)
    TextView tvPeople;
    @BindView(R.id.tvGender)
    TextView tvGender;
    @BindView(R.id.chartGender)
    PieChart chartGender;
    @BindView(R.id.chartAge)
    PieChart chartAge;
    @BindView(R.id.lnAge)
    LinearLayout lnAge;
    @BindView(R.id.lnGender)
    LinearLayout lnGender;
    /**
     * setPending shows this banner when stored calls are waiting to sync. It is hidden with
     * INVISIBLE, so it keeps its space in the layout.
     */
    @BindView(R.id.linearSync)
    LinearLayout linearSync;
    @BindView(R.id.tvSync)
    TextView tvSync;
    @BindView(R.id.lnLists)
    LinearLayout lnLists;
    @BindView(R.id.checkIn)
    TextView checkIn;
    @BindView(R.id.tvAge)
    TextView tvAge;
    @BindView(R.id.tickets_info)
    LinearLayout ticketsInfo;
    /**
     * The field has the same name as the entity type. In expressions the field wins, so
     * Stats.setVisibility acts on this layout, while declarations such as the stats field below
     * still use the entity type.
     */
    @BindView(R.id.Stats)
    LinearLayout Stats;
    @BindView(R.id.backgroundItem)
    ImageView backgroundItem;

    private Context context;
    /**
     * Read from the intent with -1 as the default when the extra is missing. It is the storage key
     * for lists, stats and config whenever idSession is 0.
     */
    private int eventId;
    /**
     * Request code for the camera prompt. onRequestPermissionsResult matches on it to open
     * ScannerActivity once the user grants access.
     */
    private static final int ZXING_CAMERA_PERMISSION = 1;

    ProgressDialog prgDialog;
    TinyDB db;
    Event event;
    /**
     * Tickets and lists of the current event or session. Null means nothing is stored yet, and
     * setDBData and fillData turn that into the no-connection dialog.
     */
    AssistantList assistantList;
    /**
     * After each sales pass this points at the same object as assistantList. setAccessData reads
     * the in-venue counts from it.
     */
    AssistantList accesos;
    /**
     * Null means no ticket configuration has been stored for this key. In that case every ticket
     * type of event is enabled and saved as the default.
     */
    Event eventConfig;

    Stats stats;
    /**
     * Built from the stats response only while this is null, then saved. Later responses therefore
     * never replace a stored configuration.
     */
    ConfigComplements configComplements;

    /**
     * Copied from preferences in getVentas. When it equals eventId, the stored lists are treated
     * as current and the download is skipped.
     */
    private int lastEventSelected;
    private int lastSessionSelected;


    /**
     * showChartGender and showChartAge first add raw counts into these fields, then overwrite each
     * one with its rounded percentage.
     */
    int men = 0;
    int women = 0;
    int age25 = 0;
    int age35 = 0;
    int age45 = 0;
    int ageplus = 0;
    /**
     * 0 selects the whole event. Any other value is a session, and it then replaces eventId as the
     * key for lists, stats, config, settings and pending calls.
     */
    int idSession = 0;
    String settings = "";

    LocalBroadcastManager localBroadcastManager;

    private boolean isVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, because bind looks up the bound views
        // in the inflated layout.
        setContentView(R.layout.activity_event);

        ButterKnife.bind(this);
        context = this;

        db = new TinyDB(context);

        // The service runs for the life of this screen; onDestroy stops it together with the two
        // receivers registered below.
        startService(new Intent(context, BackgroundService.class));


        // reload makes the screen recount from storage, and pending hides the sync banner. Both
        // receivers stay registered until onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver((broadcastReceiver), new IntentFilter("reload"));
        LocalBroadcastManager.getInstance(context).registerReceiver((broadcastReceiverPending), new IntentFilter("pending"));



        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // Without extras nothing is loaded and no dialog is shown, so the views keep their layout
        // defaults.
        if (getIntent().getExtras() != null) {
            eventId = getIntent().getIntExtra("eventId", -1);

            // Starting from the stored event gives the offline paths something to show.
            // getDetailEvent replaces it when a download succeeds.
            event = DBHelper.getEvent();

            // Bundle.getInt returns 0 when the key is absent, so a missing session extra leaves
            // idSession at 0 and selects the whole-event path.
            if(getIntent().getExtras().getInt("session") != 0){
                idSession = getIntent().getIntExtra("session",0);
            }



            // Every stored record is read under the same key, so the lists, complements, ticket
            // config and settings all belong to the one event or session.
            if(idSession == 0 ){
                assistantList = DBHelper.getAssistantList(eventId);
                configComplements = DBHelper.getConfigComplements(eventId);
                eventConfig = DBHelper.getEventConfig(eventId);
                settings = DBHelper.getSettings(eventId);
            }else {
                assistantList = DBHelper.getAssistantList(idSession);
                configComplements = DBHelper.getConfigComplements(idSession);
                eventConfig = DBHelper.getEventConfig(idSession);
                settings = DBHelper.getSettings(idSession);
            }



            // Null index lists are swapped for empty ones, so later code that reads them finds an
            // empty list instead of null.
            if (assistantList != null) {
                if (assistantList.getIndexTickets() == null) {
                    assistantList.setIndexTickets(new ArrayList<>());
                }
                if (assistantList.getIndexLists() == null) {
                    assistantList.setIndexLists(new ArrayList<>());
                }
            }

            // The dialog cannot be cancelled, so it blocks the screen until a stats path or a
            // no-data branch dismisses it.
            prgDialog = new ProgressDialog(this);
            prgDialog.setMessage("Descargando datos...");
            prgDialog.setCancelable(false);

            if(prgDialog!=null){
                prgDialog.show();
            }

            // Online, the event is refreshed from the server first; a failure or an error status
            // falls back to setDBData. Offline, stored data is used directly.
            if(Utils.isNetworkAvailable(context)){
                getDetailEvent();
            } else {
                setDBData();
            }
        }
    }

    /**
     * Runs after onCreate and on every return to this screen. It refreshes the pending banner, and
     * when the update flag in preferences is set it recounts from stored lists and then clears the
     * flag, so each request is handled once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        getPendingSync();
        if (App.preferences.getUpdateEvent()) {
            uploadData();
            App.preferences.setUpdateEvent(false);
        }
    }

    /**
     * Fallback that fills the header, sales counts and charts from storage alone. With no stored
     * lists it closes the progress dialog and shows the dialog that finishes the activity, because
     * there is nothing to display.
     */
    private void setDBData(){
        if(assistantList == null){
            prgDialog.dismiss();
            showDialogConnection();
        }else {
            // This is the same default as in getDetailEvent: with no stored configuration, all
            // ticket types start enabled and are saved under configTickets plus the current key.
            if(eventConfig==null){
                for (int i = 0; i < event.getEntradas().size(); i++) {
                    event.getEntradas().get(i).setEnabled(true);
                }

                if(idSession ==0){
                    db.putObject("configTickets" + eventId, event);
                }else{
                    db.putObject("configTickets" + idSession, event);
                }


            }



            // Header first, then counts, then charts. On this path setDBStats is the step that
            // dismisses the progress dialog.
            setContentData();
            if (idSession == 0){
                setDBVentas();
            } else{
                setDBVentas_Session();
            }

            setDBStats();

        }
    }


    /**
     * Sends a local Service broadcast that carries both ids. getVentas sends it only when
     * firstTime is true and the device is online.
     */
    private void startCallService(){
        Intent intent = new Intent("Service");
        intent.putExtra("idSession",idSession);
        intent.putExtra("eventId",eventId);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Downloads the event detail, keeps the first element of the returned list as event and saves
     * it under event. fillData(true) then loads the sales and sends the Service broadcast once.
     */
    private void getDetailEvent() {

        App.dataWebServices.getDetailEvent(String.valueOf(eventId), App.preferences.getAccessToken()).enqueue(new Callback<List<Event>>() {
            @Override
            public void onResponse(Call<List<Event>> call, Response<List<Event>> response) {

                if (response.body() != null) {
                    event = response.body().get(0);
                    db.putObject("event", event);

                    // eventConfig was read in onCreate, so the enable-all default is written only
                    // when no configuration was stored for this key.
                    if(eventConfig==null){

                        for (int i = 0; i < event.getEntradas().size(); i++) {
                            event.getEntradas().get(i).setEnabled(true);
                        }

                        if(idSession == 0){
                            db.putObject("configTickets" + eventId, event);
                        } else{
                            db.putObject("configTickets" + idSession, event);
                        }
                    }
                    fillData(true);
                } else {
                    // An error status (e.g. an expired token) falls back to stored data too.
                    setDBData();
                }
            }

            @Override
            public void onFailure(Call<List<Event>> call, Throwable t) {
                Log.e("DETALLE", "onFailure: " + t.getMessage());
                setDBData();
            }
        });
    }

    /**
     * Fills the header and starts the sales load, and firstTime is passed on to decide whether the
     * Service broadcast goes out. The no-connection dialog appears only when no lists are stored
     * and the device is offline at this moment.
     */
    public void fillData(boolean firstTime) {
        setContentData();
        getVentas(firstTime);
        if (assistantList == null && !Utils.isNetworkAvailable(context)) {
            prgDialog.dismiss();
            showDialogConnection();
        }
    }





    /**
     * Shows a dialog that cannot be cancelled and whose only button closes it and finishes the
     * activity, so the screen cannot stay open without data. It reuses the dialog_checked_list
     * layout and sets its own title and message there.
     */
    private void showDialogConnection() {
        final Dialog dialog;

        dialog = new Dialog(context);

        dialog.setContentView(R.layout.dialog_checked_list);
        dialog.setCancelable(false);
        final TextView tvConfirm = dialog.findViewById(R.id.tvOk);
        final TextView tvAssistants = dialog.findViewById(R.id.tvPopUpName);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.network_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvAssistants.setText(getString(R.string.no_connection));


        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
        lastEventSelected = -1;

    }


    /**
     * Writes the event name and a date in the form day de month de year. For the whole event the
     * date is fecha_inicio parsed as yyyy-MM-dd. For a session it is the sessionSelected extra,
     * and the first five characters of hourSelected are added, so 21:30:00 becomes " - 21:30".
     */
    private void setContentData() {
        tvTitleEvent.setText(event.getInfo().getNombre());
        String stringDate = null;
        Date dateEvent = null;
        String hourSession = null;

        if(idSession == 0){
            stringDate = event.getInfo().getFecha_inicio();

        } else {
            // Session dates arrive as a serialized Date, so this branch needs no parsing and
            // cannot raise the ParseException.
            dateEvent = (Date) getIntent().getSerializableExtra("sessionSelected");
            hourSession = getIntent().getStringExtra("hourSelected");
        }


        // If the header image cannot be loaded, Glide shows a fixed default cover instead.
        Glide.with(getApplicationContext()).load(event.getInfo().getUrl_imagen_cabecera()).error(Glide.with(getApplicationContext()).load("https://cdn.example/images/default-cover.jpg")).into(backgroundItem);
        String format = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        String dateText = "";
        String hour = "";

        try {
            Date fecha;
            if(stringDate!=null){
                fecha = sdf.parse(stringDate);
                hour = "";
            } else{
                fecha = dateEvent;
                hour = hourSession;
            }
            // DateFormat.format takes its day, month and year text from the device locale, so
            // month names follow the phone's language.
            dateText = (String) DateFormat.format("dd", fecha);
            String month = (String) DateFormat.format("MMMM", fecha);
            String year = (String) DateFormat.format("yyyy", fecha);
            tvEventDate.setText(dateText + " de " + month + " de " +year);

            // substring(0,5) keeps hours and minutes and needs at least five characters. An empty
            // or null hour leaves the date without a time.
            if (hour != null && !hour.isEmpty()) {
                tvEventDate.setText(dateText + " de " + month + " de " +year + " - " + hour.substring(0,5));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * totalTickets holds the number of tickets that are not cancelled, from the last sales pass.
     * onViewClicked passes it to ConfigActivity.
     */
    private int age18 = 0, totalTickets = 0;

    /**
     * Loads the sales for the event or session. If preferences show that the same event, and for
     * sessions the same session, was loaded last, the stored lists are used and only stats are
     * fetched. Otherwise the lists are downloaded, indexed, saved, counted and marked as last
     * selected. Offline, the event branch shows only stored counts and the session branch does
     * nothing.
     */
    private void getVentas(boolean firstTime) {
        lastEventSelected = App.preferences.getLastEventSelected();

        if (idSession == 0) {

            // Stored counts are shown at once, before any download, so the screen is filled even
            // while the request below is still pending.
            setDBVentas();
            if (Utils.isNetworkAvailable(getApplicationContext())) {
                // Only the event id is compared here. The session branch also compares the session
                // id and requires stored lists.
                if (lastEventSelected == eventId) {
                    getStats();
                    if (firstTime) {
                        startCallService();
                    }
                } else {
                    App.dataWebServices.getLists("" + eventId, App.preferences.getAccessToken()).enqueue(new Callback<AssistantList>() {
                        @Override
                        public void onResponse(Call<AssistantList> call, Response<AssistantList> response) {
                            // An error status falls back to stored data, as a failure does.
                            if (response.body() == null) {
                                setDBData();
                                return;
                            }

                            // Tickets with anulada equal to 1 are cancelled and left out of the
                            // total. For example, 10 tickets with 2 cancelled show 8.
                            int cantidadTicket = 0;
                            for (AssistantTicket index : response.body().getEntradas()) {
                                if (index.getAnulada() != 1) {
                                    cantidadTicket++;
                                }
                            }
                            totalTickets = cantidadTicket;
                            tvTicketsTotal.setText("" + cantidadTicket);

                            // With no lists at all the lists row is hidden, and its total keeps
                            // whatever text it had before.
                            if (response.body().getListas().size() < 1) {
                                lnLists.setVisibility(View.GONE);
                            } else {
                                int cantidadListas = 0;
                                for (AssistantTicketList index : response.body().getListas()) {
                                    if (index.getAnulada() != 1) {
                                        cantidadListas++;
                                    }
                                }
                                tvListsTotal.setText("" + cantidadListas);
                            }

                            // The response becomes the current list only after it has been
                            // counted. It then gets its indexes, is saved under lists plus the
                            // event id and feeds the in-venue counters.
                            assistantList = response.body();
                            if (assistantList.getIndexTickets() == null) {
                                assistantList.setIndexTickets(new ArrayList<>());
                            }

                            if (assistantList.getIndexLists() == null) {
                                assistantList.setIndexLists(new ArrayList<>());
                            }

                            setIndexToData();
                            db.putObject("lists" + eventId, assistantList);

                            accesos = assistantList;
                            setAccessData(eventId);
                            getStats();
                            App.preferences.setSyncVentas(response.body().getQuery_time());

                            // Marking this event as last selected lets the next visit skip this
                            // download and read the saved lists instead.
                            App.preferences.setLastEventSelected(eventId);

                            if (firstTime) {
                                startCallService();
                            }
                        }

                        @Override
                        public void onFailure(Call<AssistantList> call, Throwable t) {
                            setDBData();
                        }
                    });
                }
            }
        } else {

            lastSessionSelected = App.preferences.getLastSessionSelected();
            lastEventSelected = App.preferences.getLastEventSelected();

            if (Utils.isNetworkAvailable(getApplicationContext())) {
                // Stored session lists are reused only when this same session of this same event
                // was loaded last and a stored copy exists.
                if ((lastSessionSelected == idSession) && (assistantList != null && lastEventSelected == eventId)) {

                    setDBVentas_Session();
                    getStats();
                    if (firstTime) {
                        startCallService();
                    }
                } else {
                    App.dataWebServices.getSessionLists("" + eventId, "" + idSession, App.preferences.getAccessToken()).enqueue(new Callback<AssistantList>() {
                        @Override
                        public void onResponse(Call<AssistantList> call, Response<AssistantList> response) {
                            // An error status falls back to stored data, as a failure does.
                            if (response.body() == null) {
                                setDBData();
                                return;
                            }

                            int cantidadTicket = 0;
                            for (AssistantTicket index : response.body().getEntradas()) {
                                if (index.getAnulada() != 1) {
                                    cantidadTicket++;
                                }
                            }
                            totalTickets = cantidadTicket;
                            tvTicketsTotal.setText("" + cantidadTicket);

                            if (response.body().getListas().size() < 1) {
                                lnLists.setVisibility(View.GONE);
                            } else {
                                int cantidadListas = 0;
                                for (AssistantTicketList index : response.body().getListas()) {
                                    if (index.getAnulada() != 1) {
                                        cantidadListas++;
                                    }
                                }
                                tvListsTotal.setText("" + cantidadListas);
                            }

                            // The same steps as the event branch, except that the lists are saved
                            // under the session id and both ids are recorded as last selected.
                            assistantList = response.body();
                            if (assistantList.getIndexTickets() == null) {
                                assistantList.setIndexTickets(new ArrayList<>());
                            }

                            if (assistantList.getIndexLists() == null) {
                                assistantList.setIndexLists(new ArrayList<>());
                            }

                            setIndexToData();
                            db.putObject("lists" + idSession, assistantList);

                            accesos = assistantList;
                            setAccessData(idSession);
                            getStats();
                            App.preferences.setSyncVentas(response.body().getQuery_time());

                            App.preferences.setLastSessionSelected(idSession);
                            App.preferences.setLastEventSelected(eventId);

                            if (firstTime) {
                                startCallService();
                            }
                        }

                        @Override
                        public void onFailure(Call<AssistantList> call, Throwable t) {
                            setDBData();
                        }
                    });
                }
            }
        }
    }

    /**
     * Gives every ticket and list entry its position in its own list (0, 1, 2 and so on). It must
     * run again whenever the lists are replaced, or the stored indexes will no longer match the
     * positions.
     */
    private void setIndexToData(){

        for (int i=0; assistantList.getEntradas().size()>i; i++){
            assistantList.getEntradas().get(i).setIndex(i);
        }

        for (int j=0; assistantList.getListas().size()>j; j++){
            assistantList.getListas().get(j).setIndex(j);
        }
    }


    /**
     * Shows stored counts for a session. Unlike setDBVentas it does not re-index, and the in-venue
     * figures come from the totals saved in preferences under the session id; they are not
     * recounted.
     */
    private void setDBVentas_Session() {
        if (assistantList !=null) {
            int cantidadTicket = 0;
            for (AssistantTicket index : assistantList.getEntradas()) {
                if (index.getAnulada() != 1) {
                    cantidadTicket++;
                }
            }
            totalTickets = cantidadTicket;
            tvTicketsTotal.setText("" + cantidadTicket);

            if (assistantList.getListas().size() < 1) {
                lnLists.setVisibility(View.GONE);
            } else {
                int cantidadListas = 0;
                for (AssistantTicketList index : assistantList.getListas()) {
                    if (index.getAnulada() != 1) {
                        cantidadListas++;
                    }
                }
                tvListsTotal.setText("" + cantidadListas);
            }
            accesos = assistantList;
            updateAccessData(idSession);
        }
    }

    /**
     * Reads the totals that setAccessData last saved for this id, so the screen shows the counts
     * from the last download. The parameter hides the eventId field and may hold a session id.
     */
    private void updateAccessData(int eventId){
        tvTicketsLeft.setText("" + App.preferences.getTotalTickets(eventId));
        tvListsLeft.setText("" + App.preferences.getTotalLists(eventId));
        tvPeople.setText("" + App.preferences.getTotalAccess(eventId));
    }

    /**
     * Event version of setDBVentas_Session. It also gives the stored entries their indexes before
     * it reads the saved in-venue totals.
     */
    private void setDBVentas() {
        if (assistantList!=null) {

            int cantidadTicket = 0;
            for (AssistantTicket index : assistantList.getEntradas()) {
                if (index.getAnulada() != 1) {
                    cantidadTicket++;
                }
            }
            totalTickets = cantidadTicket;
            tvTicketsTotal.setText("" + cantidadTicket);

            if (assistantList.getListas().size() < 1) {
                lnLists.setVisibility(View.GONE);
            } else {
                int cantidadListas = 0;
                for (AssistantTicketList index : assistantList.getListas()) {
                    if (index.getAnulada() != 1) {
                        cantidadListas++;
                    }
                }
                tvListsTotal.setText("" + cantidadListas);
            }

            setIndexToData();
            accesos = assistantList;
            updateAccessData(eventId);
        }
    }

    /**
     * Counts the people inside from accesos and saves the three totals in preferences under the
     * given id, where updateAccessData later reads them. For example, 3 tickets with an open first
     * access plus lists with 4 and 2 registered attendees give 3 tickets, 6 from lists and 9
     * people.
     */
    private void setAccessData(int eventId) {
        int left = 0;
        int counter = 0;

        // A ticket counts as inside when its first access has no exit recorded
        for (int i = 0; i < accesos.getEntradas().size(); i++) {
            if (accesos.getEntradas().get(i).getAccesos().size() > 0
                    && accesos.getEntradas().get(i).getAccesos().get(0).getSalida() == 0) {
                left++;
            }
        }

        // Each list adds its number of registered attendees, not one per list.
        for (int i = 0; i < accesos.getListas().size(); i++) {
            counter = counter + accesos.getListas().get(i).getNum_asistentes_registrado();
        }

        int access = left + counter;

        App.preferences.setTotalAccess(eventId, access);
        App.preferences.setTotalTickets(eventId, left);
        App.preferences.setTotalLists(eventId, counter);

        tvTicketsLeft.setText("" + left);
        tvListsLeft.setText("" + counter);
        tvPeople.setText("" + access);
    }


    /**
     * Replaces event with the stored copy each time it runs. When that copy exists, it shows how
     * many calls are waiting for the current event or session; a null result hides the banner.
     */
    private void getPendingSync() {
        event = DBHelper.getEvent();

        if (event != null) {

            int id = 0;
            if(idSession == 0){
                id = eventId;
            }else{
                id = idSession;
            }

            List<CallCheck> checks = DBHelper.getPendingCalls(id);
            if(checks != null){
                setPending(checks.size());
            } else{
                linearSync.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Singular text for exactly one pending call and plural for more. Zero or less hides the
     * banner.
     */
    private void setPending(int pending) {
        if (pending > 0) {
            linearSync.setVisibility(View.VISIBLE);
            if (pending == 1) {
                tvSync.setText(String.valueOf(pending) + " pendiente de sincronizar");
            } else {
                tvSync.setText(String.valueOf(pending) + " pendientes de sincronizar");
            }

        } else {
            linearSync.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Downloads the age, gender and complement stats for the event or session, saves them under
     * stats plus the id, draws the charts and dismisses the progress dialog. When offline, on
     * failure or on an error status it uses setDBStats instead.
     */
    public void getStats() {

        if (Utils.isNetworkAvailable(getApplicationContext())) {
            if (idSession == 0) {
                App.dataWebServices.getStats("" + eventId, App.preferences.getAccessToken()).enqueue(new Callback<Stats>() {
                    @Override
                    public void onResponse(Call<Stats> call, Response<Stats> response) {
                        // An error status falls back to stored stats, as a failure does.
                        if (response.body() == null) {
                            setDBStats();
                            return;
                        }

                        stats = response.body();
                        db.putObject("stats" + eventId, stats);

                        // An empty age or gender list hides only its own section. The whole Stats
                        // block is hidden only when both lists are empty.
                        if (stats.getEdad().size() < 1) {
                            lnAge.setVisibility(View.GONE);
                            tvAge.setVisibility(View.GONE);
                        } else {
                            showChartAge();
                        }

                        if (stats.getGenero().size() < 1) {
                            lnGender.setVisibility(View.GONE);
                            tvGender.setVisibility(View.GONE);
                        } else {
                            showChartGender();
                        }

                        if ((stats.getGenero().size() < 1) & (stats.getEdad().size() < 1)) {
                            Stats.setVisibility(View.GONE);
                        } else {
                            Stats.setVisibility(View.VISIBLE);
                        }

                        // Complements are built only when none are stored. Each key maps answer
                        // values to counts. A Sí answer becomes one entry named after the key, No
                        // and Nada are skipped, and any other answer becomes key - answer. For
                        // example, Parking with Sí and No gives the single entry Parking. Every
                        // entry starts disabled.
                        if(configComplements == null){
                            if(stats.getComplementos()!=null){
                                List<StatComplement> complementos = new ArrayList<>();
                                for (String key : stats.getComplementos().keySet()) {
                                    Map<String, Integer> map = stats.getComplementos().get(key);


                                    for (String value : map.keySet()){

                                        StatComplement complemento = new StatComplement();
                                        complemento.setEnabled(false);

                                        if(value.equals("Sí")){
                                            complemento.setTexto(key);
                                            complemento.setValor(value);
                                            complementos.add(complemento);
                                            continue;
                                        }
                                        if((!value.equals("No")) && (!value.equals("Nada"))){
                                            complemento.setTexto(key + " - " + value);
                                            complemento.setValor(value);
                                            complementos.add(complemento);
                                        }
                                    }
                                }
                                configComplements = new ConfigComplements();
                                configComplements.setComplementList(complementos);
                                db.putObject("configComplements" + eventId, configComplements);
                            }
                        }
                        // Dismissing the dialog here, after stats arrive, keeps it on screen
                        // through both the lists download and the stats download.
                        prgDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Stats> call, Throwable t) {
                        setDBStats();
                    }
                });
            } else{
                App.dataWebServices.getSessionStats("" + eventId, "" + idSession, App.preferences.getAccessToken()).enqueue(new Callback<Stats>() {
                    @Override
                    public void onResponse(Call<Stats> call, Response<Stats> response) {
                        // An error status falls back to stored stats, as a failure does.
                        if (response.body() == null) {
                            setDBStats();
                            return;
                        }

                        stats = response.body();
                        db.putObject("stats" + idSession, stats);

                        if (stats.getEdad().size() < 1) {
                            lnAge.setVisibility(View.GONE);
                            tvAge.setVisibility(View.GONE);
                        } else {
                            showChartAge();
                        }

                        if (stats.getGenero().size() < 1) {
                            lnGender.setVisibility(View.GONE);
                            tvGender.setVisibility(View.GONE);
                        } else {
                            showChartGender();
                        }

                        if ((stats.getGenero().size() < 1) & (stats.getEdad().size() < 1)) {
                            Stats.setVisibility(View.GONE);
                        } else {
                            Stats.setVisibility(View.VISIBLE);
                        }

                        // Same complement building as the event branch, but saved under
                        // configComplements plus the session id.
                        if(configComplements == null){
                            if(stats.getComplementos()!=null){
                                List<StatComplement> complementos = new ArrayList<>();
                                for (String key : stats.getComplementos().keySet()) {
                                    Map<String, Integer> map = stats.getComplementos().get(key);

                                    for (String value : map.keySet()){

                                        StatComplement complemento = new StatComplement();
                                        complemento.setEnabled(false);

                                        if(value.equals("Sí")){
                                            complemento.setTexto(key);
                                            complemento.setValor(value);
                                            complementos.add(complemento);
                                            continue;
                                        }

                                        if((!value.equals("No")) && (!value.equals("Nada"))){
                                            complemento.setTexto(key + " - " + value);
                                            complemento.setValor(value);
                                            complementos.add(complemento);
                                        }

                                    }
                                }


                                configComplements = new ConfigComplements();
                                configComplements.setComplementList(complementos);
                                db.putObject("configComplements" + idSession, configComplements);
                            }
                        }
                        prgDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Stats> call, Throwable t) {
                        setDBStats();
                    }
                });
            }
        } else {
            setDBStats();
        }
    }

    /**
     * Draws the charts from the stats stored under the current key. Both branches dismiss the
     * progress dialog. With no stored stats both chart sections are hidden, but the two titles and
     * the Stats block keep their visibility.
     */
    private void setDBStats() {

        if (idSession == 0) {
            stats = DBHelper.getStats(eventId);
        } else{
            stats = DBHelper.getStats(idSession);
        }

        if (stats != null) {
            if (stats.getEdad().size() < 1) {
                lnAge.setVisibility(View.GONE);
                tvAge.setVisibility(View.GONE);
            } else {
                showChartAge();
            }

            if (stats.getGenero().size() < 1) {
                lnGender.setVisibility(View.GONE);
                tvGender.setVisibility(View.GONE);
            } else {
                showChartGender();
            }

            if ((stats.getGenero().size() < 1) & (stats.getEdad().size() < 1)) {
                Stats.setVisibility(View.GONE);
            } else {
                Stats.setVisibility(View.VISIBLE);
            }
            prgDialog.dismiss();

        } else {
            prgDialog.dismiss();
            lnAge.setVisibility(View.GONE);
            lnGender.setVisibility(View.GONE);
        }
    }

    /**
     * Adds entries with genero equal to 1 as women and all others as men, turns each sum into a
     * rounded percentage of the total and draws a two-slice pie in the primary and white colors.
     * For example, 30 women and 10 men give 75% and 25%.
     */
    public void showChartGender() {
        List<PieEntry> entries = new ArrayList<PieEntry>();

        for (int i = 0; stats.getGenero().size() > i; i++) {

            if (stats.getGenero().get(i).getGenero() == 1) {
                women = women + stats.getGenero().get(i).getCantidad();

            } else {
                men = men + stats.getGenero().get(i).getCantidad();
            }
        }
        int suma = women + men;

        if (men != 0) {
            // Dividing by a float keeps the fraction until Math.round. With 2 out of 3 this gives
            // 67, where integer division would give 66. A zero count skips the division.
            men = Math.round(((men * 100) / Float.parseFloat(String.valueOf(suma))));
        }

        if (women != 0) {
            women = Math.round(((women * 100) / Float.parseFloat(String.valueOf(suma))));
        }

        tvWomen.setText("Mujeres " + women+ "%");
        tvMen.setText("Hombres " + men+ "%");
        entries.add(new PieEntry(women, ""));
        entries.add(new PieEntry(men, ""));

        PieDataSet set = new PieDataSet(entries, "");
        set.setDrawValues(false);

        set.setColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.white));

        PieData data = new PieData(set);
        Description d = new Description();
        d.setText("");
        chartGender.setDescription(d);
        chartGender.setBackgroundColor(Color.TRANSPARENT);
        chartGender.setHoleColor(Color.TRANSPARENT);
        chartGender.getLegend().setEnabled(false);
        chartGender.setClickable(false);
        chartGender.animateXY(1000, 1000);
        chartGender.setData(data);
        chartGender.invalidate();

    }

    /**
     * Sorts counts into under 18, 18-25, 26-35, 36-45 and over 45, turns each band into a rounded
     * percentage of the total and draws a five-slice pie. Each band is rounded on its own, so
     * three equal bands show 33% each.
     */
    public void showChartAge() {

        for (int i = 0; stats.getEdad().size() > i; i++) {

            if (stats.getEdad().get(i).getEdad() < 18) {
                age18 = age18 + stats.getEdad().get(i).getCantidad();
            }
            // The single & evaluates both sides. The bounds meet without gaps, so every age falls
            // into exactly one band.
            if ((stats.getEdad().get(i).getEdad() >= 18) & (stats.getEdad().get(i).getEdad() <= 25)) {
                age25 = age25 + stats.getEdad().get(i).getCantidad();
            }
            if ((stats.getEdad().get(i).getEdad() > 25) & (stats.getEdad().get(i).getEdad() <= 35)) {
                age35 = age35 + stats.getEdad().get(i).getCantidad();
            }
            if ((stats.getEdad().get(i).getEdad() > 35) & (stats.getEdad().get(i).getEdad() <= 45)) {
                age45 = age45 + stats.getEdad().get(i).getCantidad();
            }

            if (stats.getEdad().get(i).getEdad() > 45) {
                ageplus = ageplus + stats.getEdad().get(i).getCantidad();
            }
        }

        int suma = age18 + age25 + age35 + age45 + ageplus;

        if (age18 != 0) {
            age18 = Math.round(((age18 * 100) / Float.parseFloat(String.valueOf(suma))));
        }
        if (age25 != 0) {
            age25 = Math.round(((age25 * 100) / Float.parseFloat(String.valueOf(suma))));
        }
        if (age35 != 0) {
            age35 = Math.round(((age35 * 100) / Float.parseFloat(String.valueOf(suma))));
        }
        if (age45 != 0) {
            age45 = Math.round(((age45 * 100) / Float.parseFloat(String.valueOf(suma))));
        }
        if (ageplus != 0) {
            ageplus = Math.round(((ageplus * 100) / Float.parseFloat(String.valueOf(suma))));
        }

        List<PieEntry> entries = new ArrayList<PieEntry>();
        entries.add(new PieEntry(age18, ""));
        entries.add(new PieEntry(age25, ""));
        entries.add(new PieEntry(age35, ""));
        entries.add(new PieEntry(age45, ""));
        entries.add(new PieEntry(ageplus, ""));

        tv17.setText("0 - 17 " + age18+ "%");
        tv18.setText("18 - 25 " + age25+ "%");
        tv25.setText("26 - 35 " + age35+ "%");
        tv35.setText("36 - 45 " + age45+ "%");
        tv45.setText("46+ " + ageplus+ "%");

        PieDataSet set = new PieDataSet(entries, "");
        set.setDrawValues(false);

        set.setColors(getResources().getColor(R.color.chart_1), getResources().getColor(R.color.chart_2), getResources().getColor(R.color.chart_3), getResources().getColor(R.color.chart_4));

        PieData data = new PieData(set);
        Description d = new Description();
        d.setText("");
        chartAge.setDescription(d);
        chartAge.setBackgroundColor(Color.TRANSPARENT);
        chartAge.setHoleColor(Color.TRANSPARENT);
        chartAge.getLegend().setEnabled(false);
        chartAge.setClickable(false);
        chartAge.animateXY(1000, 1000);
        chartAge.setData(data);
        chartAge.invalidate();

    }



    /**
     * Continues checkClicked after the camera prompt. When access is granted it opens
     * ScannerActivity with the event id as text, the session id and the event name, the same
     * extras checkClicked sends.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case ZXING_CAMERA_PERMISSION:
                // An empty result array means the request was interrupted, and it is handled like
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getApplicationContext(), ScannerActivity.class);
                    Bundle b = new Bundle();
                    b.putString("id", "" + eventId);
                    b.putInt("idSession", idSession);
                    b.putString("name", event.getInfo().getNombre());
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Es necesario activar los permisos para usar el lector QR", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Reverses onCreate: it stops the background service and unregisters both receivers that
     * onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(context, BackgroundService.class));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiverPending);
    }



    /**
     * Reloads the stored lists for the current key and recounts from them without using the
     * network. It does nothing when either the lists or event is missing.
     */
    private void uploadData(){
        if(idSession == 0){
            assistantList = DBHelper.getAssistantList(eventId);
        }else{
            assistantList = DBHelper.getAssistantList(idSession);
        }

        if ((assistantList != null) && (event != null)) {

            if (idSession == 0) {
                setDBVentas();

            } else {
                setDBVentas_Session();
            }

            if(assistantList == null && !Utils.isNetworkAvailable(context)){
                showDialogConnection();
            }
        }
    }


    /**
     * Handles reload. It refreshes the pending banner, recounts from storage and clears the update
     * flag, so onResume does not repeat the same recount.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            getPendingSync();
            uploadData();
            App.preferences.setUpdateEvent(false);
        }
    };

    /**
     * Handles pending by hiding the sync banner, which keeps its space in the layout.
     */
    BroadcastReceiver broadcastReceiverPending = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (linearSync.getVisibility() == View.VISIBLE) {
                linearSync.setVisibility(View.INVISIBLE);
            }
        }
    };

    @OnClick({R.id.ivBack, R.id.ivConfig, R.id.checkIn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivConfig:
                // ConfigActivity gets the id from the event info instead of eventId, together with
                // the session id and the count of tickets that are not cancelled.
                Intent intent = new Intent(context, ConfigActivity.class);
                intent.putExtra("eventId",event.getInfo().getId());
                intent.putExtra("idSession", idSession);
                intent.putExtra("totalTickets", totalTickets);
                startActivity(intent);
                break;
            case R.id.checkIn:
                checkClicked();
                break;

        }
    }


    /**
     * Opens a check-in scanner. The Bluetooth scanner is used when the preference enables it;
     * otherwise the camera scanner opens, but only once camera access is granted. Neither opens
     * until lists are loaded. If access has not been granted yet, the request's answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkClicked(){

        if (App.preferences.getBluetoothStatus()) {
            if (assistantList != null) {
                Intent intent = new Intent(getApplicationContext(), BluetoothScannerActivity.class);
                Bundle b = new Bundle();
                b.putString("id", "" + eventId);
                b.putInt("idSession", idSession);
                b.putString("name", event.getInfo().getNombre());
                intent.putExtras(b);
                startActivity(intent);
            }
        } else {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, ZXING_CAMERA_PERMISSION);
            } else {
                if (assistantList != null) {
                    Intent intent = new Intent(getApplicationContext(), ScannerActivity.class);
                    Bundle b = new Bundle();
                    b.putString("id", "" + eventId);
                    b.putInt("idSession", idSession);
                    b.putString("name", event.getInfo().getNombre());
                    intent.putExtras(b);
                    startActivity(intent);
                }

            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the flag that onResume sets.
        isVisible = false;
    }
}
