/*
 * Displays one ticket or guest-list entry passed in the launching intent, decides whether it may
 * enter, and records each check-in or check-out. onCreate loads the event and its entrada and
 * complement configuration, keyed by idSession when non-zero and by the event id otherwise, then
 * fills the screen from the ticket, the list, or both. The single action button routes to
 * checkInTicket, checkOut or, for lists, a dialog that counts people or fees. Each action appends
 * a CallCheck to the per-id queue and the shared "calls" queue, adds an Access record to the item,
 * updates preference counters, starts AsyncTaskAccess and sets the changed item as the activity
 * result.
 */
package com.solnobex.atenea360.presentation.event;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnobex.atenea360.App;
import com.solnobex.atenea360.R;
import com.solnobex.atenea360.adapters.AdapterFees;
import com.solnobex.atenea360.adapters.AdapterStatComplements;
import com.solnobex.atenea360.data.cache.AsyncTaskAccess;
import com.solnobex.atenea360.entities.Access;
import com.solnobex.atenea360.entities.AssistantTicket;
import com.solnobex.atenea360.entities.AssistantTicketList;
import com.solnobex.atenea360.entities.AsyncAccessObject;
import com.solnobex.atenea360.entities.AuxComplement;
import com.solnobex.atenea360.entities.CallCheck;
import com.solnobex.atenea360.entities.CallCheckList;
import com.solnobex.atenea360.entities.ConfigComplements;
import com.solnobex.atenea360.entities.Event;
import com.solnobex.atenea360.entities.EventLists;
import com.solnobex.atenea360.entities.StatComplement;
import com.solnobex.atenea360.entities.Tarifa;
import com.solnobex.atenea360.entities.Tickets;
import com.solnobex.atenea360.utils.DBHelper;
import com.solnobex.atenea360.utils.TinyDB;
import com.solnobex.atenea360.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the shown item and the action-button state in fields that the fill, check and save methods
 * all read and update; the button's label and the checked flag must stay in step, since
 * onBtCheckClicked trusts checked to pick check-out over check-in.
 */
public class DetailTicketActivity extends AppCompatActivity {

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;
    @BindView(R.id.ivCheck)
    ImageView ivCheck;
    @BindView(R.id.tvCheck)
    TextView tvCheck;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvTicketType)
    TextView tvTicketType;
    @BindView(R.id.tvCode)
    TextView tvCode;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.tvSellingType)
    TextView tvSellingType;
    @BindView(R.id.tvNulled)
    TextView tvNulled;
    @BindView(R.id.tvDNI)
    TextView tvDNI;
    @BindView(R.id.tvBornDate)
    TextView tvBornDate;
    @BindView(R.id.tvPhone)
    TextView tvPhone;
    @BindView(R.id.tvCP)
    TextView tvCP;
    @BindView(R.id.tvUserName)
    TextView tvUserName;
    @BindView(R.id.tvEmail)
    TextView tvEmail;
    @BindView(R.id.rvComplements)
    RecyclerView rvComplements;
    @BindView(R.id.rvAssistant)
    RecyclerView rvAssistant;

    String id;
    AssistantTicketList list;
    AssistantTicket ticket;
    private int eventId;
    /**
     * Zero when the intent carries no idSession; every storage key, config lookup and counter
     * below then uses eventId, otherwise idSession.
     */
    private int idSession;
    /**
     * Result of checkTicket from the last status refresh; checkOut reads it to decide whether the
     * button returns to check-in or disappears.
     */
    private boolean pass;

    @BindView(R.id.linearStatus)
    LinearLayout linearStatus;
    @BindView(R.id.tvLastCheck)
    TextView tvLastCheck;
    @BindView(R.id.linearComplements)
    LinearLayout linearComplements;
    @BindView(R.id.linearQuestions)
    LinearLayout linearQuestions;
    @BindView(R.id.btCheck)
    LinearLayout btCheck;
    @BindView(R.id.lnSellingType)
    LinearLayout lnSellingType;
    @BindView(R.id.lnPrice)
    LinearLayout lnPrice;
    @BindView(R.id.lnStrict)
    LinearLayout lnStrict;
    @BindView(R.id.lnAssistants)
    LinearLayout lnAssistants;
    @BindView(R.id.lnPrevistos)
    LinearLayout lnPrevistos;
    @BindView(R.id.tvStrict)
    TextView tvStrict;
    @BindView(R.id.tvAssistants)
    TextView tvAssistants;
    @BindView(R.id.tvPrevistos)
    TextView tvPrevistos;

    boolean isList = false;
    /**
     * True while the button offers check-out; set by the status logic and by each ticket action.
     */
    boolean checked = false;
    @BindView(R.id.tvSync)
    TextView tvSync;

    /**
     * Pending CallCheck queue for the current event or session, persisted under "calls" plus its
     * id; callList is the list it holds and receives each new action.
     */
    private CallCheckList callCheckList;
    private List<CallCheck> callList;
    /**
     * Created fresh by each action just before saveTicketData or saveListData, which fill it, pass
     * it to AsyncTaskAccess and set it back to null.
     */
    private AsyncAccessObject asyncAccessObject;
    private Event event;
    private Access accessList;
    /**
     * Scratch complement group built in getEnabledComplements; getIndex compares against it, so it
     * must be set before getIndex runs.
     */
    private AuxComplement aux;
    private Event eventConfig;
    private String settings;
    private String settingsComplements;
    private ConfigComplements configComplements;
    /**
     * Position received as "position" in the intent and returned as "index" in the result, so the
     * caller can tell which row changed.
     */
    private int indexArray;
    TinyDB db;
    Context context;
    private int cantidadTarifas;
    private AdapterFees adapterFees;
    /**
     * Starts empty and is replaced by the matched lista's fees only when that lista has some; the
     * confirm handler uses its size to choose between fee and plain-count check-in.
     */
    List<Tarifa> tarifas = new ArrayList<Tarifa>();
    /**
     * Headcount chosen in the plain-counter dialog; reset to 0 each time the dialog opens.
     */
    int numListas = 0;
    boolean isTarifas = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_ticket);
        ButterKnife.bind(this);
        context = this;
        db = new TinyDB(context);
        // The cached event supplies eventId, the entrada names used by checkTicketType and the
        // listas whose fees the check-in dialog offers.
        event = DBHelper.getEvent();
        if (getIntent().getExtras() != null) {
            id = getIntent().getExtras().getString("id");
            indexArray = getIntent().getExtras().getInt("position");
            eventId = event.getInfo().getId();
            ticket = getIntent().getExtras().getParcelable("ticket");

            list = getIntent().getExtras().getParcelable("list");
            accessList = getIntent().getExtras().getParcelable("access");
            idSession = getIntent().getIntExtra("idSession", 0);

            // Makes sure a pending queue for this event or session exists in storage before any
            // action appends to it.
            getDatabaseCalls();

            if (idSession == 0) {
                eventConfig = DBHelper.getEventConfig(eventId);
                configComplements = DBHelper.getConfigComplements(eventId);
                settings = DBHelper.getSettings(eventId);
            } else {
                eventConfig = DBHelper.getEventConfig(idSession);
                configComplements = DBHelper.getConfigComplements(idSession);
                settings = DBHelper.getSettings(idSession);
            }

            // fillSettings rebuilds settings from eventConfig and overwrites the value just read,
            // so checkTicket compares against the enabled entrada ids of eventConfig.
            fillSettings();

            if (ticket != null) {
                fillData();
            }
            // A list entry hides the price and selling-type rows and shows strict, registered and
            // expected counts; isList then routes the button to checkInList instead of
            // checkInTicket.
            if (list != null) {
                lnPrice.setVisibility(View.GONE);
                lnSellingType.setVisibility(View.GONE);
                lnStrict.setVisibility(View.VISIBLE);
                lnAssistants.setVisibility(View.VISIBLE);
                lnPrevistos.setVisibility(View.VISIBLE);
                isList = true;
                fillDataList();
            }
        }
    }

    /**
     * Joins the ids of enabled entradas, in order, with commas: entradas 3 enabled, 5 disabled and
     * 7 enabled give "3,7". Enabled complement texts are joined the same way into
     * settingsComplements. With no eventConfig, settings ends up empty.
     */
    public void fillSettings() {
        settings = "";
        settingsComplements = "";
        if (eventConfig != null) {
            for (int i = 0; i < eventConfig.getEntradas().size(); i++) {
                if (eventConfig.getEntradas().get(i).isEnabled()) {
                    if (settings.trim().isEmpty()) {
                        settings = "" + eventConfig.getEntradas().get(i).getId();
                    } else {
                        settings += "," + eventConfig.getEntradas().get(i).getId();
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
                        settingsComplements += "," + configComplements.getComplementList().get(i).getTexto();
                    }
                }
            }
        }
        // The joined ids are also stored under "config" plus the event or session id.
        if (idSession == 0) {
            db.putString("config" + eventId, settings);
        } else {
            db.putString("config" + idSession, settings);
        }
    }

    /**
     * Loads the pending queue for the event or session through DBHelper and repairs a missing
     * inner list, so callList is non-null afterwards. It runs again on every button press, so each
     * action appends to a freshly loaded queue.
     */
    private void getDatabaseCalls() {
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
                callList = new ArrayList<CallCheck>();
                callCheckList.setCallChecks(callList);
            }
            db.putObject("calls" + id, callCheckList);
        } else {
            callCheckList = new CallCheckList();
            callList = new ArrayList<CallCheck>();
            callCheckList.setCallChecks(callList);
            db.putObject("calls" + id, callCheckList);
            CallCheckList totalCalls = DBHelper.getCallCheckList();
            if (totalCalls == null) {
                totalCalls = new CallCheckList();
                List<CallCheck> totalList = new ArrayList<CallCheck>();
                totalCalls.setCallChecks(totalList);
                db.putObject("calls", totalCalls);
            }
        }
    }


    /**
     * Fills the screen from the ticket: button state first, then the last access, personal fields
     * with "-" for nulls, the complements table and the questions table.
     */
    private void fillData() {

        getStatusCheckTicket();

        // Index 0 is read as the latest access; saveTicketData keeps accesos sorted with the
        // highest countId first.
        if (ticket.getAccesos().size() > 0) {
            getLastAccess(ticket.getAccesos().get(0).getFecha());
        } else {
            linearStatus.setVisibility(View.GONE);
        }
        tvName.setText(ticket.getNombre());
        tvUserName.setText(ticket.getNombre());
        // Without a name the header shows the ticket code instead and the user-name row shows "-".
        if (ticket.getNombre() == null) {
            tvUserName.setText("-");
            tvName.setText(ticket.getCodigo());
        }

        tvTicketType.setText(ticket.getNombre_entrada());
        tvCode.setText(ticket.getCodigo());
        tvPrice.setText(ticket.getPrecio() + "€");
        tvSellingType.setText(ticket.getModo_venta());
        if (ticket.getDni() != null) {
            tvDNI.setText(ticket.getDni());
        } else {
            tvDNI.setText("-");
        }
        if (ticket.getFecha_nacimiento() != null) {
            tvBornDate.setText(ticket.getFecha_nacimiento());
        } else {
            tvBornDate.setText("-");
        }
        if (ticket.getTelf_movil() != null) {
            tvPhone.setText(ticket.getTelf_movil());
        } else {
            tvPhone.setText("-");
        }
        if (ticket.getDireccion_cod_postal() != null) {
            tvCP.setText(ticket.getDireccion_cod_postal());
        } else {
            tvCP.setText("-");
        }
        if (ticket.getEmail() != null) {
            tvEmail.setText(ticket.getEmail());
        } else {
            tvEmail.setText("-");
        }

        // Pairs the i-th key with the i-th value, relying on keySet and values of the same map
        // iterating in one order. Each row shows the key and "texto (precio€)": key "Parking" with
        // texto "Si" and precio 5 gives "Si (5€)".
        if (ticket.getComplementos() != null) {
            List<StatComplement> complements = new ArrayList<StatComplement>();
            List<String> strings = new ArrayList<String>();
            for (String t : ticket.getComplementos().keySet()) {
                strings.add(t);
            }
            int i = 0;
            for (StatComplement t : ticket.getComplementos().values()) {
                StatComplement complement = new StatComplement();
                // Entries whose texto is "No" get no row, but i still advances so later keys stay
                // matched to their values.
                if (!t.getTexto().equals("No")) {
                    complement.setPrecio(t.getTexto() + " (" + t.getPrecio() + "€)");
                    complement.setTexto(strings.get(i));
                    complements.add(complement);
                }
                i++;
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            rvComplements.setLayoutManager(layoutManager);
            if (complements.size() > 0) {
                linearComplements.setVisibility(View.VISIBLE);
            } else {
                linearComplements.setVisibility(View.GONE);
            }
            AdapterStatComplements adapterStatComplements = new AdapterStatComplements(getApplicationContext(), complements, new AdapterStatComplements.EventClick() {
                @Override
                public void eventClick(int position) {
                }
            });
            rvComplements.setAdapter(adapterStatComplements);
        } else {
            linearComplements.setVisibility(View.GONE);
        }
        getQuestionsTicket();

    }

    /**
     * Sets the button from pass and the latest access; salida 1 means the last access was an exit.
     * A passing ticket offers check-in after an exit or when it has no access, and check-out after
     * an entry. A cancelled ticket shows the notice and loses the button, whether it passes or not.
     * A ticket that fails the settings can still check out after an entry, but the button is
     * hidden after an exit or when it has no access.
     */
    private void getStatusCheckTicket() {
        pass = checkTicket();
        if (pass) {
            if (ticket.getAccesos().size() > 0) {
                if (ticket.getAccesos().get(0).getSalida() == 1) {
                    tvCheck.setText(R.string.detail_checkin);
                    btCheck.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    ivCheck.setImageResource(R.drawable.ic_login);
                    checked = false;
                } else {
                    tvCheck.setText(R.string.detail_checkout);
                    btCheck.setBackgroundColor(getResources().getColor(R.color.text_default));
                    ivCheck.setImageResource(R.drawable.ic_logout);
                    checked = true;
                }
            } else {
                tvCheck.setText(R.string.detail_checkin);
                btCheck.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                ivCheck.setImageResource(R.drawable.ic_login);
                checked = false;
            }
        } else {
            if (ticket.getAccesos().size() > 0) {
                if (ticket.getAccesos().get(0).getSalida() == 1) {
                    btCheck.setVisibility(View.GONE);
                } else {
                    tvCheck.setText(R.string.detail_checkout);
                    btCheck.setBackgroundColor(getResources().getColor(R.color.text_default));
                    ivCheck.setImageResource(R.drawable.ic_logout);
                    checked = true;
                }
            } else {
                btCheck.setVisibility(View.GONE);
            }
        }
        if (ticket.getAnulada() == 1) {
            tvNulled.setVisibility(View.VISIBLE);
            btCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the access row; the date goes through Utils.getFormatDate with the day-first display
     * pattern, while the save methods produce dates as yyyy-MM-dd HH:mm:ss.
     */
    private void getLastAccess(String date) {
        linearStatus.setVisibility(View.VISIBLE);
        tvLastCheck.setText(Utils.getFormatDate("dd/MM/yyyy HH:mm:ss", date));
    }

    /**
     * Lists the attendee's questions as rows, putting each answer where the complements table puts
     * its price text. With no question map the section's visibility is left as the layout sets it.
     */
    private void getQuestionsTicket() {
        if (ticket.getPreguntas_asistente() != null) {
            List<StatComplement> complements = new ArrayList<StatComplement>();
            List<String> strings = new ArrayList<String>();
            for (String t : ticket.getPreguntas_asistente().keySet()) {
                strings.add(t);
            }
            int i = 0;
            for (String t : ticket.getPreguntas_asistente().values()) {
                StatComplement complement = new StatComplement();
                complement.setPrecio(t);
                complement.setTexto(strings.get(i));
                complements.add(complement);
                i++;
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            rvAssistant.setLayoutManager(layoutManager);
            if (complements.size() > 0) {
                linearQuestions.setVisibility(View.VISIBLE);
            } else {
                linearQuestions.setVisibility(View.GONE);
            }
            AdapterStatComplements adapterStatComplements = new AdapterStatComplements(getApplicationContext(), complements, new AdapterStatComplements.EventClick() {
                @Override
                public void eventClick(int position) {
                }
            });
            rvAssistant.setAdapter(adapterStatComplements);
        }
    }

    /**
     * Fills the screen from a guest-list entry. When accesos is non-null both branches below give
     * the same "activate" button with checked false, so this method leaves the button on check-in.
     */
    private void fillDataList() {
        tvTicketType.setText(list.getNombre_lista());
        tvCode.setText(list.getCodigo());

        if (list.getAccesos() != null) {
            if (list.getAccesos().size() > 0) {
                tvCheck.setText(R.string.activate);
                btCheck.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                ivCheck.setImageResource(R.drawable.ic_login);
                checked = false;
            } else {
                tvCheck.setText(R.string.activate);
                btCheck.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                ivCheck.setImageResource(R.drawable.ic_login);
                checked = false;
            }
        }
        if (list.getAccesos() != null && list.getAccesos().size() > 0) {
            getLastAccess(list.getAccesos().get(0).getFecha());
        } else {
            linearStatus.setVisibility(View.GONE);
        }
        if (list.getAnulada() == 1) {
            tvNulled.setVisibility(View.VISIBLE);
            btCheck.setVisibility(View.GONE);
        }
        tvUserName.setText(list.getNombre());
        tvName.setText(list.getNombre());
        if (list.getNombre() == null) {
            tvName.setText(list.getCodigo());
        }
        tvPrevistos.setText("" + list.getNum_asistentes_previsto());
        tvAssistants.setText("" + list.getNum_asistentes_registrado());

        // A strict list admits only its expected number: once registered equals expected, for
        // example 10 and 10, the button is hidden.
        if (list.getEstricta() == 1) {
            tvStrict.setText("Si");
            if (list.getNum_asistentes_previsto() == list.getNum_asistentes_registrado()) {
                btCheck.setVisibility(View.GONE);
            }
        } else {
            tvStrict.setText("No");
        }
        if (list.getDni() != null) {
            tvDNI.setText(list.getDni());
        } else {
            tvDNI.setText("-");
        }
        if (list.getFecha_nacimiento() != null) {
            tvBornDate.setText(list.getFecha_nacimiento());
        } else {
            tvBornDate.setText("-");
        }
        if (list.getTelf_movil() != null) {
            tvPhone.setText(list.getTelf_movil());
        } else {
            tvPhone.setText("-");
        }
        if (list.getDireccion_cod_postal() != null) {
            tvCP.setText(list.getDireccion_cod_postal());
        } else {
            tvCP.setText("-");
        }
        if (list.getEmail() != null) {
            tvEmail.setText(list.getEmail());
        } else {
            tvEmail.setText("-");
        }

        // Unlike the ticket table, entries with texto "No" still get a row showing only the key,
        // with no price text.
        if (list.getComplementos() != null) {
            List<StatComplement> complements = new ArrayList<StatComplement>();
            List<String> strings = new ArrayList<String>();
            for (String t : list.getComplementos().keySet()) {
                strings.add(t);
            }
            int i = 0;
            for (StatComplement t : list.getComplementos().values()) {
                StatComplement complement = new StatComplement();
                if (!t.getTexto().equals("No")) {
                    complement.setPrecio(t.getTexto() + " (" + t.getPrecio() + "€)");
                }
                complement.setTexto(strings.get(i));
                complements.add(complement);
                i++;
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            rvComplements.setLayoutManager(layoutManager);
            if (complements.size() > 0) {
                linearComplements.setVisibility(View.VISIBLE);
            } else {
                linearComplements.setVisibility(View.GONE);
            }
            AdapterStatComplements adapterStatComplements = new AdapterStatComplements(getApplicationContext(), complements, new AdapterStatComplements.EventClick() {
                @Override
                public void eventClick(int position) {
                }
            });
            rvComplements.setAdapter(adapterStatComplements);
        }

        getQuestionsList();

    }

    private void getQuestionsList() {
        if (list.getPreguntas_asistente() != null) {
            List<StatComplement> complements = new ArrayList<StatComplement>();
            List<String> strings = new ArrayList<String>();
            for (String t : list.getPreguntas_asistente().keySet()) {
                strings.add(t);
            }
            int i = 0;
            for (String t : list.getPreguntas_asistente().values()) {
                StatComplement complement = new StatComplement();
                complement.setPrecio(t);
                complement.setTexto(strings.get(i));
                complements.add(complement);
                i++;
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            rvAssistant.setLayoutManager(layoutManager);
            if (complements.size() > 0) {
                linearQuestions.setVisibility(View.VISIBLE);
            } else {
                linearQuestions.setVisibility(View.GONE);
            }
            AdapterStatComplements adapterStatComplements = new AdapterStatComplements(getApplicationContext(), complements, new AdapterStatComplements.EventClick() {
                @Override
                public void eventClick(int position) {
                }
            });
            rvAssistant.setAdapter(adapterStatComplements);
        }
    }

    @OnClick({R.id.ivBack})
    public void onIvBackClicked() {
        onBackPressed();
    }

    /**
     * Reloads the pending queue, then picks the action: checkOut when the button offers check-out,
     * otherwise the list or ticket check-in. checkOut builds a ticket record, so it expects ticket
     * to be set.
     */
    @OnClick(R.id.btCheck)
    public void onBtCheckClicked() {
        getDatabaseCalls();
        if (checked) {
            checkOut();
        } else {
            if (isList) {
                checkInList();
            } else {
                checkInTicket();
            }
        }
    }

    /**
     * Both strictness cases open the same dialog; the strict cap is applied inside its add button.
     */
    private void checkInList() {
        numListas = 0;
        if (list.getEstricta() == 1) {
            checkTarifasList_Estricta();
        } else {
            checkTarifasList_NoEstricta();
        }

    }

    private void checkTarifasList_Estricta() {
        checkInTarifasNetworkUnavailable();
    }

    private void checkTarifasList_NoEstricta() {
        checkInTarifasNetworkUnavailable();
    }

    /**
     * Enables confirm only for a positive count, so a zero selection cannot be submitted.
     */
    private void checkTarifasSelected(int cantidad, LinearLayout btConfirm) {
        if (cantidad > 0) {
            Utils.enabledButtonConfirm(context, btConfirm);
        } else {
            Utils.disableButtonConfirm(context, btConfirm);
        }
    }

    /**
     * Builds the check-in dialog for a list entry. If the matching lista has fees it shows them
     * with a running total; otherwise it shows a plus and minus headcount. Confirm stays disabled
     * until something is chosen, and confirming records the check-in through saveCheckInDB.
     */
    private void checkInTarifasNetworkUnavailable() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_tarifas);

        RecyclerView rvTarifas = dialog.findViewById(R.id.rvTarifas);
        LinearLayout lnLists = dialog.findViewById(R.id.lnLists);
        TextView tvLists = dialog.findViewById(R.id.tvLists);
        ImageView btRemoveList = dialog.findViewById(R.id.btRemoveList);
        ImageView btAddList = dialog.findViewById(R.id.btAddList);
        TextView tvListQuantity = dialog.findViewById(R.id.tvListQuantity);
        LinearLayout lnTotal = dialog.findViewById(R.id.lnTotal);
        TextView tvTotalPrice = dialog.findViewById(R.id.tvTotalPrice);
        LinearLayout btConfirm = dialog.findViewById(R.id.btConfirm);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);
        Utils.disableButtonConfirm(context, btConfirm);
        numListas = 0;
        // Finds the event lista whose id matches the entry's id_lista; index stays -1 when none
        // matches, and such an entry gets the plain counter.
        int index = -1;
        boolean exist = false;
        for (int i = 0; i < event.getListas().size() && !exist; i++) {
            if (event.getListas().get(i).getId() == list.getId_lista()) {
                index = i;
                exist = true;
            }
        }
        // Fee mode needs a matching lista with a non-null, non-empty tarifas list; a lista whose
        // tarifas is empty falls back to the headcount counter.
        if (index != -1 && event.getListas().get(index).getTarifas() != null) {
            if (event.getListas().get(index).getTarifas().size() > 0) {
                cantidadTarifas = 0;
                isTarifas = true;
                tarifas = event.getListas().get(index).getTarifas();
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                lnLists.setVisibility(View.GONE);
                rvTarifas.setLayoutManager(layoutManager);
                adapterFees = new AdapterFees(getApplicationContext(), tarifas, list, new AdapterFees.Add() {
                    @Override
                    public void add(int position) {
                        // Both callbacks recompute from every fee's cantidad rather than adjusting
                        // by one: fees of 10 x 2 and 5 x 1 give 25€ and a count of 3, which
                        // enables confirm.
                        int precioTotal = 0;
                        cantidadTarifas = 0;
                        for (int i = 0; i < tarifas.size(); i++) {
                            int precio = tarifas.get(i).getPrecio() * tarifas.get(i).getCantidad();
                            precioTotal += precio;
                            cantidadTarifas += tarifas.get(i).getCantidad();
                        }
                        tvTotalPrice.setText(precioTotal + "€");
                        checkTarifasSelected(cantidadTarifas, btConfirm);
                    }
                }, new AdapterFees.Remove() {
                    @Override
                    public void remove(int position) {
                        int precioTotal = 0;
                        cantidadTarifas = 0;
                        for (int i = 0; i < tarifas.size(); i++) {
                            int precio = tarifas.get(i).getPrecio() * tarifas.get(i).getCantidad();
                            precioTotal += precio;
                            cantidadTarifas += tarifas.get(i).getCantidad();
                        }
                        tvTotalPrice.setText(precioTotal + "€");
                        checkTarifasSelected(cantidadTarifas, btConfirm);
                    }
                });
                rvTarifas.setAdapter(adapterFees);
            } else {
                rvTarifas.setVisibility(View.GONE);
                lnTotal.setVisibility(View.GONE);
                lnLists.setVisibility(View.VISIBLE);
                tvListQuantity.setText("0");
                numListas = 0;

                btAddList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list.getEstricta() == 1) {
                            // On a strict list the counter stops at expected minus registered: 10
                            // expected and 7 registered allow at most 3. Non-strict lists have no
                            // upper limit.
                            int allowToPass = list.getNum_asistentes_previsto() - list.getNum_asistentes_registrado();
                            if (numListas < allowToPass) {
                                numListas++;
                                tvListQuantity.setText("" + numListas);
                            }
                        } else {
                            numListas++;
                            tvListQuantity.setText("" + numListas);
                        }
                        if (numListas > 0) {
                            Utils.enabledButtonConfirm(context, btConfirm);
                        }
                    }
                });
                btRemoveList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The counter never drops below 0, and reaching 0 disables confirm again.
                        if (numListas > 0) {
                            numListas--;
                            tvListQuantity.setText("" + numListas);
                            checkTarifasSelected(numListas, btConfirm);
                        } else {
                            Utils.disableButtonConfirm(context, btConfirm);
                        }
                    }
                });
            }
        } else {
            // Same headcount counter as above, used when no lista matches id_lista or the match
            // has null tarifas.
            rvTarifas.setVisibility(View.GONE);
            lnTotal.setVisibility(View.GONE);
            lnLists.setVisibility(View.VISIBLE);
            tvListQuantity.setText("0");
            numListas = 0;

            btAddList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.getEstricta() == 1) {
                        int allowToPass = list.getNum_asistentes_previsto() - list.getNum_asistentes_registrado();
                        if (numListas < allowToPass) {
                            numListas++;
                            tvListQuantity.setText("" + numListas);
                        }
                    } else {
                        numListas++;
                        tvListQuantity.setText("" + numListas);
                    }
                    if (numListas > 0) {
                        Utils.enabledButtonConfirm(context, btConfirm);
                    }
                }
            });
            btRemoveList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (numListas > 0) {
                        numListas--;
                        tvListQuantity.setText("" + numListas);
                        checkTarifasSelected(numListas, btConfirm);
                    } else {
                        Utils.disableButtonConfirm(context, btConfirm);
                    }
                }
            });
        }
        // A non-empty tarifas means fee mode ran for this entry; otherwise the headcount in
        // numListas is submitted.
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tarifas.size() > 0) {
                    // One CallCheck and one saveCheckInDB call per fee with a positive cantidad,
                    // each carrying that fee's id and quantity; two chosen fees therefore add two
                    // access records.
                    for (int i = 0; i < tarifas.size(); i++) {
                        if (tarifas.get(i).getCantidad() > 0) {
                            CallCheck callCheck = new CallCheck();
                            callCheck.setCheckIn(true);
                            callCheck.setTicket(false);
                            callCheck.setId_access(String.valueOf(eventId));
                            callCheck.setCode_assistant(list.getCodigo());
                            callCheck.setIdSession(idSession);
                            callCheck.setHaveTarifa(true);
                            callCheck.setTarifaId(tarifas.get(i).getId());
                            callCheck.setTarifaCantidad(tarifas.get(i).getCantidad());
                            saveCheckInDB(callCheck, dialog, tarifas.get(i).getCantidad(), cantidadTarifas);
                        }
                    }
                } else {
                    // A single CallCheck carries the whole headcount as numList.
                    CallCheck callCheck = new CallCheck();
                    callCheck.setCheckIn(true);
                    callCheck.setTicket(false);
                    callCheck.setId_access(String.valueOf(eventId));
                    callCheck.setCode_assistant(list.getCodigo());
                    callCheck.setHaveTarifa(false);
                    callCheck.setNumList(numListas);
                    callCheck.setIdSession(idSession);
                    saveCheckInDB(callCheck, dialog, numListas, numListas);
                }
            }

        });

        dialog.show();
        // Resets every fee's cantidad to 0 whenever the dialog closes, including the dismiss done
        // by saveCheckInDB, so reopening starts from zero; adapterFees is non-null only once fee
        // mode has run.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(adapterFees != null){
                    for(Tarifa tarifa : tarifas){
                        tarifa.setCantidad(0);
                    }
                    adapterFees.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Dismisses the dialog, raises the shown registered count by countTarifas, queues the
     * CallCheck under both the per-id and shared keys, then hands a fresh asyncAccessObject to
     * saveListData, which must come after it because saveListData fills and clears that object.
     */
    private void saveCheckInDB(CallCheck callCheck, Dialog dialog, int countTarifas, int totalTarifas) {
        dialog.dismiss();
        // tvAssistants holds the registered count set by fillDataList, so a shown 7 plus 3 becomes
        // 10.
        int assistants = Integer.parseInt(tvAssistants.getText().toString());
        tvAssistants.setText(String.valueOf(assistants + countTarifas));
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
        asyncAccessObject = new AsyncAccessObject();
        if (idSession == 0) {
            asyncAccessObject.setEventId(eventId);
        } else {
            asyncAccessObject.setEventId(idSession);
        }
        saveListData(1,countTarifas);

    }

    /**
     * Appends the action to the shared "calls" queue, creating it with just this entry when
     * DBHelper finds none.
     */
    private void saveTotalCalls(CallCheck callCheck) {
        CallCheckList totalCalls = DBHelper.getCallCheckList();
        if (totalCalls != null) {
            List<CallCheck> calls = totalCalls.getCallChecks();
            calls.add(callCheck);
            totalCalls.setCallChecks(calls);
            db.putObject("calls", totalCalls);
        } else {
            totalCalls = new CallCheckList();
            List<CallCheck> calls = new ArrayList<>();
            calls.add(callCheck);
            totalCalls.setCallChecks(calls);
            db.putObject("calls", totalCalls);
        }
    }

    /**
     * Flips the button to check-out at once, queues a check-in CallCheck tagged with the ticket
     * code, eventId and idSession, then records an entry access with salida 0.
     */
    private void checkInTicket() {
        tvCheck.setText(R.string.detail_checkout);
        btCheck.setBackgroundColor(getResources().getColor(R.color.text_default));
        ivCheck.setImageResource(R.drawable.ic_logout);
        checked = true;
        CallCheck callCheck = new CallCheck();
        callCheck.setCode_ticket(ticket.getCodigo());
        callCheck.setTicket_id(eventId);
        callCheck.setCheckIn(true);
        callCheck.setTicket(true);
        callCheck.setIdSession(idSession);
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
        asyncAccessObject = new AsyncAccessObject();
        if (idSession == 0) {
            asyncAccessObject.setEventId(eventId);
        } else {
            asyncAccessObject.setEventId(idSession);
        }
        saveTicketData(0);
    }

    /**
     * A ticket whose type name matches an event entrada passes only if its id_entrada is one of
     * the comma-joined ids in settings; a type name matching no entrada passes. The complements
     * check then runs on top of that. A ticket without a type name passes with no checks.
     */
    private boolean checkTicket() {
        boolean pass = true;
        if (ticket.getNombre_entrada() != null) {
            if (checkTicketType(ticket.getNombre_entrada())) {
                // Wrapping both in commas makes the match exact by id: settings "3,17" gives
                // ",3,17,", which does not contain ",7,", so id 7 fails despite 17. Empty settings
                // give ",," and fail every ticket of a known type.
                if (!("," + settings + ",").contains("," + ticket.getId_entrada() + ",")) {
                    pass = false;
                } else {
                    pass = true;
                }
            } else {
                pass = true;
            }
            pass = checkComplements(ticket, pass);
        }
        return pass;
    }


    /**
     * True when any entrada of the cached event has exactly this name; the loop stops at the first
     * match, so the else branch only runs before a match is found.
     */
    private boolean checkTicketType(String nombre_entrada) {
        boolean check = false;
        for (int i = 0; i < event.getEntradas().size() && !check; i++) {
            if (nombre_entrada.equals(event.getEntradas().get(i).getNombre())) {
                check = true;
            } else {
                check = false;
            }
        }
        return check;
    }


    /**
     * Can only lower pass: with no enabled complement groups the incoming value returns unchanged,
     * and with groups a ticket without complements fails.
     */
    private boolean checkComplements(AssistantTicket ticket, boolean pass) {
        List<AuxComplement> enabled_complements = getEnabledComplements();
        if (enabled_complements.size() > 0) {
            int check = 0;
            if (ticket.getComplementos() != null) {
                for (int i = 0; i < enabled_complements.size(); i++) {
                    if (ticket.getComplementos().containsKey(enabled_complements.get(i).getKey())) {
                        for (String value : enabled_complements.get(i).getValues()) {
                            if (ticket.getComplementos().get(enabled_complements.get(i).getKey()).getTexto().equals(value)) {
                                check++;
                            }
                        }
                    }
                }
                // check counts groups whose configured valores include the ticket's texto for that
                // key. Groups Talla {S, M} and Color {Rojo} with a ticket holding M and Rojo give
                // 2 and pass; Talla L gives 1 and fails. A key the ticket lacks adds nothing.
                if (check != enabled_complements.size()) {
                    pass = false;
                }
            } else {
                pass = false;
            }
        }
        return pass;
    }

    /**
     * Groups enabled complements by the part of texto before the first "-", trimmed. Consecutive
     * entries with the same key add their valor to the existing group; the same key after a
     * different one starts a new group. "Talla - S" followed by "Talla - M" gives one group
     * "Talla" holding both valores. Empty when no configComplements is stored.
     */
    private List<AuxComplement> getEnabledComplements() {
        String last = "";
        List<String> values;
        int index;
        List<AuxComplement> enabled_complements = new ArrayList<>();
        for (int i = 0; configComplements != null && i < configComplements.getComplementList().size(); i++) {
            if (configComplements.getComplementList().get(i).isEnabled()) {
                aux = new AuxComplement();
                aux.setKey(configComplements.getComplementList().get(i).getTexto().split("-")[0].trim());
                values = new ArrayList<String>();
                // A key equal to the previous enabled entry's joins that entry's group: the valor
                // is added to the list returned by the group's getValues, and this aux is not
                // added to the result.
                if (!last.isEmpty() && last.equals(aux.getKey())) {
                    index = getIndex(enabled_complements);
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
                last = aux.getKey();
            }
        }
        return enabled_complements;
    }

    /**
     * Returns the last group whose key equals aux's, or -1. As getEnabledComplements calls it only
     * when the key matches the previous entry, the last match is the group that entry created or
     * extended.
     */
    private int getIndex(List<AuxComplement> enabled_complements) {
        int index = -1;
        for (int j = 0; j < enabled_complements.size(); j++) {
            if (enabled_complements.get(j).getKey().equals(aux.getKey())) {
                index = j;
            }
        }
        return index;
    }

    /**
     * Records an exit. A ticket that passes gets the check-in button back; one that fails loses
     * the button, so it can leave but not re-enter. The CallCheck mirrors checkInTicket with
     * checkIn false, and saveTicketData gets salida 1.
     */
    private void checkOut() {
        if (pass) {
            tvCheck.setText(R.string.detail_checkin);
            btCheck.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ivCheck.setImageResource(R.drawable.ic_login);
            checked = false;
        } else {
            btCheck.setVisibility(View.GONE);
        }
        CallCheck callCheck = new CallCheck();
        callCheck.setCode_ticket(ticket.getCodigo());
        callCheck.setTicket_id(eventId);
        callCheck.setCheckIn(false);
        callCheck.setTicket(true);
        callCheck.setIdSession(idSession);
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
        asyncAccessObject = new AsyncAccessObject();
        if (idSession == 0) {
            asyncAccessObject.setEventId(eventId);
        } else {
            asyncAccessObject.setEventId(idSession);
        }
        saveTicketData(1);
    }

    /**
     * Adds a timestamped Access for the ticket, sends the ticket through AsyncTaskAccess and sets
     * it as the activity result. Callers must create asyncAccessObject first; this method clears
     * it.
     */
    private void saveTicketData(int salida) {
        Access access = new Access();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        access.setFecha(format.format(calendar.getTime()));
        access.setSalida(salida);
        access.setCodigo(ticket.getCodigo());
        // countId continues from the newest access: newest 4 gives 5, no access gives 1. It is set
        // before the add and sort below, which then place this record at index 0.
        if (ticket.getAccesos().size() > 0) {
            access.setCountId(ticket.getAccesos().get(0).getCountId() + 1);
        } else {
            access.setCountId(1);
        }
        getLastAccess(access.getFecha());

        if (ticket.getAccesos().size() == 0) {
            List<Access> accessList = new ArrayList<>();
            accessList.add(access);
            ticket.setAccesos(accessList);
        } else {
            ticket.getAccesos().add(access);
        }
        // Sorting by countId, highest first, puts the new record at index 0, where
        // getStatusCheckTicket and the salida below read the latest state.
        Collections.sort(ticket.getAccesos(), new Comparator<Access>() {
            @SuppressLint("NewApi")
            @Override
            public int compare(Access o1, Access o2) {
                return Integer.compare(o2.getCountId(), o1.getCountId());
            }
        });
        asyncAccessObject.setTicket(ticket);

        asyncAccessObject.setIndex(ticket.getIndex());
        asyncAccessObject.setSalida(ticket.getAccesos().get(0).getSalida());
        App.preferences.setUpdating(true);
        // The 0 is ignored on the ticket path; only salida decides whether the ticket counters go
        // up or down.
        setAccess(salida,0);
        new AsyncTaskAccess().execute(asyncAccessObject);
        asyncAccessObject = null;
        Intent intent = new Intent();
        intent.putExtra("ticket", ticket);
        intent.putExtra("index", indexArray);
        // The result carries the changed ticket and its row position; setResult does not close the
        // screen.
        setResult(RESULT_OK, intent);
    }

    /**
     * Updates the per-id totals kept in App.preferences. Lists add assistants to both the list and
     * the access total. Tickets add 1 to the ticket and access totals on an entry (salida 0) and
     * subtract 1 otherwise: 12 becomes 13 on check-in and back to 12 on check-out. Both paths set
     * the update-event flag.
     */
    private void setAccess(int salida, int assistants) {
        int id;
        if (idSession == 0) {
            id = eventId;
        } else {
            id = idSession;
        }
        if (isList) {
            int totalLists = App.preferences.getTotalLists(id) + assistants;
            App.preferences.setTotalLists(id, totalLists);
            totalLists = App.preferences.getTotalAccess(id) + assistants;
            App.preferences.setTotalAccess(id, totalLists);
        } else {
            if (salida == 0) {
                int totalTickets = App.preferences.getTotalTickets(id) + 1;
                App.preferences.setTotalTickets(id, totalTickets);
                totalTickets = App.preferences.getTotalAccess(id) + 1;
                App.preferences.setTotalAccess(id, totalTickets);
            } else {
                int totalTickets = App.preferences.getTotalTickets(id) - 1;
                App.preferences.setTotalTickets(id, totalTickets);
                totalTickets = App.preferences.getTotalAccess(id) - 1;
                App.preferences.setTotalAccess(id, totalTickets);
            }
        }
        App.preferences.setUpdateEvent(true);
    }

    /**
     * Adds an access record for the list entry, raises its registered and effective counts by
     * countAssistants, sends it through AsyncTaskAccess and sets it as the result. In fee mode it
     * runs once per chosen fee, so the counts grow step by step.
     */
    private void saveListData(int salida, int countAssistants) {
        accessList = new Access();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        accessList.setFecha(format.format(calendar.getTime()));
        accessList.setSalida(salida);
        accessList.setCodigo(list.getCodigo());
        // The record stores the counts as they stand after this check-in: 7 registered plus 3
        // gives 10.
        accessList.setNum_asistentes_efectivos(list.getNum_asistentes_efectivo() + countAssistants);
        accessList.setNum_asistentes_registrado(list.getNum_asistentes_registrado() + countAssistants);
        if (list.getAccesos() == null || list.getAccesos().size() == 0) {
            List<Access> accessArrayList = new ArrayList<>();
            accessArrayList.add(accessList);
            list.setAccesos(accessArrayList);
        } else {
            list.getAccesos().add(accessList);
        }
        Collections.sort(list.getAccesos(), new Comparator<Access>() {
            @SuppressLint("NewApi")
            @Override
            public int compare(Access o1, Access o2) {
                return Integer.compare(o2.getCountId(), o1.getCountId());
            }
        });
        // countId is set after the add and sort, from index 0 plus one; since index 0 then holds
        // the highest countId, this record becomes the highest and the second sort moves it to
        // index 0.
        if (list.getAccesos().size() > 0) {
            accessList.setCountId(list.getAccesos().get(0).getCountId() + 1);
        } else {
            accessList.setCountId(1);
        }
        getLastAccess(accessList.getFecha());
        list.setNum_asistentes_registrado(list.getNum_asistentes_registrado() + countAssistants);
        list.setNum_asistentes_efectivo(list.getNum_asistentes_efectivo() + countAssistants);
        // A strict list filled by this check-in loses the button, as fillDataList does on opening.
        if (list.getEstricta() == 1 && list.getNum_asistentes_previsto() == list.getNum_asistentes_registrado()) {
            btCheck.setVisibility(View.GONE);
        }
        Collections.sort(list.getAccesos(), new Comparator<Access>() {
            @SuppressLint("NewApi")
            @Override
            public int compare(Access o1, Access o2) {
                return Integer.compare(o2.getCountId(), o1.getCountId());
            }
        });
        asyncAccessObject.setList(list);
        // salida is read from index 0, which after the second sort is the record just added.
        asyncAccessObject.setSalida(list.getAccesos().get(0).getSalida());
        asyncAccessObject.setIndex(list.getIndex());
        App.preferences.setUpdating(true);
        // List counters grow by countAssistants; the salida argument does not affect the list
        // path.
        setAccess(0,countAssistants);
        new AsyncTaskAccess().execute(asyncAccessObject);
        asyncAccessObject = null;
        Intent intent = new Intent();
        intent.putExtra("list", list);
        intent.putExtra("index", indexArray);
        setResult(RESULT_OK, intent);
    }
}
