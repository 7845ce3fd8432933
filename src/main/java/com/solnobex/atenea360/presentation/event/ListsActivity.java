/*
 * Shows an event's or a session's entrances and guest lists in two swipe-to-refresh tabs that
 * share one search box, and keeps them current from two sources. A pull-to-refresh asks the sync
 * web service for changes and merges each incoming entry into the cached AssistantList by matching
 * codigo. A "reload" local broadcast rereads the cached list in an AsyncTask and patches the rows
 * carried in the broadcast extras. Screens opened from the adapters hand back edited rows through
 * onActivityResult. All three paths write into the same filterTickets and filterLists that the
 * adapters display, by each item's index, and then reapply the current search.
 */
package com.solnobex.atenea360.presentation.event;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnobex.atenea360.App;
import com.solnobex.atenea360.R;
import com.solnobex.atenea360.adapters.AdapterLists;
import com.solnobex.atenea360.adapters.AdapterTickets;
import com.solnobex.atenea360.data.cache.RequestCodes;
import com.solnobex.atenea360.entities.Access;
import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.AssistantTicket;
import com.solnobex.atenea360.entities.AssistantTicketList;
import com.solnobex.atenea360.entities.CallCheckList;
import com.solnobex.atenea360.utils.DBHelper;
import com.solnobex.atenea360.utils.TinyDB;
import com.solnobex.atenea360.utils.Utils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListsActivity extends AppCompatActivity {

    @BindView(R.id.LineTickets)
    View LineTickets;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.btTickets)
    LinearLayout btTickets;
    @BindView(R.id.lineList)
    View lineList;
    @BindView(R.id.btList)
    LinearLayout btList;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.swipeTickets)
    SwipeRefreshLayout swipeTickets;
    @BindView(R.id.rvTickets)
    RecyclerView rvTickets;
    @BindView(R.id.swipeLists)
    SwipeRefreshLayout swipeLists;
    @BindView(R.id.rvLists)
    RecyclerView rvLists;

    /**
     * Full entrance list from the model, and the list instance handed to AdapterTickets;
     * setTickets refills the second one in place so the adapter keeps its reference.
     */
    List<AssistantTicket> tickets = new ArrayList<>();
    List<AssistantTicket> filterTickets = new ArrayList<>();

    /**
     * Same pairing for guest lists, with filterLists owned by AdapterLists.
     */
    List<AssistantTicketList> lists = new ArrayList<>();
    List<AssistantTicketList> filterLists = new ArrayList<>();

    /**
     * True while the entrances tab is shown; the tab handlers flip it.
     */
    boolean searchtickets = true;

    private TinyDB db;
    private Context context;

    /**
     * Parsed from the "id" extra, while the string form in id goes to the web services and the
     * adapters.
     */
    private int eventId;
    private AdapterTickets adapterTickets;
    private AdapterLists adapterLists;

    String id;
    /**
     * 0 means the event-level list; any other value selects the session endpoint and the session's
     * cache key.
     */
    private int idSession;
    /**
     * Gates the broadcast receiver; it is set in onResume and cleared only in onDestroy.
     */
    private boolean isVisible;

    /**
     * In-memory model that the sync merge mutates and AsyncUpdateData replaces with a fresh read
     * from DBHelper.
     */
    AssistantList assistantList;

    /**
     * Lowercased, accent-free search text, kept so the filters can be reapplied after rows change
     * in place.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lists);
        ButterKnife.bind(this);
        context = this;

        db = new TinyDB(context);

        // The receiver is registered before anything else and unregistered in onDestroy with the
        // same instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter("reload"));

        if (getIntent().getExtras() != null) {

            id = getIntent().getStringExtra("id");
            // The "id" extra must hold a decimal integer; parseInt throws NumberFormatException
            // otherwise.
            eventId = Integer.parseInt(id);
            idSession = getIntent().getIntExtra("idSession", 0);

            // Session screens read the session's stored list, and event screens read the event's.
            if (idSession == 0) {
                assistantList = DBHelper.getAssistantList(eventId);
            } else {
                assistantList = DBHelper.getAssistantList(idSession);
            }

            tickets = assistantList.getEntradas();
            lists = assistantList.getListas();

            // With no guest lists the list tab button is hidden, leaving only the entrances tab.
            if (lists.size() < 1) {
                btList.setVisibility(View.GONE);
            }

            // The adapters are built on the still-empty filter lists, and setTickets/setLists fill
            // them afterwards.
            adapterTickets = new AdapterTickets(context, filterTickets, id, idSession);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            rvTickets.setLayoutManager(layoutManager);
            rvTickets.setAdapter(adapterTickets);

            RecyclerView.LayoutManager layoutManager2 = new LinearLayoutManager(getApplicationContext());
            rvLists.setLayoutManager(layoutManager2);
            adapterLists = new AdapterLists(context, filterLists, id, idSession);
            rvLists.setAdapter(adapterLists);

            setTickets(tickets);
            setLists(lists);
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        swipeTickets.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the search text runs afterTextChanged with an empty query, which resets
                // both filters before new data arrives.
                etSearch.setText("");
                // Any nonzero count makes getLists skip the network call and just stop the
                // spinners.
                int pending = checkPendingCalls();
                getLists(pending);
            }
        });

        swipeLists.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                etSearch.setText("");
                int pending = checkPendingCalls();
                getLists(pending);
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do Nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do Nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercasing before stripping marks makes "Éxito" become "éxito" and then
                // "exito", so the search ignores case and accents.
                query = s.toString().toLowerCase();

                query = removeDiacriticalMarks(query);

                // Both adapters exist only when the intent carried extras, so the null checks keep
                // typing from throwing otherwise.
                if (adapterTickets != null)
                    adapterTickets.getFilter().filter(query);
                if (adapterLists != null)
                    adapterLists.getFilter().filter(query);
            }
        });
    }

    /**
     * Counts the call checks stored by DBHelper, giving 0 when none are stored.
     */
    private int checkPendingCalls() {
        CallCheckList callCheckList = DBHelper.getCallCheckList();
        int pending = 0;
        if (callCheckList != null) {
            pending = callCheckList.getCallChecks().size();
        }
        return pending;
    }

    /**
     * Refills the adapter's own list instead of swapping it, then redraws every row.
     */
    private void setTickets(List<AssistantTicket> tickets) {
        filterTickets.clear();
        filterTickets.addAll(tickets);
        adapterTickets.notifyDataSetChanged();
    }

    private void setLists(List<AssistantTicketList> lists) {
        filterLists.clear();
        filterLists.addAll(lists);
        adapterLists.notifyDataSetChanged();
    }

    /**
     * Syncs only when a network is available and pending is 0; every branch ends with both refresh
     * spinners stopped.
     */
    private void getLists(int pending) {
        if (Utils.isNetworkAvailable(context) && pending == 0) {
            if (idSession != 0) {
                // The session endpoint gets the event id, the session id, the last sync marker and
                // the access token.
                App.dataWebServices.syncSessionLists("" + id, "" + idSession, "" + App.preferences.getSyncVentas(), App.preferences.getAccessToken()).enqueue(new Callback<AssistantList>() {
                    @Override
                    public void onResponse(Call<AssistantList> call, Response<AssistantList> response) {
                        // A null body just stops the spinners and leaves the sync marker
                        // unchanged.
                        if (response.body() != null) {
                            // When the response holds no entrances and no lists, the merge and the
                            // cache write are skipped, but the sync marker below still advances.
                            if (response.body().getEntradas().size() > 0 || response.body().getListas().size() > 0) {
                                //Entrada vs Entrada
                                for (int i = 0; i < response.body().getEntradas().size(); i++) {

                                    // find tracks whether any local entrance shares this code,
                                    // which decides between updating and appending.
                                    boolean find = false;
                                    for (int x = 0; x < assistantList.getEntradas().size(); x++) {

                                        if (assistantList.getEntradas().get(x).getCodigo().equals(response.body().getEntradas().get(i).getCodigo())) {
                                            find = true;

                                            // The merge runs only when the server has more
                                            // accesses; for example, 2 local and 3 incoming merge,
                                            // while 3 and 3 are left alone.
                                            if (assistantList.getEntradas().get(x).getAccesos().size() < response.body().getEntradas().get(i).getAccesos().size()) {

                                                // Gives the incoming entry the local position x
                                                // before it is merged.
                                                response.body().getEntradas().get(i).setIndex(x);

                                                // The merge adds the incoming first access to the
                                                // local entry and returns that local object, so the
                                                // model keeps its own instance.
                                                AssistantTicket assistantTicket = setAccessIndexTickets(response.body().getEntradas().get(i), assistantList.getEntradas().get(x));

                                                response.body().getEntradas().set(i, assistantTicket);
                                                assistantList.getEntradas().set(x, response.body().getEntradas().get(i));

                                                // Writing at position x assumes filterTickets lists
                                                // rows in the same order as the model.
                                                filterTickets.set(x, assistantList.getEntradas().get(x));
                                                adapterTickets.notifyItemChanged(x);
                                            }
                                        }
                                    }
                                    // Unmatched entrances are appended with index equal to the old
                                    // size; with 10 local entries the new one gets index 10, and
                                    // setTickets redraws the whole list.
                                    if (!find) {
                                        response.body().getEntradas().get(i).setIndex(assistantList.getEntradas().size());
                                        assistantList.getEntradas().add(response.body().getEntradas().get(i));

                                        tickets = assistantList.getEntradas();
                                        setTickets(tickets);
                                    }
                                }
                                //List vs List
                                for (int i = 0; i < response.body().getListas().size(); i++) {

                                    boolean found = false;
                                    for (int x = 0; x < assistantList.getListas().size(); x++) {

                                        if (assistantList.getListas().get(x).getCodigo().equals(response.body().getListas().get(i).getCodigo())) {
                                            found = true;

                                            // Only a larger incoming access count triggers the
                                            // merge, which also copies the attendee counts.
                                            if (assistantList.getListas().get(x).getAccesos().size() < response.body().getListas().get(i).getAccesos().size()) {

                                                response.body().getListas().get(i).setIndex(x);

                                                AssistantTicketList assistantTicketList = setAccessIndexLists(response.body().getListas().get(i), assistantList.getListas().get(x));

                                                response.body().getListas().set(i, assistantTicketList);
                                                assistantList.getListas().set(x, response.body().getListas().get(i));

                                                filterLists.set(x, assistantList.getListas().get(x));
                                                adapterLists.notifyItemChanged(x);
                                            }
                                        }
                                    }
                                    // An unmatched guest list is appended at the end, and setLists
                                    // reposts every row.
                                    if (!found) {
                                        response.body().getListas().get(i).setIndex(assistantList.getListas().size());
                                        assistantList.getListas().add(response.body().getListas().get(i));

                                        lists = assistantList.getListas();
                                        setLists(lists);
                                    }
                                }
                                // Stored under "lists" plus the session id, where the session's
                                // list is read from.
                                db.putObject("lists" + idSession, assistantList);
                                // The scanner and the dashboard reload the list on resume.
                                App.preferences.setUpdateScanner(true);
                                App.preferences.setUpdateEvent(true);
                            }

                            // Spinners stop whether or not anything was merged.
                            swipeTickets.setRefreshing(false);
                            swipeLists.setRefreshing(false);
                            // The server's query time becomes the marker sent with the next sync
                            // request.
                            App.preferences.setSyncVentas(response.body().getQuery_time());
                        } else {
                            swipeTickets.setRefreshing(false);
                            swipeLists.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<AssistantList> call, Throwable t) {
                        // A network or parsing failure only stops the spinners and keeps the old
                        // sync marker.
                        swipeTickets.setRefreshing(false);
                        swipeLists.setRefreshing(false);
                    }
                });
            } else {
                // Without a session, the event endpoint is called with the event id, sync marker
                // and token.
                App.dataWebServices.syncLists("" + id, "" + App.preferences.getSyncVentas(), App.preferences.getAccessToken()).enqueue(new Callback<AssistantList>() {
                    @Override
                    public void onResponse(Call<AssistantList> call, Response<AssistantList> response) {

                        if (response.body() != null) {
                            if (response.body().getEntradas().size() > 0 || response.body().getListas().size() > 0) {
                                //Entrada vs Entrada
                                for (int i = 0; i < response.body().getEntradas().size(); i++) {

                                    // Same entrance merge as the session branch.
                                    boolean find = false;
                                    for (int x = 0; x < assistantList.getEntradas().size(); x++) {

                                        if (assistantList.getEntradas().get(x).getCodigo().equals(response.body().getEntradas().get(i).getCodigo())) {
                                            find = true;

                                            if (assistantList.getEntradas().get(x).getAccesos().size() < response.body().getEntradas().get(i).getAccesos().size()) {

                                                response.body().getEntradas().get(i).setIndex(x);

                                                AssistantTicket assistantTicket = setAccessIndexTickets(response.body().getEntradas().get(i), assistantList.getEntradas().get(x));

                                                response.body().getEntradas().set(i, assistantTicket);
                                                assistantList.getEntradas().set(x, response.body().getEntradas().get(i));

                                                filterTickets.set(x, assistantList.getEntradas().get(x));
                                                adapterTickets.notifyItemChanged(x);
                                            }
                                        }
                                    }
                                    // New entrances from the event sync are appended and the whole
                                    // list is reposted.
                                    if (!find) {
                                        response.body().getEntradas().get(i).setIndex(assistantList.getEntradas().size());
                                        assistantList.getEntradas().add(response.body().getEntradas().get(i));

                                        tickets = assistantList.getEntradas();
                                        setTickets(tickets);
                                    }
                                }
                                //List vs List
                                for (int i = 0; i < response.body().getListas().size(); i++) {

                                    // Same guest list merge as the session branch.
                                    boolean find = false;
                                    for (int x = 0; x < assistantList.getListas().size(); x++) {

                                        if (assistantList.getListas().get(x).getCodigo().equals(response.body().getListas().get(i).getCodigo())) {
                                            find = true;

                                            if (assistantList.getListas().get(x).getAccesos().size() < response.body().getListas().get(i).getAccesos().size()) {

                                                response.body().getListas().get(i).setIndex(x);

                                                AssistantTicketList assistantTicketList = setAccessIndexLists(response.body().getListas().get(i), assistantList.getListas().get(x));

                                                response.body().getListas().set(i, assistantTicketList);
                                                assistantList.getListas().set(x, response.body().getListas().get(i));

                                                filterLists.set(x, assistantList.getListas().get(x));
                                                adapterLists.notifyItemChanged(x);
                                            }
                                        }
                                    }
                                    if (!find) {
                                        response.body().getListas().get(i).setIndex(assistantList.getListas().size());
                                        assistantList.getListas().add(response.body().getListas().get(i));

                                        lists = assistantList.getListas();
                                        setLists(lists);
                                    }
                                }
                                // The event-level cache is stored under "lists" plus the event id.
                                db.putObject("lists" + eventId, assistantList);
                                // The scanner and the dashboard reload the list on resume.
                                App.preferences.setUpdateScanner(true);
                                App.preferences.setUpdateEvent(true);
                            }

                            swipeTickets.setRefreshing(false);
                            swipeLists.setRefreshing(false);
                            App.preferences.setSyncVentas(response.body().getQuery_time());
                        } else {
                            swipeTickets.setRefreshing(false);
                            swipeLists.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<AssistantList> call, Throwable t) {
                        swipeTickets.setRefreshing(false);
                        swipeLists.setRefreshing(false);
                    }
                });
            }
        } else {
            // Offline, or call checks still pending: no request is made.
            swipeTickets.setRefreshing(false);
            swipeLists.setRefreshing(false);
        }
    }

    /**
     * The incoming access list must be non-empty, or get(0) throws IndexOutOfBoundsException. Only
     * the incoming entry's first access is merged. It takes the local top countId plus one, or 1
     * when there is no local access, and is appended. Example: local countIds [5, 4, 3] plus one
     * new access gives [6, 5, 4, 3].
     */
    private AssistantTicketList setAccessIndexLists(AssistantTicketList assistantTicketList1, AssistantTicketList assistantTicketList2) {
        assistantTicketList1.getIndex();
        int countId;
        List<Access> accessList = assistantTicketList2.getAccesos();
        // The accesses are kept sorted by descending countId, so get(0) holds the highest local
        // value.
        countId = accessList.isEmpty() ? 0 : accessList.get(0).getCountId();
        countId++;
        // The incoming first access is renumbered and then moved into the local entry's list.
        assistantTicketList1.getAccesos().get(0).setCountId(countId);
        assistantTicketList2.getAccesos().add(assistantTicketList1.getAccesos().get(0));

        // Registered and expected attendee counts are taken from the server copy.
        assistantTicketList2.setNum_asistentes_registrado(assistantTicketList1.getNum_asistentes_registrado());
        assistantTicketList2.setNum_asistentes_previsto(assistantTicketList1.getNum_asistentes_previsto());
        // Descending sort keeps the newest access first, which the next merge reads at get(0).
        Collections.sort(assistantTicketList2.getAccesos(), new Comparator<Access>() {
            @SuppressLint("NewApi")
            @Override
            public int compare(Access o1, Access o2) {
                return Integer.compare(o2.getCountId(), o1.getCountId());
            }
        });

        return assistantTicketList2;
    }

    /**
     * Same merge as setAccessIndexLists, but without copying attendee counts. The incoming access
     * list must be non-empty.
     */
    private AssistantTicket setAccessIndexTickets(AssistantTicket assistantTicket1, AssistantTicket assistantTicket2) {
        int countId;
        List<Access> accessList = assistantTicket2.getAccesos();
        // Highest local countId, or 0 when there is none; the result is that value plus one.
        countId = accessList.isEmpty() ? 0 : accessList.get(0).getCountId();
        countId++;
        assistantTicket1.getAccesos().get(0).setCountId(countId);
        assistantTicket2.getAccesos().add(assistantTicket1.getAccesos().get(0));
        // Keeps the newest access at position 0 for the next merge.
        Collections.sort(assistantTicket2.getAccesos(), new Comparator<Access>() {
            @SuppressLint("NewApi")
            @Override
            public int compare(Access o1, Access o2) {
                return Integer.compare(o2.getCountId(), o1.getCountId());
            }
        });

        return assistantTicket2;
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex removes
     * those marks, so "canción" becomes "cancion".
     */
    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCOMBINING_DIACRITICAL_MARKS}+", "");
    }

    @OnClick(R.id.ivBack)
    public void onIvBackClicked() {
        onBackPressed();
    }

    /**
     * Switches to the guest list tab by swapping visibility on the tab underline, the recycler
     * views and the refresh layouts.
     */
    @OnClick(R.id.btList)
    public void onBtListClicked() {
        // Stops any fling on the entrances list before it is hidden.
        rvTickets.stopScroll();
        lineList.setVisibility(View.VISIBLE);
        LineTickets.setVisibility(View.GONE);

        rvTickets.setVisibility(View.GONE);
        rvLists.setVisibility(View.VISIBLE);

        etSearch.setHint(R.string.search_list);
        swipeTickets.setVisibility(View.GONE);
        swipeLists.setVisibility(View.VISIBLE);
        searchtickets = false;
        // Clearing the text resets both filters through afterTextChanged.
        etSearch.setText("");
    }

    @OnClick(R.id.btTickets)
    public void onBtTicketsClicked() {
        // Stops any fling on the lists view before switching back to entrances.
        rvLists.stopScroll();
        lineList.setVisibility(View.GONE);
        LineTickets.setVisibility(View.VISIBLE);

        rvTickets.setVisibility(View.VISIBLE);
        rvLists.setVisibility(View.GONE);

        etSearch.setHint(R.string.search_ticket);
        swipeTickets.setVisibility(View.VISIBLE);
        swipeLists.setVisibility(View.GONE);
        searchtickets = true;
        // Clearing the text again resets both filters.
        etSearch.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing before onDestroy sets this back to false, so broadcasts are handled from the
        // first resume until destruction.
        isVisible = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isVisible = false;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Reacts to "reload" broadcasts only while isVisible is true and no update is in progress
     * according to preferences.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isVisible && !App.preferences.getUpdating()) {
                Log.e("SERVICE", "onReceive: " + " broadcast");
                // The broadcast extras travel through the task and reach updateItems once the
                // cache has been reread.
                new AsyncUpdateData().execute(intent.getExtras());
                // Flags the scanner and the dashboard to reload and clears the list-update flag.
                App.preferences.setUpdateScanner(true);
                App.preferences.setUpdateEvent(true);
                App.preferences.setUpdateList(false);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A ticket screen returned an edited entrance, which replaces the row at the entrance's
        // own index.
        if (resultCode == RESULT_OK && requestCode == RequestCodes.REFRESH_DATA_TICKETS) {
            AssistantTicket assistantTicket = data.getParcelableExtra("ticket");
            data.getIntExtra("index", -1);
            filterTickets.set(assistantTicket.getIndex(), assistantTicket);
            adapterTickets.notifyItemChanged(assistantTicket.getIndex());
            // Reapplies a non-empty search so the replaced row follows the current filter.
            if (!query.isEmpty())
                adapterTickets.getFilter().filter(query);

            // Marks the list as changed for other screens.
            App.preferences.setUpdateList(true);
        }

        // Same handling for an edited guest list returned under the "list" extra.
        if (resultCode == RESULT_OK && requestCode == RequestCodes.REFRESH_DATA_LIST) {
            AssistantTicketList assistantTicketList = data.getParcelableExtra("list");
            data.getIntExtra("index", -1);

            filterLists.set(assistantTicketList.getIndex(), assistantTicketList);
            adapterLists.notifyItemChanged(assistantTicketList.getIndex());

            if (!query.isEmpty())
                adapterLists.getFilter().filter(query);

            App.preferences.setUpdateList(true);
        }

    }

    /**
     * Rereads the cached list off the main thread, then applies the broadcast rows on the main
     * thread.
     */
    public class AsyncUpdateData extends AsyncTask<Bundle, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Bundle... bundles) {
            // Skipped when an update is running, which leaves the previous model in place.
            if (!App.preferences.getUpdating()) {
                if (idSession == 0) {
                    assistantList = DBHelper.getAssistantList(eventId);
                } else {
                    assistantList = DBHelper.getAssistantList(idSession);
                }

                tickets = assistantList.getEntradas();
                lists = assistantList.getListas();
            }

            // Passes the first bundle through unchanged; it may be null when the broadcast had no
            // extras.
            return bundles[0];
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            super.onPostExecute(bundle);
            // The updating flag is checked again because it may have changed while the read ran.
            if (!App.preferences.getUpdating())
                updateItems(bundle);
        }
    }

    /**
     * Patches rows from the "indexTickets" and "indexLists" parcelable lists, then stores the
     * model under the same key that onCreate reads.
     */
    private void updateItems(Bundle extras) {
        if (extras != null) {
            if (extras.containsKey("indexTickets") && extras.getParcelableArrayList("indexTickets") != null) {
                List<AssistantTicket> indexTickets = extras.getParcelableArrayList("indexTickets");
                if (indexTickets.size() > 0) {
                    for (int i = 0; i < indexTickets.size(); i++) {

                        // Compares the broadcast entry against the freshly reread model by codigo.
                        boolean isNewAccess = checkTicketAccess(indexTickets.get(i), indexTickets.get(i).getAccesos());

                        // Entrances that carry accesses replace their row only when
                        // checkTicketAccess reports at least as many accesses as the model holds.
                        if (indexTickets.get(i).getAccesos().size() > 0) {
                            Log.e("is new?", "isnewaccess: " + isNewAccess);
                            if (isNewAccess) {
                                filterTickets.set(indexTickets.get(i).getIndex(), indexTickets.get(i));
                                adapterTickets.notifyItemChanged(indexTickets.get(i).getIndex());
                            }
                        } else {
                            // Equal sizes mean no extra rows exist yet, so the row at the
                            // entrance's index is replaced; otherwise the entrance is appended and
                            // inserted at the end.
                            if (filterTickets.size() == tickets.size()) {
                                filterTickets.set(indexTickets.get(i).getIndex(), indexTickets.get(i));
                                adapterTickets.notifyItemChanged(indexTickets.get(i).getIndex());
                            } else {
                                filterTickets.add(indexTickets.get(i));
                                adapterTickets.notifyItemInserted(filterTickets.size() - 1);
                            }
                        }
                    }

                    // Reapplies a non-empty search after the rows changed.
                    if (!query.isEmpty())
                        adapterTickets.getFilter().filter(query);
                }
            }

            if (extras.containsKey("indexLists") && extras.getParcelableArrayList("indexLists") != null) {
                List<AssistantTicketList> indexLists = extras.getParcelableArrayList("indexLists");
                if (indexLists.size() > 0) {
                    for (int i = 0; i < indexLists.size(); i++) {
                        // Guest lists use the same access comparison through checkListAccess.
                        boolean isNewAccess = checkListAccess(indexLists.get(i), indexLists.get(i).getAccesos());

                        if (indexLists.get(i).getAccesos().size() > 0) {
                            Log.e("is new?", "isnewaccess: " + isNewAccess);
                            if (isNewAccess) {
                                filterLists.set(indexLists.get(i).getIndex(), indexLists.get(i));
                                adapterLists.notifyItemChanged(indexLists.get(i).getIndex());
                            }
                        } else {
                            // Same replace-or-append choice as for entrances, based on filterLists
                            // against lists.
                            if (filterLists.size() == lists.size()) {
                                filterLists.set(indexLists.get(i).getIndex(), indexLists.get(i));
                                adapterLists.notifyItemChanged(indexLists.get(i).getIndex());
                            } else {
                                filterLists.add(indexLists.get(i));
                                adapterLists.notifyItemInserted(filterLists.size() - 1);
                            }
                        }
                    }

                    if (!query.isEmpty())
                        adapterLists.getFilter().filter(query);
                }
            }
            // The key is "lists" plus the session id, or plus the event id when there is no
            // session.
            db.putObject("lists" + (idSession == 0 ? eventId : idSession), assistantList);
        }
    }

    /**
     * Returns true only when the first model list with the same codigo has no more accesses than
     * accessList; for example, 3 stored and 3 incoming give true, while 3 stored and 2 incoming
     * give false.
     */
    private boolean checkListAccess(AssistantTicketList assistantTicketList, List<Access> accessList) {
        boolean find = false;
        for (int i = 0; i < assistantList.getListas().size(); i++) {
            if (!find) {
                if (assistantList.getListas().get(i).getCodigo().equals(assistantTicketList.getCodigo())) {
                    find = true;
                    // find stops later matches from being checked once the first code match fails
                    // this test.
                    if (accessList.size() >= assistantList.getListas().get(i).getAccesos().size()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same check for entrances: the first matching codigo decides, and no match gives false.
     */
    private boolean checkTicketAccess(AssistantTicket assistantTicket, List<Access> accessList) {
        boolean find = false;
        for (int x = 0; x < assistantList.getEntradas().size(); x++) {
            if (!find) {
                if (assistantList.getEntradas().get(x).getCodigo().equals(assistantTicket.getCodigo())) {
                    find = true;

                    if (accessList.size() >= assistantList.getEntradas().get(x).getAccesos().size()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


}
