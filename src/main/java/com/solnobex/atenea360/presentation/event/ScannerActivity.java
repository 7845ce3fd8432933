/*
 * Scans codes with a ZXing camera view and checks each one offline against the assistant list
 * stored for the event, or for the session when idSession is non-zero. onCreate loads that list,
 * the event and complement configuration and the pending calls, all keyed by the same id.
 * handleResult hands each code to checkOffline, which looks among tickets first and then lists,
 * shows rejections in the scanResult banner, and passes the rest to checkAccess. Accepted tickets
 * and confirmed lists record an Access, queue a CallCheck in TinyDB, update counters through
 * setAccess and start AsyncTaskAccess. Lists first open a dialog to choose guests or fees.
 */
package com.solnobex.atenea360.presentation.event;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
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

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Pantalla de Scaneo de entrada
 */

public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Created in onCreate with a custom viewfinder. The camera is started in onResume and stopped
     * in onPause.
     */
    private ZXingScannerView mScannerView;
    private boolean mFlash = false;
    ImageView ivFlashlight;
    ImageView ivCloseError;
    TextView tvError, btAsistentes;
    View flashOK, flashError;
    /**
     * Both come from the intent extras. id is also parsed into eventId and sent on to
     * ListsActivity.
     */
    String name = "";
    String id = "";
    private int eventId;
    /**
     * Local tickets (getEntradas) and lists (getListas) that scanned codes are matched against. It
     * is reloaded in onResume when the update flag is set, and on the "reload" broadcast while
     * visible.
     */
    AssistantList assistantList;
    /**
     * Last list accepted by prepareCallBackground. The dialog confirm handlers read its name and
     * code, and the assistants button passes it on.
     */
    private AssistantTicketList assistantTicketList;
    /**
     * Ticket matched by the last scan. It is set to null after each rejection banner.
     */
    private AssistantTicket ticket;
    private Event event;
    LinearLayout scanResult;
    /**
     * Summary of the last matched code: code, name and either id_entrada or id_lista. The banner
     * and the assistants button use it to decide what to open. It is null after an unknown code.
     */
    CheckInResponse checkInResponse;
    TextView tvScanTitle;
    private List<Tarifa> tarifas;
    private AdapterFees adapterFees;
    TinyDB db;
    private Context context;
    /**
     * Set by checkOffline on every scan. setAccess reads it to choose list counters or ticket
     * counters.
     */
    private boolean isList;
    private AuxComplement aux;
    /**
     * 0 means no session. Otherwise every DBHelper lookup, TinyDB key and counter uses this id
     * instead of eventId.
     */
    private int idSession;
    /**
     * Enabled ticket ids joined by commas. The value read from DBHelper in onCreate is replaced by
     * fillSettings.
     */
    String settings = "";
    Event eventConfig;

    ConfigComplements configComplements;
    String settingsComplements = "";
    private ImageView imgInfoComplements;
    /**
     * Position of the matched code in getEntradas when a ticket matched, or in getListas when a
     * list matched.
     */
    private int indexArray;
    private AssistantTicketList listticket;
    /**
     * Guest count chosen in the dialog when the list has no fees. It resets to 0 each time that
     * dialog is built.
     */
    int numListas;
    /**
     * Access created for the list being checked in. It is added to the list's history and read by
     * the dialog confirm handlers.
     */
    private Access accessList;
    /**
     * Access created for the last accepted ticket. The banner passes it to DetailTicketActivity.
     */
    private Access accessTicket;
    /**
     * True between onResume and onPause. The broadcast receiver only reloads while it is true.
     */
    private boolean isVisible = false;
    /**
     * Pending calls for the current id. callList is the same list object set into callCheckList,
     * so adding to callList and then saving callCheckList under "calls" + id persists the new
     * call.
     */
    private CallCheckList callCheckList;
    private List<CallCheck> callList;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_scan);
        // TinyDB holds the "calls", "calls" + id, "lists" + id and "config" + id entries written
        // below.
        db = new TinyDB(getApplicationContext());
        context = this;
        event = DBHelper.getEvent();
        // Listens for the local "reload" broadcast. onDestroy unregisters the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver((broadcastReceiver),
                new IntentFilter("reload"));
        ViewGroup contentFrame = findViewById(R.id.content_frame);

        ivFlashlight = findViewById(R.id.ivFlashlight);
        tvScanTitle = findViewById(R.id.tvScanTitle);
        ImageView ivBack = findViewById(R.id.ivBack);
        scanResult = findViewById(R.id.scanResult);
        ivCloseError = findViewById(R.id.ivCloseError);
        tvError = findViewById(R.id.tvError);
        btAsistentes = findViewById(R.id.btAsistentes);
        flashOK = findViewById(R.id.flashOK);
        flashError = findViewById(R.id.flashError);
        imgInfoComplements = findViewById(R.id.image_info_complements);


        // eventId and idSession are read only when extras exist; without them both stay 0.
        // Integer.parseInt throws NumberFormatException if "id" is not a number.
        if (getIntent().getExtras() != null) {
            name = getIntent().getStringExtra("name");
            id = getIntent().getStringExtra("id");
            eventId = Integer.parseInt(id);
            idSession = getIntent().getIntExtra("idSession", 0);
            // Must run after idSession is read, because it picks the storage key from idSession.
            getDatabaseCalls();
            tvScanTitle.setText(name);
        }

        // Tapping the banner opens DetailTicketActivity for the ticket or list whose code equals
        // the last response's code, then always hides the banner. After an unknown code
        // checkInResponse is null, so the tap only closes the banner.
        scanResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInResponse != null) {
                    Intent intent = new Intent(ScannerActivity.this, DetailTicketActivity.class);
                    Bundle bundle = new Bundle();
                    // checkOffline sets id_entrada only for tickets and id_lista only for lists,
                    // so a non-zero id_entrada marks a ticket result.
                    if (checkInResponse.getId_entrada() != 0) {
                        // The loop does not stop at the first hit, so one activity is started for
                        // each entry with a matching code.
                        for (int i = 0; i < assistantList.getEntradas().size(); i++) {

                            if (assistantList.getEntradas().get(i).getCodigo().equals(checkInResponse.getCodigo())) {

                                bundle.putParcelable("ticket", assistantList.getEntradas().get(i));
                                bundle.putInt("position", i);
                                bundle.putParcelable("accessTicket", accessTicket);
                                bundle.putInt("idSession", idSession);
                                intent.putExtras(bundle);
                                ScannerActivity.this.startActivity(intent);
                                // Replaced with a fresh response once the detail screen is
                                // started.
                                checkInResponse = new CheckInResponse();
                            }
                        }
                    } else {
                        if (checkInResponse.getId_lista() != 0) {
                            for (int i = 0; i < assistantList.getListas().size(); i++) {

                                if (assistantList.getListas().get(i).getCodigo().equals(checkInResponse.getCodigo())) {

                                    bundle.putParcelable("list", assistantList.getListas().get(i));
                                    bundle.putInt("position", i);
                                    bundle.putParcelable("access", accessList);
                                    bundle.putInt("idSession", idSession);
                                    intent.putExtras(bundle);
                                    ScannerActivity.this.startActivity(intent);
                                    assistantTicketList = new AssistantTicketList();
                                    checkInResponse = new CheckInResponse();
                                }
                            }
                        }
                    }
                }
                scanResult.setVisibility(View.GONE);
                restorebottomLayout();
            }
        });

        // The id chosen here (session if set, else event) must match the one used by
        // getDatabaseCalls and fillSettings, or lists, config and calls would come from different
        // keys.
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

        // Rebuilds settings from eventConfig and stores it under "config" + id. It needs
        // eventConfig and configComplements, which are loaded just above.
        fillSettings();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Hides the banner and opens ListsActivity for this id, adding the last matched ticket, or
        // for lists the last accepted list with its access. The ticket or list fields are cleared
        // once bundled.
        btAsistentes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanResult.setVisibility(View.GONE);
                restorebottomLayout();
                Intent intent = new Intent(ScannerActivity.this, ListsActivity.class);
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
                    } else {
                        if (checkInResponse.getId_lista() != 0) {
                            for (int i = 0; i < assistantList.getListas().size(); i++) {

                                if (assistantList.getListas().get(i).getCodigo().equals(checkInResponse.getCodigo())) {
                                    // Puts assistantTicketList, the list last accepted, not the
                                    // entry matched in the loop.
                                    bundle.putParcelable("list", assistantTicketList);
                                    bundle.putParcelable("access", accessList);
                                    assistantTicketList = new AssistantTicketList();
                                    accessList = new Access();
                                }
                            }
                        }
                    }
                }
                intent.putExtras(bundle);
                ScannerActivity.this.startActivity(intent);
            }
        });

        ivFlashlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the torch and its icon together. setFlash applies the new state to the
                // running camera.
                if (!mFlash) {
                    mFlash = true;
                    ivFlashlight.setImageResource(R.drawable.ic_flash_on_white);
                } else {
                    mFlash = false;
                    ivFlashlight.setImageResource(R.drawable.ic_flash_off_white);
                }
                mScannerView.setFlash(mFlash);

            }
        });

        // Anonymous subclass so the scanner draws CustomViewFinderView instead of the default
        // frame.
        mScannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }
        };
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        contentFrame.addView(mScannerView);


    }

    /**
     * Loads the pending calls for the current id and makes sure callCheckList and callList are
     * never null and share one list, then writes them back under "calls" + id. When nothing was
     * stored it also creates an empty global "calls" list if none exists, so saveTotalCalls can
     * append later.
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


    /**
     * Called by ZXingScannerView for each decoded code. The code is checked only once
     * assistantList is loaded; otherwise the scan just vibrates.
     */
    @Override
    public void handleResult(Result rawResult) {
        if (rawResult != null) {
            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE); //vibrate
            // Vibrates for 500 ms to confirm the read.
            v.vibrate(500);

            if (assistantList != null) {
                checkOffline(rawResult);

            }
            Handler handler = new Handler();
            // resumeCameraPreview registers this handler again after 2000 ms. Until then no
            // further result is handled, which gives the banner time to be seen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScannerView.resumeCameraPreview(ScannerActivity.this);
                }
            }, 2000);
        }
    }

    /**
     * Finds the scanned text as an exact code, first among tickets (tipoentrada 1) and only if
     * none matched among lists (tipoentrada 2). Neither loop breaks, so with duplicate codes the
     * last entry wins, and indexArray points at it. The info icon shows when the matched entry has
     * complements.
     */
    private void checkOffline(Result rawResult) {

        boolean match = false;
        isList = false;
        int tipoentrada = 0;

        for (int i = 0; i < assistantList.getEntradas().size(); i++) {
            if (assistantList.getEntradas().get(i).getCodigo().equals(rawResult.getText())) {
                match = true;
                tipoentrada = 1;
                ticket = new AssistantTicket();
                ticket = assistantList.getEntradas().get(i);
                indexArray = i;
                if (ticket.getComplementos() != null) {
                    imgInfoComplements.setVisibility(View.VISIBLE);
                } else {
                    imgInfoComplements.setVisibility(View.GONE);
                }
            }
        }
        if (!match) {
            for (int i = 0; i < assistantList.getListas().size(); i++) {
                if (assistantList.getListas().get(i).getCodigo().equals(rawResult.getText())) {
                    match = true;
                    isList = true;
                    tipoentrada = 2;
                    listticket = new AssistantTicketList();
                    listticket = assistantList.getListas().get(i);
                    indexArray = i;
                    if (listticket.getComplementos() != null) {
                        imgInfoComplements.setVisibility(View.VISIBLE);
                    } else {
                        imgInfoComplements.setVisibility(View.GONE);
                    }
                }
            }
        }
        // For lists the checks are cancelled, then strict and full, then checkAccess. Example:
        // estricta 1, previsto 10, registrado 10 gives "list complete"; registrado 9 goes on to
        // checkAccess. Tickets only check cancellation here.
        if (match) {
            if (isList) {
                checkInResponse = new CheckInResponse();
                checkInResponse.setCodigo(listticket.getCodigo());
                checkInResponse.setId_lista(listticket.getId_lista());
                checkInResponse.setNombre_entrada(listticket.getNombre_lista());

                if (listticket.getAnulada() == 1) {
                    showInfoCancelled(tipoentrada);
                } else {
                    if (listticket.getEstricta() == 1 && listticket.getNum_asistentes_previsto() == listticket.getNum_asistentes_registrado()) {
                        showErrorListCompleted();
                    } else {
                        checkAccess(rawResult, tipoentrada);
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
                    checkAccess(rawResult, tipoentrada);
                }
            }
        } else {
            // Unknown code: red flash and message, then ticket, accessList and checkInResponse are
            // cleared so a banner tap only closes it.
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(200);
            animation.setRepeatCount(1);
            animation.setRepeatMode(Animation.REVERSE);
            flashError.startAnimation(animation);
            tvError.setText("No existe una entrada con código: " + rawResult.getText());
            tvError.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tvError.setTextColor(getResources().getColor(R.color.colorPrimary));
            ivCloseError.setBackgroundResource(R.color.colorPrimary);
            ivCloseError.setImageResource(R.drawable.ic_close_white);
            scanResult.setVisibility(View.VISIBLE);
            setbottomLayout();
            ticket = null;
            accessList = null;
            checkInResponse = null;
        }


    }

    /**
     * Shows the full-list error. checkInResponse is kept, so tapping the banner still opens the
     * list's detail.
     */
    private void showErrorListCompleted() {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        flashError.startAnimation(animation);
        tvError.setText("¡Esta lista está completa!");
        tvError.setGravity(Gravity.CENTER);
        tvError.setTextColor(getResources().getColor(R.color.colorPrimary));
        ivCloseError.setBackgroundResource(R.color.colorPrimary);
        ivCloseError.setImageResource(R.drawable.ic_close_white);
        scanResult.setVisibility(View.VISIBLE);
        setbottomLayout();
        ticket = null;
        accessList = null;
    }

    /**
     * Only tickets go through checkTicket; lists always pass to prepareCallBackground. A ticket
     * whose latest access has salida 0 is refused as already inside; otherwise it is accepted with
     * its name (or code), DNI (or empty) and type.
     */
    private void checkAccess(Result rawResult, int tipoentrada) {
        boolean pass = true;

        if (tipoentrada == 1) {
            pass = checkTicket();
        }
        if (pass) {
            boolean lastAccess = false;
            String date = "";
            if (tipoentrada == 1) {
                // This is the same object as ticket. Its first access is the newest, because
                // prepareCallBackground sorts by countId descending. Example: accesses with
                // countId 3 (salida 0) and 2 give "already accessed" with the time and date of
                // countId 3.
                List<Access> access_list = assistantList.getEntradas().get(indexArray).getAccesos();

                // An empty history means first entry, so lastAccess stays false.
                if (access_list.size() > 0) {
                    if (access_list.get(0).getSalida() == 0) {
                        lastAccess = true;
                        date = Utils.getFormatDate("HH:mm", access_list.get(0).getFecha()) + " del " + Utils.getFormatDate("dd/MM/yyyy", access_list.get(0).getFecha());
                    }
                }

            }
            if (tipoentrada == 1) {
                if (!lastAccess) {
                    String title;
                    if (ticket.getNombre() != null) {
                        title = ticket.getNombre();

                    } else {
                        title = ticket.getCodigo();
                    }
                    showAccessComplete(title, ticket.getDni() != null ? ticket.getDni() : "", ticket.getNombre_entrada());
                    // Records the entry and queues the call only after the success banner is
                    // shown.
                    prepareCallBackground(tipoentrada);

                } else {
                    Animation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(200);
                    animation.setRepeatCount(1);
                    animation.setRepeatMode(Animation.REVERSE);
                    flashError.startAnimation(animation);
                    tvError.setText("Esta entrada ya había accedido a las " + date);
                    tvError.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    tvError.setTextColor(getResources().getColor(R.color.colorPrimary));
                    ivCloseError.setBackgroundResource(R.color.colorPrimary);
                    ivCloseError.setImageResource(R.drawable.ic_close_white);
                    scanResult.setVisibility(View.VISIBLE);
                    setbottomLayout();
                    ticket = null;
                    accessList = null;
                }
            } else { //SACAR LISTAS
                // Lists are not checked here. prepareCallBackground opens the guest or fee dialog,
                // and nothing is recorded until it is confirmed.
                prepareCallBackground(tipoentrada);
            }

        } else {
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(200);
            animation.setRepeatCount(1);
            animation.setRepeatMode(Animation.REVERSE);
            flashError.startAnimation(animation);

            tvError.setText("Esta entrada no cumple con la configuración actual");
            tvError.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tvError.setTextColor(getResources().getColor(R.color.colorPrimary));
            ivCloseError.setBackgroundResource(R.color.colorPrimary);
            ivCloseError.setImageResource(R.drawable.ic_close_white);
            scanResult.setVisibility(View.VISIBLE);
            setbottomLayout();
            ticket = null;
            accessList = null;
        }
    }

    /**
     * Red banner for a cancelled entry. tipoentrada 1 says "entrada", any other value says
     * "lista".
     */
    private void showInfoCancelled(int tipoentrada) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        flashError.startAnimation(animation);

        String type;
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
        setbottomLayout();
        ticket = null;
        accessList = null;

    }

    /**
     * A ticket whose type name exists in the event must have its id among the enabled ids in
     * settings. A type the event does not list passes this step. Either way checkComplements can
     * still refuse it.
     */
    private boolean checkTicket() {
        boolean pass = false;
        boolean test;
        test = checkTicketType(ticket.getNombre_entrada());
        if (test) {
            // settings holds the enabled ticket ids joined by commas, built by fillSettings, e.g.
            // "3,7,12". The id must be one of them whole, so 1 or 2 does not pass on "12".
            if (("," + settings + ",").contains("," + ticket.getId_entrada() + ",")) {
                pass = true;
            }
        } else {
            pass = true;
        }
        // The complement rules can turn pass into false but never turn false into true.
        return checkComplements(ticket, pass);
    }

    /**
     * Returns true once any entrada of the event (from DBHelper.getEvent, not eventConfig) has
     * exactly this name. Later comparisons are skipped after a hit. An empty list returns false.
     */
    private boolean checkTicketType(String nombre_entrada) {
        boolean check = false;

        for (int i = 0; i < event.getEntradas().size(); i++) {
            if (!check) {
                if (nombre_entrada.equals(event.getEntradas().get(i).getNombre()))
                    check = true;
                else
                    check = false;
            }

        }

        return check;
    }


    /**
     * With no enabled complements, pass is returned unchanged. Otherwise the ticket must have
     * complements and one matching value for each enabled key. Example: enabled Talla [S, M] and
     * Menu [Veg]; a ticket with Talla M and Menu Veg counts 2 of 2 and keeps pass, while Talla L
     * counts 1 of 2 and fails.
     */
    private boolean checkComplements(AssistantTicket ticket, boolean pass) {
        List<AuxComplement> enabled_complements = getEnabledComplements();
        if (enabled_complements.size() > 0) {
            int check = 0;
            if (ticket.getComplementos() != null) {
                // Count enabled complements whose value matches the ticket's complement text
                for (int i = 0; i < enabled_complements.size(); i++) {
                    if (ticket.getComplementos().containsKey(enabled_complements.get(i).getKey())) {
                        for (String value : enabled_complements.get(i).getValues()) {
                            if (ticket.getComplementos().get(enabled_complements.get(i).getKey()).getTexto().equals(value)) {
                                check++;
                            }
                        }
                    }
                }
                // A missing key or a value outside the allowed ones leaves check below the number
                // of keys.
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
     * Groups the enabled configured complements by key, taken as the trimmed text before the first
     * "-", with each item's getValor in that key's value list. Example: "Talla - S", "Talla - M",
     * "Menu - Veg" give Talla [S, M] and Menu [Veg]. Only consecutive items are merged, so Talla,
     * Menu, Talla gives two Talla entries.
     */
    private List<AuxComplement> getEnabledComplements() {

        String sTemp;

        String last = "";
        ArrayList<String> vlookFor = new ArrayList<>();
        List<AuxComplement> enabled_complements = new ArrayList<>();
        int index = -1;
        for (int j = 0; configComplements != null && j < configComplements.getComplementList().size(); j++) {
            if (configComplements.getComplementList().get(j).isEnabled()) {
                aux = new AuxComplement();

                sTemp = configComplements.getComplementList().get(j).getTexto();
                aux.setKey(sTemp.split("-")[0].trim());
                List<String> values = new ArrayList<>();

                // Same key as the previous enabled item: append the value to the entry already in
                // the result instead of adding aux.
                if (!last.isEmpty() && last.equals(aux.getKey())) {
                    // getIndex reads the field aux, so aux must already hold this item's key.
                    index = getIndex(enabled_complements);
                    if (index != -1) {
                        values = enabled_complements.get(index).getValues();
                        values.add(configComplements.getComplementList().get(j).getValor());
                        aux.setValues(values);
                    }
                } else {
                    values.add(configComplements.getComplementList().get(j).getValor());
                    aux.setValues(values);
                    enabled_complements.add(aux);
                }

                last = aux.getKey();
            }
        }
        return enabled_complements;
    }

    /**
     * Returns the index of the last entry whose key equals the key in field aux, or -1 if none
     * does.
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

    /**
     * For tickets it records the entry at once. For lists it prepares the access and the fees,
     * then leaves counters and calls to the dialog. Each new Access gets countId one above the
     * newest, and the history is re-sorted newest first.
     */
    private void prepareCallBackground(final int tipoentrada) {

        if (tipoentrada == 1) {
            checkInResponse = new CheckInResponse();
            checkInResponse.setCodigo(ticket.getCodigo());
            checkInResponse.setId_entrada(ticket.getId_entrada());
            checkInResponse.setNombre_entrada(ticket.getNombre_entrada());

            accessTicket = new Access();
            // Timestamp of the scan in local time, as "yyyy-MM-dd HH:mm:ss".
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            accessTicket.setFecha(format.format(calendar.getTime()));
            accessTicket.setSalida(0);
            accessTicket.setCodigo(ticket.getCodigo());
            // The first access has the highest countId, so adding one keeps ids rising. Example:
            // head countId 4 gives 5; an empty history starts at 1.
            if (ticket.getAccesos().size() > 0) {
                accessTicket.setCountId(ticket.getAccesos().get(0).getCountId() + 1);
            } else {
                accessTicket.setCountId(1);
            }
            if (ticket.getAccesos().size() == 0) {
                List<Access> accessList = new ArrayList<>();
                accessList.add(accessTicket);
                ticket.setAccesos(accessList);
            } else
                ticket.getAccesos().add(accessTicket);

            // Pending check-in for this ticket, kept in the per-id list and in the global "calls"
            // list.
            CallCheck callCheck = new CallCheck();
            callCheck.setCode_ticket(ticket.getCodigo());
            callCheck.setTicket_id(ticket.getId_evento());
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

            // Sorting puts the new access first, so the next scan of this code is refused in
            // checkAccess as already inside.
            Collections.sort(ticket.getAccesos(), new Comparator<Access>() {
                @SuppressLint("NewApi")
                @Override
                public int compare(Access o1, Access o2) {
                    return Integer.compare(o2.getCountId(), o1.getCountId());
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
            // Ticket path: salida 0 adds one to the ticket and access totals, because isList is
            // false.
            setAccess(0, 0);
            new AsyncTaskAccess().execute(asyncAccessObject);

        } else {
            checkInResponse = new CheckInResponse();
            checkInResponse.setCodigo(listticket.getCodigo());
            checkInResponse.setId_lista(listticket.getId_lista());
            checkInResponse.setNombre_entrada(listticket.getNombre_lista());
            // Fees come from the configured list whose name equals this list's name. If several
            // match, the last one wins; if none match, the response keeps no fees.
            if (eventConfig.getListas() != null && !(eventConfig.getListas().isEmpty())) {
                for (int i = 0; i < eventConfig.getListas().size(); i++) {
                    if (eventConfig.getListas().get(i).getNombre().equals(listticket.getNombre_lista())) {
                        checkInResponse.setTarifas(eventConfig.getListas().get(i).getTarifas());
                    }
                }

            }
            accessList = new Access();

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            accessList.setFecha(format.format(calendar.getTime()));
            // List accesses are stored with salida 1, and the async task is also given salida 1 on
            // confirm.
            accessList.setSalida(1);
            accessList.setId_lista(listticket.getId_lista());
            accessList.setNombre_lista(listticket.getNombre_lista());
            accessList.setCodigo(listticket.getCodigo());
            // Creates the history when it is missing so the countId logic below can read it.
            if (listticket.getAccesos() == null) listticket.setAccesos(new ArrayList<>());
            if (listticket.getAccesos().size() > 0) {
                accessList.setCountId(listticket.getAccesos().get(0).getCountId() + 1);
            } else {
                accessList.setCountId(1);
            }
            // The access is added now, before the dialog, and the confirm handlers add it only
            // when it is missing.
            listticket.getAccesos().add(accessList);

            Collections.sort(listticket.getAccesos(), new Comparator<Access>() {
                @SuppressLint("NewApi")
                @Override
                public int compare(Access o1, Access o2) {
                    return Integer.compare(o2.getCountId(), o1.getCountId());
                }
            });
            assistantTicketList = listticket;
            // Opens the guest or fee dialog. Everything else for the list happens in its confirm
            // handlers.
            checkTarifas(accessList);
        }

    }

    /**
     * Green success banner with three lines: the first and third bold, the second plain. The
     * ticket path passes name, DNI and ticket type; the list paths pass list name, name and code.
     */
    private void showAccessComplete(String codigo, String userName, String nombre_entrada) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(200);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        flashOK.startAnimation(animation);

        String text = "<b>" + codigo + "</b><br>" + userName + "<br><b>" + nombre_entrada + "</b>";
        tvError.setText(Utils.fromHtml(text));
        tvError.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvError.setTextColor(getResources().getColor(R.color.colorBlack));
        ivCloseError.setBackgroundResource(R.color.green_ok);
        ivCloseError.setImageResource(R.drawable.ic_check_white);
        scanResult.setVisibility(View.VISIBLE);
        setbottomLayout();

    }

    /**
     * addRule with 0 removes ALIGN_PARENT_BOTTOM, so the flash icon and title stop pinning to the
     * bottom while the banner is shown.
     */
    private void setbottomLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivFlashlight.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        ivFlashlight.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) tvScanTitle.getLayoutParams();
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        tvScanTitle.setLayoutParams(params2);
    }

    /**
     * addRule with no value sets ALIGN_PARENT_BOTTOM again, returning the icon and title to the
     * bottom after the banner closes.
     */
    private void restorebottomLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivFlashlight.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivFlashlight.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) tvScanTitle.getLayoutParams();
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tvScanTitle.setLayoutParams(params2);
    }

    /**
     * Builds the check-in dialog for a list at full width, with confirm disabled. If the response
     * has at least one fee, the dialog asks per fee; with null or no fees it asks for a plain
     * guest count.
     */
    private void checkTarifas(final Access access) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_tarifas);

        final RecyclerView rvTarifas = dialog.findViewById(R.id.rvTarifas);
        final LinearLayout lnLists = dialog.findViewById(R.id.lnLists);
        final ImageView btRemoveList = dialog.findViewById(R.id.btRemoveList);
        final ImageView btAddList = dialog.findViewById(R.id.btAddList);
        final TextView tvListQuantity = dialog.findViewById(R.id.tvListQuantity);
        final LinearLayout lnTotal = dialog.findViewById(R.id.lnTotal);
        final TextView tvTotalPrice = dialog.findViewById(R.id.tvTotalPrice);
        final LinearLayout btConfirm = dialog.findViewById(R.id.btConfirm);

        Utils.disableButtonConfirm(context, btConfirm);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);

        if (checkInResponse.getTarifas() != null) {
            if (checkInResponse.getTarifas().size() > 0) {
                showListWithTarifas(dialog, rvTarifas, lnLists, tvTotalPrice, btConfirm);
            } else {
                showListWithoutTarifas(dialog, rvTarifas, lnLists, btRemoveList, btAddList, tvListQuantity, lnTotal, btConfirm);
            }
        } else {
            showListWithoutTarifas(dialog, rvTarifas, lnLists, btRemoveList, btAddList, tvListQuantity, lnTotal, btConfirm);
        }

        dialog.show();
        // On any dismiss the camera is started again. If a fee adapter exists, every quantity in
        // tarifas is set back to 0. Those Tarifa objects come from eventConfig, so without this
        // the next dialog would start with old quantities.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mScannerView.startCamera();
                if (adapterFees != null) {
                    for (Tarifa tarifa : tarifas) {
                        tarifa.setCantidad(0);
                    }
                    adapterFees.notifyDataSetChanged();
                }


            }
        });


    }

    /**
     * Guest-count mode: numListas starts at 0 and only the +/- row is shown. Confirm enables once
     * the count is above 0.
     */
    private void showListWithoutTarifas(final Dialog dialog, RecyclerView rvTarifas, LinearLayout lnLists, ImageView btRemoveList, ImageView btAddList, final TextView tvListQuantity, LinearLayout lnTotal, final LinearLayout btConfirm) {
        numListas = 0;
        Utils.disableButtonConfirm(context, btConfirm);
        rvTarifas.setVisibility(View.GONE);
        lnTotal.setVisibility(View.GONE);
        lnLists.setVisibility(View.VISIBLE);
        tvListQuantity.setText("0");
        btAddList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strict lists cap the count at the free places. Example: previsto 10 and
                // registrado 7 allow up to 3; further taps do nothing. Non-strict lists have no
                // cap.
                if (listticket.getEstricta() == 1) {
                    int allowToPass = listticket.getNum_asistentes_previsto() - listticket.getNum_asistentes_registrado();
                    if (numListas < allowToPass) {
                        numListas++;
                        tvListQuantity.setText(numListas + "");
                    }
                } else {
                    numListas++;
                    tvListQuantity.setText(numListas + "");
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
                    tvListQuantity.setText(numListas + "");
                    // Disables confirm again when the count drops back to 0.
                    checkTarifasSelected(numListas, btConfirm);

                } else {
                    Utils.disableButtonConfirm(context, btConfirm);
                }


            }
        });

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Nothing is recorded when confirming with 0 guests.
                if (numListas > 0) {
                    showAccessComplete(assistantTicketList.getNombre_lista(), assistantTicketList.getNombre(), assistantTicketList.getCodigo());
                    // Both counts are read from the entry at indexArray in assistantList and
                    // raised by the number chosen in the dialog. The access is added only if
                    // prepareCallBackground has not already put it in the history.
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
                    // Without a fee the call carries numListas as the guest count.
                    checkInTarifasNetworkUnavailable(assistantTicketList, null, false, asyncAccessObject);

                }

            }
        });

    }

    /**
     * Fee mode: the adapter edits each Tarifa's quantity, and both callbacks recompute the total
     * price and guest count from every fee. Example: 10 € x 2 plus 5 € x 1 shows 25 € with 3
     * guests.
     */
    private void showListWithTarifas(final Dialog dialog, final RecyclerView rvTarifas, LinearLayout lnLists, final TextView tvTotalPrice, final LinearLayout btConfirm) {
        tarifas = checkInResponse.getTarifas();
        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getApplicationContext());

        lnLists.setVisibility(View.GONE);
        rvTarifas.setLayoutManager(layoutManager);
        adapterFees = new AdapterFees(getApplicationContext(), tarifas, listticket, new AdapterFees.Add() {
            @Override
            public void add(int position) {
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
        }, new AdapterFees.Remove() {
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
        });
        rvTarifas.setAdapter(adapterFees);

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Each fee with a quantity above zero produces its own check-in, its own pending
                // call and its own banner. Two fees in one confirm give two calls, while the
                // access stays once in the history.
                for (int i = 0; i < tarifas.size(); i++) {
                    if (tarifas.get(i).getCantidad() > 0) {
                        Tarifa tarifa = tarifas.get(i);
                        showAccessComplete(assistantTicketList.getNombre_lista(), assistantTicketList.getNombre(), assistantTicketList.getCodigo());
                        // Overwritten for each fee, so the access ends with the last fee's
                        // quantity.
                        accessList.setNum_asistentes_efectivos(tarifa.getCantidad());
                        // The entry at indexArray is the same object as listticket, so successive
                        // fees accumulate. Example: registrado 5, then a fee of 2 gives 7, then a
                        // fee of 1 gives 8.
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
                    }
                }

            }
        });


    }

    /**
     * Confirm is enabled only when at least one guest is selected.
     */
    private void checkTarifasSelected(int cantidad, LinearLayout btConfirm) {
        if (cantidad > 0) {
            Utils.enabledButtonConfirm(context, btConfirm);
        } else {
            Utils.disableButtonConfirm(context, btConfirm);
        }
    }

    /**
     * Queues a list check-in call: ticket false, the event info id as access id, the list code and
     * session. It carries the fee id and quantity when haveTarifa, else numListas. The call is
     * saved per id and globally, counters are updated, and the access task is started with the
     * updated list.
     */
    private void checkInTarifasNetworkUnavailable(AssistantTicketList list, Tarifa tarifa, boolean haveTarifa, AsyncAccessObject asyncAccessObject) {
        CallCheck callCheck = new CallCheck();
        callCheck.setCheckIn(true);
        callCheck.setTicket(false);
        callCheck.setId_access(String.valueOf(event.getInfo().getId()));
        callCheck.setCode_assistant(list.getCodigo());
        callCheck.setIdSession(idSession);
        callCheck.setHaveTarifa(haveTarifa);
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
        saveTotalCalls(callCheck);

        db.putObject("calls" + id, callCheckList);
        // Passes the guests just let in, which setAccess adds to the list and access totals.
        setAccess(0, haveTarifa ? tarifa.getCantidad() : numListas);
        new AsyncTaskAccess().execute(asyncAccessObject);

    }

    /**
     * Appends the call to the global "calls" list that holds pending calls for every id, creating
     * that list when none is stored. Each call is kept both here and under "calls" + id.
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
     * settings becomes the enabled ticket ids of eventConfig joined by commas; enabled ids 3 and 7
     * give "3,7". settingsComplements joins the enabled complement texts the same way. With no
     * eventConfig, settings stays empty, so checkTicket refuses any ticket whose type the event
     * knows.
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
                        settingsComplements = settingsComplements + "," + configComplements.getComplementList().get(i).getTexto();
                    }
                }
            }
        }
        // Stored under the same id as the other data, session first.
        if (idSession == 0) {
            db.putString("config" + eventId, settings);
        } else {
            db.putString("config" + idSession, settings);
        }
    }

    /**
     * Viewfinder supplied to the scanner view. init turns on a square frame and sets up PAINT.
     */
    private static class CustomViewFinderView extends ViewFinderView {
        public static final String TRADE_MARK_TEXT = "ZXing";
        public static final int TRADE_MARK_TEXT_SIZE_SP = 40;
        public final Paint PAINT = new Paint();

        public CustomViewFinderView(Context context) {
            super(context);
            init();
        }

        public CustomViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            PAINT.setColor(Color.WHITE);
            PAINT.setAntiAlias(true);
            // Converts 40 sp to pixels for this screen's density.
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    TRADE_MARK_TEXT_SIZE_SP, getResources().getDisplayMetrics());
            PAINT.setTextSize(textPixelSize);
            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera starts in onResume and stops in onPause, so it comes back after any pause.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera(); // Start camera
        // Also re-registers the handler in case a delayed resume from handleResult was still
        // pending when the activity paused.
        mScannerView.resumeCameraPreview(this);
        isVisible = true;
        // The flag is set elsewhere. When present, the list and pending calls are reloaded for the
        // current id, the list is cached under "lists" + id, and the flag is cleared so this
        // happens once.
        if (App.preferences.getUpdateScanner()) {

            if (idSession == 0) {
                assistantList = DBHelper.getAssistantList(eventId);
                db.putObject("lists" + eventId, assistantList);
            } else {
                assistantList = DBHelper.getAssistantList(idSession);
                db.putObject("lists" + idSession, assistantList);
            }
            getDatabaseCalls();
            App.preferences.setUpdateScanner(false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts arriving while hidden are ignored. Only the update flag checked in onResume
        // refreshes the list afterwards.
        isVisible = false;
        mScannerView.stopCameraPreview();
        mScannerView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver
        );
    }

    /**
     * On "reload" while visible, the list is reloaded for the current id and cached under "lists"
     * + id, and the event update flag is raised. Pending calls are not reloaded here.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
     * Totals are stored under the session id while a session is open, else under eventId. For
     * lists, assistants is added to the list and access totals. For tickets, salida 0 adds one to
     * both and any other value subtracts one. The update-event flag is always raised afterwards.
     */
    private void setAccess(int salida, int assistants) {
        int id = idSession == 0 ? eventId : idSession;

        // isList comes from the last scan. Example: a list check-in of 3 guests moves totalLists
        // from 10 to 13 and totalAccess from 20 to 23; the ticket path ignores assistants.
        if (isList) {
            int totalLists = App.preferences.getTotalLists(id) + assistants;
            App.preferences.setTotalLists(id, totalLists);
            int totalAccess = App.preferences.getTotalAccess(id) + assistants;
            App.preferences.setTotalAccess(id, totalAccess);
        } else {
            if (salida == 0) {
                int totalTickets = App.preferences.getTotalTickets(id) + 1;
                App.preferences.setTotalTickets(id, totalTickets);
                int totalAccess = App.preferences.getTotalAccess(id) + 1;
                App.preferences.setTotalAccess(id, totalAccess);

            } else {
                int totalTickets = App.preferences.getTotalTickets(id) - 1;
                App.preferences.setTotalTickets(id, totalTickets);
                int totalAccess = App.preferences.getTotalAccess(id) - 1;
                App.preferences.setTotalAccess(id, totalAccess);
            }
        }
        App.preferences.setUpdateEvent(true);
    }
}
