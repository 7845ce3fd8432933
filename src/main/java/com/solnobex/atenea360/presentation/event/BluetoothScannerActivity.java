/*
 * Takes codes typed by a keyboard-style scanner into a read-only field and matches each one
 * against the loaded tickets (entradas), then the lists (listas), of the event or session. It
 * shows an error banner or a success banner for each code. A ticket that passes the enabled-type
 * and complement rules and has no open access is checked in at once. A list opens a dialog to
 * choose how many guests, or which fees, enter. Each accepted check-in is appended to a per-key
 * pending calls object and a global one in TinyDB, adjusts the totals in App.preferences and is
 * handed to AsyncTaskAccess; the key is idSession when non-zero, else eventId.
 */
package com.solnobex.atenea360.presentation.event;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnobex.atenea360.App;
import com.solnobex.atenea360.R;
import com.solnobex.atenea360.adapters.AdapterFees;
import com.solnobex.atenea360.data.cache.AsyncTaskAccess;
import com.solnobex.atenea360.entities.Access;
import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.AssistantTicket;
import com.solnobex.atenea360.entities.AssistantTicketList;
import com.solnobex.atenea360.entities.AsyncAccessObject;
import com.solnobex.atenea360.entities.AuxComplement;
import com.solnobex.atenea360.entities.CallCheck;
import com.solnobex.atenea360.entities.CallCheckList;
import com.solnobex.atenea360.entities.CheckInResponse;
import com.solnobex.atenea360.entities.ConfigComplements;
import com.solnobex.atenea360.entities.Event;
import com.solnobex.atenea360.entities.Tarifa;
import com.solnobex.atenea360.utils.DBHelper;
import com.solnobex.atenea360.utils.TinyDB;
import com.solnobex.atenea360.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BluetoothScannerActivity extends AppCompatActivity {

    /**
     * Holds this activity; TinyDB, the local broadcast manager and the fee dialogs are built from
     * it.
     */
    Context context;

    /**
     * Receives the scanner's keystrokes; its touch listener swallows every touch so it cannot be
     * edited by hand, and its text watcher acts only when the text ends in a newline.
     */
    @BindView(R.id.etWaiting)
    EditText etWaiting;

    @BindView(R.id.btAssistants)
    TextView btAssistants;

    @BindView(R.id.scanResult)
    LinearLayout scanResult;

    @BindView(R.id.tvError)
    TextView tvError;

    @BindView(R.id.ivCloseError)
    ImageView ivCloseError;

    @BindView(R.id.ivBack)
    ImageView ivBack;

    @BindView(R.id.image_info_complements)
    ImageView imageInfoComplements;

    /**
     * Stores pending calls under "calls" plus the key and under "calls", lists under "lists" plus
     * the key, and the enabled ticket ids under "config" plus the id.
     */
    private TinyDB db;
    private int eventId;
    /**
     * Raw "id" extra, kept as text because it is sent on to ListsActivity and written as id_access
     * in list call checks; eventId is its parsed value.
     */
    private String id = "";
    /**
     * Entradas and listas searched by each scan; replaced on resume or on a "reload" broadcast,
     * after which ticket, listticket and indexArray from an earlier scan point at entries of the
     * previous list.
     */
    private AssistantList assistantList;
    private AssistantTicket ticket;
    /**
     * True when the last matched code was a list; setAccess picks its counters from this flag.
     */
    private boolean isList;
    private AssistantTicketList listticket;
    /**
     * Position of the last match inside entradas or listas, depending on isList.
     */
    private int indexArray;
    /**
     * Describes the last match (code plus ticket id or list id); the banner and the assistants
     * button read it and swap in an empty one once used.
     */
    private CheckInResponse checkInResponse;
    /**
     * Access record created for the last ticket check-in; accessList below plays the same role for
     * lists and is set to null on every error banner.
     */
    private Access accessTicket;
    private Event eventConfig;
    private ConfigComplements configComplements;
    /**
     * Comma-joined ids of the enabled entradas, rebuilt by fillSettings and matched whole by
     * checkTicket.
     */
    private String settings = "";
    private String settingsComplements = "";
    /**
     * Entry being built by getEnabledComplements; getIndex compares against this field, so it must
     * be assigned before getIndex runs.
     */
    private AuxComplement aux;
    /**
     * Adapter and fee list of the latest fee dialog; the dialog's dismiss listener resets
     * quantities through them, and it does nothing while adapterFees is still null.
     */
    private AdapterFees adapterFees;
    private List<Tarifa> tarifas;
    private AssistantTicketList assistantTicketList;
    private Access accessList;
    private Event event;
    /**
     * Guest count chosen in the plain list dialog; also written into the call check when no fee is
     * used.
     */
    private int numListas;
    /**
     * Zero means no session, and every key then falls back to eventId.
     */
    private int idSession;
    /**
     * callList is the same list object that callCheckList holds, so adding to callList and saving
     * callCheckList again persists the new call.
     */
    private CallCheckList callCheckList;
    private List<CallCheck> callList;
    /**
     * True between onResume and onPause; the broadcast receiver only reloads while it is true.
     */
    private boolean isVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_scanner);
        ButterKnife.bind(this);

        context = this;
        db = new TinyDB(context);
        // The "reload" receiver stays registered until onDestroy, but it only acts while the
        // screen is visible.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter("reload"));

        // Integer.parseInt requires a numeric "id" extra; without extras eventId stays 0, id stays
        // empty and idSession stays 0.
        if (getIntent().getExtras() != null) {
            id = getIntent().getStringExtra("id");
            eventId = Integer.parseInt(id);
            idSession = getIntent().getIntExtra("idSession", 0);
        }

        // Runs after idSession is read because the pending-calls key depends on it.
        getDataBaseCalls();

        // A non-zero session id takes precedence over the event id for every lookup below.
        if (idSession == 0) {
            assistantList = DBHelper.getAssistantList(eventId);
            eventConfig = DBHelper.getEventConfig(eventId);
            configComplements = DBHelper.getConfigComplements(eventId);
            settings = DBHelper.getSettings(eventId);
        } else {
            assistantList = DBHelper.getAssistantList(idSession);
            eventConfig = DBHelper.getEventConfig(idSession);
            configComplements = DBHelper.getConfigComplements(idSession);
            settings = DBHelper.getSettings(idSession);
        }


        // Needs eventConfig and configComplements loaded first, since settings is built from them.
        fillSettings();
        // Supplies the ticket type names that checkTicketType compares against.
        event = DBHelper.getEvent();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        etWaiting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps the keyboard and cursor out of the field while the
                // scanner still types into it.
                return true;
            }
        });

        btAssistants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ListsActivity with the last match, if any. For a ticket it passes the
                // entry and its new access; for a list it passes assistantTicketList and
                // accessList and then resets both. checkInResponse is replaced after use, so a
                // second tap sends only id and idSession.
                Intent intent = new Intent(context, ListsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putInt("idSession", idSession);
                if (checkInResponse != null) {
                    if (checkInResponse.getId_entrada() != 0) {
                        for (int i = 0; i < assistantList.getEntradas().size(); i++) {
                            if (assistantList.getEntradas().get(i).getCodigo().equals(checkInResponse.getCodigo())) {
                                bundle.putParcelable("ticket", assistantList.getEntradas().get(i));
                                bundle.putParcelable("accessTicket", accessTicket);
                                checkInResponse = new CheckInResponse();
                            }
                        }
                    } else if (checkInResponse.getId_lista() != 0) {
                        for (int i = 0; i < assistantList.getListas().size(); i++) {
                            if (assistantList.getListas().get(i).getCodigo().equals(checkInResponse.getCodigo())) {
                                bundle.putParcelable("list", assistantTicketList);
                                bundle.putParcelable("access", accessList);
                                assistantTicketList = new AssistantTicketList();
                                accessList = new Access();
                            }
                        }
                    }
                }

                intent.putExtras(bundle);
                startActivity(intent);
                scanResult.setVisibility(View.GONE);
            }
        });

        etWaiting.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The scanner ends each code with a newline. All newlines are stripped, and the
                // field is cleared before checking; the watcher fires again on the cleared text,
                // and the length test ignores that call.
                if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
                    String barcode = s.toString().replace("\n", "");

                    etWaiting.setText("");
                    checkCode(barcode);
                }
            }
        });

        scanResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setDataDB fills checkInResponse as soon as a code matches, before the
                // cancellation and limit checks, so the banner also opens the details of rejected
                // matches.
                if (checkInResponse != null) {
                    Intent intent = new Intent(BluetoothScannerActivity.this, DetailTicketActivity.class);
                    Bundle bundle = new Bundle();

                    if (checkInResponse.getId_entrada() != 0) {
                        for (int i = 0; i < assistantList.getEntradas().size(); i++) {
                            if (assistantList.getEntradas().get(i).getCodigo().equals(checkInResponse.getCodigo())) {
                                bundle.putParcelable("ticket", assistantList.getEntradas().get(i));
                                bundle.putParcelable("accessTicket", accessTicket);
                                // Index within entradas; the detail screen receives it along with
                                // the ticket.
                                bundle.putInt("position", i);
                                bundle.putInt("idSession", idSession);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                checkInResponse = new CheckInResponse();
                            }
                        }
                    } else if (checkInResponse.getId_lista() != 0) {
                        for (int i = 0; i < assistantList.getListas().size(); i++) {
                            if (assistantList.getListas().get(i).getCodigo().equals(checkInResponse.getCodigo())) {
                                // A list tap passes the list entry from assistantList, while the
                                // assistants button passes assistantTicketList.
                                bundle.putParcelable("list", assistantList.getListas().get(i));
                                bundle.putInt("position", i);
                                bundle.putInt("idSession", idSession);
                                bundle.putParcelable("access", accessList);
                                intent.putExtras(bundle);
                                startActivity(intent);

                                assistantTicketList = new AssistantTicketList();
                                checkInResponse = new CheckInResponse();
                            }
                        }
                    }
                }

                // The banner is hidden whether or not a detail screen was opened.
                scanResult.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the pending calls for the active key and makes sure callList is non-null and is the
     * same list object that callCheckList holds. It writes the result back under "calls" plus the
     * key, and when nothing was pending it also creates the global "calls" object if that is
     * absent.
     */
    private void getDataBaseCalls() {
        int id;
        if (idSession == 0) {
            id = eventId;
        } else {
            id = idSession;
        }
        callCheckList = DBHelper.getPendingList(id);
        if (callCheckList != null) {
            if (callCheckList.getCallChecks() != null) {
                callList = callCheckList.getCallChecks();
            } else {
                callList = new ArrayList<>();
                callCheckList.setCallChecks(callList);
            }
            db.putObject("calls" + id, callCheckList);
        } else {
            callCheckList = new CallCheckList();
            callList = new ArrayList<>();
            callCheckList.setCallChecks(callList);
            db.putObject("calls" + id, callCheckList);

            CallCheckList totalCalls = DBHelper.getCallCheckList();
            if (totalCalls == null) {
                CallCheckList newTotalCalls = new CallCheckList();
                List<CallCheck> totalList = new ArrayList<>();
                newTotalCalls.setCallChecks(totalList);
                db.putObject("calls", newTotalCalls);
            }
        }
    }

    private void checkCode(String textCode) {
        // Blank or whitespace-only codes are ignored with no vibration; every other code vibrates
        // for 500 ms, including codes that turn out to be unknown.
        if (textCode != null && !textCode.trim().isEmpty()) {
            Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(500);
            setDataDB(textCode);
        }
    }

    private void setDataDB(String textCode) {
        boolean result = false;
        // Reset on each scan so that a ticket match after a list match is not treated as a list.
        isList = false;

        checkInResponse = new CheckInResponse();
        int tipoentrada = 0;
        // The loop does not stop at a match, so if a code appears more than once the last entry
        // wins. Lists are searched only when no ticket matched, so a code present in both resolves
        // to the ticket.
        for (int i = 0; i < assistantList.getEntradas().size(); i++) {
            if (assistantList.getEntradas().get(i).getCodigo().equals(textCode)) {
                result = true;
                tipoentrada = 1;
                ticket = new AssistantTicket();
                // Refers to the entry inside assistantList itself, so later changes to its accesos
                // also change the loaded list.
                ticket = assistantList.getEntradas().get(i);
                indexArray = i;
                // The complements icon is shown only for a matched entry that carries complements.
                if (ticket.getComplementos() != null) {
                    imageInfoComplements.setVisibility(View.VISIBLE);
                } else {
                    imageInfoComplements.setVisibility(View.GONE);
                }
            }
        }

        if (!result) {
            for (int i = 0; i < assistantList.getListas().size(); i++) {
                if (assistantList.getListas().get(i).getCodigo().equals(textCode)) {
                    result = true;
                    isList = true;
                    tipoentrada = 2;
                    listticket = new AssistantTicketList();
                    listticket = assistantList.getListas().get(i);
                    indexArray = i;

                    if (listticket.getComplementos() != null) {
                        imageInfoComplements.setVisibility(View.VISIBLE);
                    } else {
                        imageInfoComplements.setVisibility(View.GONE);
                    }
                }
            }
        }


        // tipoentrada is 1 for a ticket and 2 for a list, and is passed on to pick the branch in
        // the later steps.
        if (result) {
            if (isList) {
                checkInResponse = new CheckInResponse();
                checkInResponse.setCodigo(listticket.getCodigo());
                checkInResponse.setId_lista(listticket.getId_lista());
                checkInResponse.setNombre_entrada(listticket.getNombre_lista());

                // Cancellation (anulada == 1) is checked before capacity.
                if (listticket.getAnulada() == 1) {
                    showInfoCancelled(tipoentrada);
                } else {
                    // A strict list is full when registrado equals previsto; for example, previsto
                    // 10 and registrado 10 gives the full banner, while registrado 9 lets the
                    // dialog add one more guest.
                    if (listticket.getEstricta() == 1
                            && listticket.getNum_asistentes_previsto() == listticket.getNum_asistentes_registrado()) {
                        showErrorListCompleted();
                    } else {
                        checkAccess(textCode, tipoentrada);
                    }
                }

            } else {
                checkInResponse = new CheckInResponse();
                checkInResponse.setCodigo(ticket.getCodigo());
                checkInResponse.setId_entrada(ticket.getId_entrada());
                checkInResponse.setNombre_entrada(ticket.getNombre_entrada());

                if (ticket.getAnulada() == 1) {
                    showInfoCancelled(tipoentrada);
                } else {
                    checkAccess(textCode, tipoentrada);

                }
            }
        } else {
            // Unknown code: the banner shows in error style with the scanned text, and the
            // previous ticket and list access are cleared.
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(200);
            animation.setRepeatCount(1);
            animation.setRepeatMode(Animation.REVERSE);

            tvError.setText("No existe una entrada con código: " + textCode);
            tvError.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tvError.setTextColor(getResources().getColor(R.color.colorPrimary));
            ivCloseError.setBackgroundResource(R.color.colorPrimary);
            ivCloseError.setImageResource(R.drawable.ic_close_white);
            scanResult.setVisibility(View.VISIBLE);

            ticket = null;
            accessList = null;
        }
    }

    private void showInfoCancelled(int tipoentrada) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);

        String type;
        // Any value other than 1 is worded as a list.
        if (tipoentrada == 1) {
            type = "entrada";
        } else {
            type = "lista";
        }

        tvError.setText("Esta " + type + " está anulada");
        tvError.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvError.setTextColor(getResources().getColor(R.color.colorPrimary));
        ivCloseError.setBackgroundResource(R.color.colorPrimary);
        ivCloseError.setImageResource(R.drawable.ic_close_white);
        scanResult.setVisibility(View.VISIBLE);

        ticket = null;
        accessList = null;
    }

    /**
     * Same error style as the other rejections, but the message is centred.
     */
    private void showErrorListCompleted() {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);

        tvError.setText("¡Esta lista está completa!");
        tvError.setTextColor(getResources().getColor(R.color.colorPrimary));
        tvError.setGravity(Gravity.CENTER);
        ivCloseError.setBackgroundResource(R.color.colorPrimary);
        ivCloseError.setImageResource(R.drawable.ic_close_white);
        scanResult.setVisibility(View.VISIBLE);

        ticket = null;
        accessList = null;
    }

    private void checkAccess(String textCode, int tipoentrada) {
        boolean pass;
        // Tickets must pass checkTicket. Lists always pass here because cancellation and capacity
        // were already checked in setDataDB.
        if (tipoentrada == 1) {
            pass = checkTicket();
        } else {
            pass = true;
        }

        if (pass) {
            boolean lastAccess = false;

            String date = "";
            if (tipoentrada == 1) {
                // Reads the access at index 0; salida 0 there means the ticket is still inside,
                // and it is reported as "HH:mm del dd/MM/yyyy". prepareCallBackground sorts
                // accesses by countId descending, so after a check-in here index 0 is the newest.
                // An empty access list leaves lastAccess false and lets the ticket in.
                List<Access> access_list = assistantList.getEntradas().get(indexArray).getAccesos();
                for (int i = 0; i < access_list.size() && !lastAccess; i++) {
                    if (access_list.get(0).getSalida() == 0) {
                        lastAccess = true;
                        date = Utils.getFormatDate(
                                "HH:mm", access_list.get(0).getFecha()) +
                                " del " + Utils.getFormatDate("dd/MM/yyyy", access_list.get(0).getFecha());
                    }
                }
            }

            if (tipoentrada == 1) {
                if (!lastAccess) {
                    String title = "";
                    // The banner title falls back to the code when there is no name, and the DNI
                    // line is blank when missing.
                    if (ticket.getNombre() != null) {
                        title = ticket.getNombre();
                    } else {
                        title = ticket.getCodigo();
                    }

                    showAccessComplete(title,
                            ticket.getDni() != null ? ticket.getDni() : "",
                            ticket.getNombre_entrada());
                    prepareCallBackground(tipoentrada);
                } else {
                    Animation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(200);
                    animation.setRepeatCount(1);
                    animation.setRepeatMode(Animation.REVERSE);

                    tvError.setText("Esta entrada ya había accedido a las " + date);
                    tvError.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    tvError.setTextColor(getResources().getColor(R.color.colorPrimary));
                    ivCloseError.setBackgroundResource(R.color.colorPrimary);
                    ivCloseError.setImageResource(R.drawable.ic_close_white);
                    scanResult.setVisibility(View.VISIBLE);

                    ticket = null;
                    accessList = null;
                }
            } else {
                // Lists go to the quantity dialog; their success banner appears only once the
                // dialog is confirmed.
                prepareCallBackground(tipoentrada);
            }
        } else {
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(200);
            animation.setRepeatCount(1);
            animation.setRepeatMode(Animation.REVERSE);

            tvError.setText("Esta entrada no cumple con la configuración actual");
            tvError.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tvError.setTextColor(getResources().getColor(R.color.colorPrimary));
            ivCloseError.setBackgroundResource(R.color.colorPrimary);
            ivCloseError.setImageResource(R.drawable.ic_close_white);
            scanResult.setVisibility(View.VISIBLE);

            ticket = null;
            accessList = null;
        }
    }

    private boolean checkTicket() {
        boolean pass;
        // settings is the comma-joined list of enabled entrada ids built in fillSettings, and the
        // ticket's id must be one of them whole (1 does not pass on "12"). The id check only
        // applies to ticket types named in the event's entradas; other types pass it.
        // Complements are checked afterwards either way and can still turn pass to false.
        boolean test = checkTicketType(ticket.getNombre_entrada());
        if (test) {
            if (("," + settings + ",").contains("," + ticket.getId_entrada() + ",")) {
                pass = true;
            } else {
                pass = false;
            }
        } else {
            pass = true;
        }

        pass = checkComplements(ticket, pass);

        return pass;
    }

    /**
     * Returns true as soon as an event entrada has exactly this name. An event with no entradas
     * gives false, so checkTicket then skips the enabled-id test.
     */
    private boolean checkTicketType(String nombre_entrada) {
        boolean check = false;

        for (int i = 0; i < event.getEntradas().size() && !check; i++) {
            if (!nombre_entrada.equals(event.getEntradas().get(i).getNombre())) {
                check = false;
            } else {
                check = true;
            }
        }

        return check;
    }

    /**
     * Each enabled complement key must be present on the ticket with text equal to one of that
     * key's allowed values. For example, with Talla allowing M or L and Color allowing Rojo, a
     * ticket with Talla M and Color Rojo reaches count 2, equal to size 2, and pass is kept. When
     * no complement is enabled, pass is returned unchanged.
     */
    private boolean checkComplements(AssistantTicket ticket, boolean pass) {
        List<AuxComplement> enabled_complements = getEnabledComplements();

        if (enabled_complements.size() > 0) {
            int count = 0;

            if (ticket.getComplementos() != null) {
                for (int i = 0; i < enabled_complements.size(); i++) {
                    if (ticket.getComplementos().containsKey(enabled_complements.get(i).getKey())) {
                        for (String value : enabled_complements.get(i).getValues()) {
                            if (ticket.getComplementos().get(enabled_complements.get(i).getKey()).getTexto()
                                    .equals(value)) {
                                count++;
                            }
                        }
                    }
                }

                // One missing or non-matching key leaves count below size and rejects the ticket
                // even if its id check passed.
                if (count != enabled_complements.size()) {
                    pass = false;
                }
            } else {
                // A ticket without a complements map fails whenever any complement is enabled.
                pass = false;
            }
        }

        return pass;
    }

    /**
     * Groups the enabled config items by the text before the first "-", trimmed. For example,
     * items "Talla - M" and "Talla - L" in a row give one entry with key Talla and the values of
     * both items. A key that comes back after a different key starts a separate entry. A null
     * configComplements gives an empty list.
     */
    private List<AuxComplement> getEnabledComplements() {
        String last = "";
        List<String> values = new ArrayList<>();
        List<AuxComplement> enabled_complements = new ArrayList<>();

        for (int i = 0; configComplements != null && i < configComplements.getComplementList().size(); i++) {
            if (configComplements.getComplementList().get(i).isEnabled()) {
                aux = new AuxComplement();
                aux.setKey(configComplements.getComplementList().get(i).getTexto().split("-")[0].trim());

                values = new ArrayList<>();

                // Adjacent repeat of a key: the new value is appended in place to the values list
                // of the existing entry, and this aux is not added.
                if (!last.isEmpty() && last.equals(aux.getKey())) {
                    int index = getIndex(enabled_complements);
                    if (index != -1) {
                        values = enabled_complements.get(index).getValues();
                        values.add(configComplements.getComplementList().get(i).getValor());
                        aux.setValues(values);
                    }
                } else {
                    values.add(configComplements.getComplementList().get(i).getValor());
                    aux.setValues(values);
                    enabled_complements.add(aux);
                }

                // Only the immediately preceding enabled key is remembered, which is why only
                // adjacent items merge.
                last = aux.getKey();
            }
        }

        return enabled_complements;
    }

    /**
     * Returns the last index whose key equals the key of the aux field, or -1 if there is none.
     */
    private int getIndex(List<AuxComplement> enabled_complements) {
        int index = -1;

        for (int i = 0; i < enabled_complements.size(); i++) {
            if (enabled_complements.get(i).getKey().equals(aux.getKey())) {
                index = i;
            }
        }

        return index;
    }

    private void prepareCallBackground(int tipoentrada) {
        // Ticket path: records the access, queues the call, updates the totals and starts
        // AsyncTaskAccess. List path: prepares the access and opens the quantity dialog, and the
        // queuing happens on confirm.
        if (tipoentrada == 1) {
            checkInResponse = new CheckInResponse();
            checkInResponse.setCodigo(ticket.getCodigo());
            checkInResponse.setId_entrada(ticket.getId_entrada());
            checkInResponse.setNombre_entrada(ticket.getNombre_entrada());

            accessTicket = new Access();
            // The access time is the device's current time in "yyyy-MM-dd HH:mm:ss".
            SimpleDateFormat mdformatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            accessTicket.setFecha(mdformatServer.format(calendar.getTime()));
            accessTicket.setSalida(0);
            accessTicket.setCodigo(ticket.getCodigo());

            if (ticket.getAccesos().size() > 0) {
                // The new countId follows the access at index 0; for example, accesses with
                // countIds 3, 2 and 1 give 4, which the sort below moves to the front.
                accessTicket.setCountId(ticket.getAccesos().get(0).getCountId() + 1);
            } else {
                accessTicket.setCountId(1);
            }

            if (ticket.getAccesos().size() == 0) {
                List<Access> accessList = new ArrayList<>();
                accessList.add(accessTicket);
                ticket.setAccesos(accessList);
            } else {
                ticket.getAccesos().add(accessTicket);
            }

            CallCheck callCheck = new CallCheck();
            callCheck.setCode_ticket(ticket.getCodigo());
            // ticket_id is filled from the ticket's id_evento.
            callCheck.setTicket_id(ticket.getId_evento());
            callCheck.setCheckIn(true);
            callCheck.setTicket(true);
            callCheck.setIdSession(idSession);

            // Queued in both the per-key pending object and the global "calls" object, and both
            // are saved at once.
            callList.add(callCheck);
            callCheckList.setCallChecks(callList);

            int id;
            if (idSession == 0) {
                id = eventId;
            } else {
                id = idSession;
            }

            saveTotalCalls(callCheck);
            db.putObject("calls" + id, callCheckList);

            // Descending countId order keeps the newest access at index 0, which both the next
            // countId and the open-access test in checkAccess read.
            Collections.sort(ticket.getAccesos(), new Comparator<Access>() {
                @SuppressLint("NewApi")
                @Override
                public int compare(Access accessObj1, Access accessObj2) {
                    return Integer.compare(accessObj2.getCountId(),
                            accessObj1.getCountId());
                }
            });

            AsyncAccessObject asyncAccessObject = new AsyncAccessObject();
            if (idSession == 0) {
                asyncAccessObject.setEventId(eventId);
            } else {
                asyncAccessObject.setEventId(idSession);
            }
            asyncAccessObject.setTicket(ticket);
            asyncAccessObject.setSalida(0);
            asyncAccessObject.setIndex(indexArray);

            // isList is false on this path, so this adds one ticket and one access to the totals.
            setAccess(0, 0);

            new AsyncTaskAccess().execute(asyncAccessObject);
        } else {
            checkInResponse = new CheckInResponse();
            checkInResponse.setCodigo(listticket.getCodigo());
            checkInResponse.setId_lista(listticket.getId_lista());
            checkInResponse.setNombre_entrada(listticket.getNombre_lista());

            // Copies the fees of the configured list whose name matches (the last match wins).
            // With no match or no configured lists, tarifas stays unset and the plain counter
            // dialog is used.
            if (eventConfig.getListas() != null) {
                for (int i = 0; i < eventConfig.getListas().size(); i++) {
                    if (eventConfig.getListas().get(i).getNombre().equals(listticket.getNombre_lista())) {
                        checkInResponse.setTarifas(eventConfig.getListas().get(i).getTarifas());
                    }
                }
            }

            accessList = new Access();
            SimpleDateFormat mdformatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            accessList.setFecha(mdformatServer.format(calendar.getTime()));
            // List accesses are stored with salida 1, and AsyncAccessObject gets salida 1 on
            // confirm as well.
            accessList.setSalida(1);
            accessList.setId_lista(listticket.getId_lista());
            accessList.setNombre_lista(listticket.getNombre_lista());
            accessList.setCodigo(listticket.getCodigo());

            if (listticket.getAccesos() == null) listticket.setAccesos(new ArrayList<>());
            if (listticket.getAccesos().size() > 0) {
                accessList.setCountId(listticket.getAccesos().get(0).getCountId() + 1);
            } else {
                accessList.setCountId(1);
            }

            // Added before the dialog, so the confirm handlers check contains before adding to
            // avoid a duplicate.
            listticket.getAccesos().add(accessList);

            Collections.sort(listticket.getAccesos(), new Comparator<Access>() {
                @SuppressLint("NewApi")
                @Override
                public int compare(Access accessObj1, Access accessObj2) {
                    return Integer.compare(accessObj2.getCountId(),
                            accessObj1.getCountId());
                }
            });

            // Same object as listticket, which the dialog handlers and the banner read.
            assistantTicketList = listticket;

            checkTarifas(accessList);
        }
    }

    /**
     * Re-reads the global "calls" object on every call, appends the call check and saves it,
     * creating the object when none is stored.
     */
    private void saveTotalCalls(CallCheck callCheck) {
        CallCheckList totalCalls = DBHelper.getCallCheckList();
        if (totalCalls != null) {
            List<CallCheck> calls = totalCalls.getCallChecks();
            calls.add(callCheck);
            totalCalls.setCallChecks(calls);

            db.putObject("calls", totalCalls);
        } else {
            CallCheckList newTotalCalls = new CallCheckList();
            List<CallCheck> calls = new ArrayList<>();
            calls.add(callCheck);
            newTotalCalls.setCallChecks(calls);

            db.putObject("calls", newTotalCalls);
        }
    }

    /**
     * Builds a three-line HTML banner (bold title, plain middle line, bold last line) with a green
     * check icon.
     */
    private void showAccessComplete(String codigo, String userName, String nombre_entrada) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);

        String text = "<b>" + codigo + "</b>" + "<br>" + userName + "<br>" + "<b>" + nombre_entrada + "</b>";

        tvError.setText(Utils.fromHtml(text));
        tvError.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvError.setTextColor(getResources().getColor(R.color.colorBlack));
        ivCloseError.setBackgroundResource(R.color.green_ok);
        ivCloseError.setImageResource(R.drawable.ic_check_white);
        scanResult.setVisibility(View.VISIBLE);
    }

    private void checkTarifas(Access accessList) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_tarifas);

        final RecyclerView rvTarifas = dialog.findViewById(R.id.rvTarifas);
        final LinearLayout lnLists = dialog.findViewById(R.id.lnLists);
        final TextView tvLists = dialog.findViewById(R.id.tvLists);
        final ImageView btRemoveList = dialog.findViewById(R.id.btRemoveList);
        final ImageView btAddList = dialog.findViewById(R.id.btAddList);
        final TextView tvListQuantity = dialog.findViewById(R.id.tvListQuantity);
        final LinearLayout lnTotal = dialog.findViewById(R.id.lnTotal);
        final TextView tvTotalPrice = dialog.findViewById(R.id.tvTotalPrice);
        final LinearLayout btConfirm = dialog.findViewById(R.id.btConfirm);

        // Confirm stays disabled until a quantity above zero is chosen.
        Utils.disableButtonConfirm(context, btConfirm);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);

        // A non-empty fee list opens the fee picker; a null or empty one opens the plain guest
        // counter.
        if (checkInResponse.getTarifas() != null) {
            if (checkInResponse.getTarifas().size() > 0) {
                showListWithTarifas(dialog, rvTarifas, lnLists, tvTotalPrice, btConfirm);
            } else {
                showListWithoutTarifas(dialog, rvTarifas, lnLists, btRemoveList, btAddList,
                        tvListQuantity, lnTotal, btConfirm);
            }
        } else {
            showListWithoutTarifas(dialog, rvTarifas, lnLists, btRemoveList, btAddList,
                    tvListQuantity, lnTotal, btConfirm);
        }

        dialog.show();

        // Resets every fee quantity when the dialog closes, so the next fee dialog starts at zero.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (adapterFees != null) {
                    for (Tarifa tarifa : tarifas) {
                        tarifa.setCantidad(0);
                    }

                    adapterFees.notifyDataSetChanged();
                }
            }
        });
    }

    private void showListWithoutTarifas(final Dialog dialog, final RecyclerView rvTarifas,
                                         final LinearLayout lnLists, final ImageView btRemoveList,
                                         final ImageView btAddList, final TextView tvListQuantity,
                                         final LinearLayout lnTotal, final LinearLayout btConfirm) {
        // The counter restarts at zero for every list scan.
        numListas = 0;
        Utils.disableButtonConfirm(context, btConfirm);
        rvTarifas.setVisibility(View.GONE);
        lnTotal.setVisibility(View.GONE);
        lnLists.setVisibility(View.VISIBLE);
        tvListQuantity.setText("0");

        btAddList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A strict list caps the count at previsto minus registrado; for example, previsto
                // 10 and registrado 7 allow up to 3 taps. A non-strict list has no cap.
                if (listticket.getEstricta() == 1) {
                    int allowToPass = listticket.getNum_asistentes_previsto()
                            - listticket.getNum_asistentes_registrado();

                    if (numListas < allowToPass) {
                        ++numListas;
                        tvListQuantity.setText("" + numListas);
                    }
                } else {
                    ++numListas;
                    tvListQuantity.setText("" + numListas);
                }
                if (numListas > 0) {
                    Utils.enabledButtonConfirm(context, btConfirm);
                }
            }
        });

        btRemoveList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing re-evaluates confirm, which is disabled again once the count reaches 0.
                if (numListas > 0) {
                    --numListas;
                    tvListQuantity.setText("" + numListas);

                    checkTarifasSelected(numListas, btConfirm);
                } else {
                    Utils.disableButtonConfirm(context, btConfirm);
                }
            }
        });

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (numListas > 0) {
                    dialog.dismiss();
                    showAccessComplete(assistantTicketList.getNombre_lista(),
                            assistantTicketList.getNombre(),
                            assistantTicketList.getCodigo());

                    // The new totals are the stored entry at indexArray plus the quantity chosen
                    // in the dialog. The access is added only if prepareCallBackground has not
                    // already put it in the history.
                    listticket.setNum_asistentes_registrado(assistantList.getListas().get(indexArray).getNum_asistentes_registrado() + numListas);
                    listticket.setNum_asistentes_efectivo(assistantList.getListas().get(indexArray).getNum_asistentes_efectivo() + numListas);
                    if (!listticket.getAccesos().contains(accessList)) listticket.getAccesos().add(accessList);

                    AsyncAccessObject asyncAccessObject = new AsyncAccessObject();
                    asyncAccessObject.setIndex(indexArray);
                    asyncAccessObject.setSalida(1);
                    asyncAccessObject.setList(listticket);
                    if (idSession == 0) {
                        asyncAccessObject.setEventId(eventId);
                    } else {
                        asyncAccessObject.setEventId(idSession);
                    }

                    // No fee is passed, so the call check and the totals use numListas.
                    checkInTarifasNetworkUnavailable(assistantTicketList, null, false, asyncAccessObject);
                }
            }
        });
    }

    private void showListWithTarifas(final Dialog dialog, final RecyclerView rvTarifas,
                                      final LinearLayout lnLists, final TextView tvTotalPrice,
                                      final LinearLayout btConfirm) {
        // The same list object as the fees copied from eventConfig, so the quantities the adapter
        // sets live on those config objects until the dismiss listener clears them.
        tarifas = checkInResponse.getTarifas();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        lnLists.setVisibility(View.GONE);
        rvTarifas.setLayoutManager(layoutManager);
        adapterFees = new AdapterFees(getApplicationContext(), tarifas, listticket,
                new AdapterFees.Add() {
                    @Override
                    public void add(int position) {
                        // Recomputes from all fees on each tap; for example, fees of 10 and 5 with
                        // quantities 2 and 1 show 25€ and enable confirm for 3 guests.
                        int precioTotal = 0;
                        int cantidad = 0;

                        for (int i = 0; i < tarifas.size(); i++) {
                            int precio = tarifas.get(i).getPrecio() * tarifas.get(i).getCantidad();
                            precioTotal += precio;
                            cantidad += tarifas.get(i).getCantidad();
                        }

                        tvTotalPrice.setText(precioTotal + "€");
                        checkTarifasSelected(cantidad, btConfirm);
                    }
                },
                new AdapterFees.Remove() {
                    @Override
                    public void remove(int position) {
                        int precioTotal = 0;
                        int cantidad = 0;

                        for (int i = 0; i < tarifas.size(); i++) {
                            int precio = tarifas.get(i).getPrecio() * tarifas.get(i).getCantidad();
                            precioTotal += precio;
                            cantidad += tarifas.get(i).getCantidad();
                        }

                        tvTotalPrice.setText(precioTotal + "€");
                        checkTarifasSelected(cantidad, btConfirm);
                    }
                }
        );
        rvTarifas.setAdapter(adapterFees);

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each fee with a quantity above zero gets its own call check, totals update and
                // AsyncTaskAccess run.
                for (int i = 0; i < tarifas.size(); i++) {
                    if (tarifas.get(i).getCantidad() > 0) {
                        Tarifa tarifa = tarifas.get(i);
                        showAccessComplete(assistantTicketList.getNombre_lista(),
                                assistantTicketList.getNombre(),
                                assistantTicketList.getCodigo());

                        // accessList is shared across iterations, so with several fees it ends up
                        // holding the quantity of the last one processed.
                        accessList.setNum_asistentes_efectivos(tarifa.getCantidad());
                        // listticket is the same object as the entry at indexArray unless
                        // assistantList was reloaded after the scan, so each further fee adds onto
                        // the count left by the previous one.
                        listticket.setNum_asistentes_registrado(assistantList.getListas().get(indexArray).getNum_asistentes_registrado() + tarifa.getCantidad());
                        listticket.setNum_asistentes_efectivo(assistantList.getListas().get(indexArray).getNum_asistentes_efectivo() + tarifa.getCantidad());
                        if (!listticket.getAccesos().contains(accessList)) listticket.getAccesos().add(accessList);

                        AsyncAccessObject asyncAccessObject = new AsyncAccessObject();
                        asyncAccessObject.setIndex(indexArray);
                        asyncAccessObject.setSalida(1);
                        asyncAccessObject.setList(listticket);
                        if (idSession == 0) {
                            asyncAccessObject.setEventId(eventId);
                        } else {
                            asyncAccessObject.setEventId(idSession);
                        }

                        checkInTarifasNetworkUnavailable(assistantTicketList, tarifa, true, asyncAccessObject);
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Enables confirm for any positive quantity and disables it otherwise.
     */
    private void checkTarifasSelected(int cantidad, LinearLayout btConfirm) {
        if (cantidad > 0) {
            Utils.enabledButtonConfirm(context, btConfirm);
        } else {
            Utils.disableButtonConfirm(context, btConfirm);
        }
    }

    private void checkInTarifasNetworkUnavailable(AssistantTicketList list,
                                                   Tarifa tarifa, boolean haveTarifa, AsyncAccessObject asyncAccessObject) {
        // Marks a list check-in (setTicket false) identified by the list code; id_access is the
        // raw id string from the intent.
        CallCheck callCheck = new CallCheck();
        callCheck.setCheckIn(true);
        callCheck.setTicket(false);
        callCheck.setId_access(id);
        callCheck.setCode_assistant(list.getCodigo());
        callCheck.setIdSession(idSession);
        callCheck.setHaveTarifa(haveTarifa);
        // With a fee, the fee id and its quantity are stored; without one, the counter value is
        // stored.
        if (haveTarifa) {
            callCheck.setTarifaId(tarifa.getId());
            callCheck.setTarifaCantidad(tarifa.getCantidad());
        } else {
            callCheck.setNumList(numListas);
        }

        callList.add(callCheck);
        callCheckList.setCallChecks(callList);

        int id;
        if (idSession == 0) {
            id = eventId;
        } else {
            id = idSession;
        }

        // Like the ticket path, the call is saved to both the global and the per-key pending
        // objects before the async task starts.
        saveTotalCalls(callCheck);
        db.putObject("calls" + id, callCheckList);

        // setAccess receives the guests just let in by this check-in.
        setAccess(0, haveTarifa ? tarifa.getCantidad() : numListas);

        new AsyncTaskAccess().execute(asyncAccessObject);
    }

    /**
     * Builds settings from the enabled entradas; for example, enabled ids 3 and 7 give "3,7".
     * settingsComplements joins the enabled complement texts the same way.
     */
    public void fillSettings() {
        settings = "";
        settingsComplements = "";

        if (eventConfig != null) {
            for (int i = 0; i < eventConfig.getEntradas().size(); i++) {
                if (eventConfig.getEntradas().get(i).isEnabled()) {
                    if (settings.trim().isEmpty()) {
                        settings = eventConfig.getEntradas().get(i).getId() + "";
                    } else {
                        settings = settings + "," + eventConfig.getEntradas().get(i).getId();
                    }
                }
            }
        }

        if (configComplements != null) {
            for (int i = 0; i < configComplements.getComplementList().size(); i++) {
                if (configComplements.getComplementList().get(i).isEnabled()) {
                    if (settingsComplements.trim().isEmpty()) {
                        settingsComplements = configComplements.getComplementList().get(i).getTexto();
                    } else {
                        settingsComplements = settingsComplements + ","
                                + configComplements.getComplementList().get(i).getTexto();
                    }
                }
            }
        }

        // Without a session the key uses the raw id string, which is the text eventId was parsed
        // from.
        if (idSession == 0) {
            db.putString("config" + id, settings);
        } else {
            db.putString("config" + idSession, settings);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;

        // When the update flag is set, the list and pending calls are reloaded and saved, and the
        // flag is cleared so the reload runs once per set.
        if (App.preferences.getUpdateScanner()) {
            if (idSession == 0) {
                assistantList = DBHelper.getAssistantList(eventId);
                db.putObject("lists" + eventId, assistantList);
            } else {
                assistantList = DBHelper.getAssistantList(idSession);
                db.putObject("lists" + idSession, assistantList);
            }

            getDataBaseCalls();

            App.preferences.setUpdateScanner(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until the next onResume, "reload" broadcasts are ignored.
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads and re-saves assistantList for the active key only while visible, then
            // raises the update-event flag.
            if (isVisible) {
                if (idSession == 0) {
                    assistantList = DBHelper.getAssistantList(eventId);
                    db.putObject("lists" + eventId, assistantList);
                } else {
                    assistantList = DBHelper.getAssistantList(idSession);
                    db.putObject("lists" + idSession, assistantList);
                }

                App.preferences.setUpdateEvent(true);
            }
        }
    };

    /**
     * These counters are keyed by the session id while a session is active, else by eventId. For
     * lists, both totals grow by assistants. For tickets, salida 0 adds one to each and any other value takes
     * one off. Every call raises the update-event flag.
     */
    private void setAccess(int salida, int assistants) {
        int totalsId = idSession == 0 ? eventId : idSession;
        // The branch follows the type of the last scanned code, not the arguments; the ticket
        // branch ignores assistants.
        if (isList) {
            int totalLists = App.preferences.getTotalLists(totalsId);
            totalLists += assistants;
            App.preferences.setTotalLists(totalsId, totalLists);

            int totalAccess = App.preferences.getTotalAccess(totalsId);
            totalAccess += assistants;
            App.preferences.setTotalAccess(totalsId, totalAccess);
        } else {
            if (salida == 0) {
                int totalTickets = App.preferences.getTotalTickets(totalsId);
                ++totalTickets;
                App.preferences.setTotalTickets(totalsId, totalTickets);

                int totalAccess = App.preferences.getTotalAccess(totalsId);
                ++totalAccess;
                App.preferences.setTotalAccess(totalsId, totalAccess);
            } else {
                int totalTickets = App.preferences.getTotalTickets(totalsId);
                --totalTickets;
                App.preferences.setTotalTickets(totalsId, totalTickets);

                int totalAccess = App.preferences.getTotalAccess(totalsId);
                --totalAccess;
                App.preferences.setTotalAccess(totalsId, totalAccess);
            }
        }

        App.preferences.setUpdateEvent(true);
    }
}
