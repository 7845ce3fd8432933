/*
 * Lets the user choose which ticket types and complements admit entry to an event or session,
 * saves each choice in TinyDB and shows how many attendee tickets the choice lets in. onCreate
 * loads the event, stats, attendee list and any saved configuration from DBHelper, then runs
 * fillTickets, fillComplements and fillSettings in that order. Saved keys are "configTickets",
 * "configComplements" or "config" followed by idSession, or by eventId when idSession is 0. Every
 * toggle ends in countEntrances, which filters a copy of the attendee tickets and passes the rest
 * to setAcceptedTickets for the summary text. After onCreate, event and eventConfig are one
 * object, so a switch flipped on event is what fillSettings reads.
 */
package com.solnobex.atenea360.presentation.event;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnobex.atenea360.R;
import com.solnobex.atenea360.adapters.AdapterComplements;
import com.solnobex.atenea360.adapters.AdapterSwitchesTicketTypes;
import com.solnobex.atenea360.entities.AssistantList;
import com.solnobex.atenea360.entities.AssistantTicket;
import com.solnobex.atenea360.entities.AssistantTicketList;
import com.solnobex.atenea360.entities.AuxComplement;
import com.solnobex.atenea360.entities.ConfigComplements;
import com.solnobex.atenea360.entities.Event;
import com.solnobex.atenea360.entities.StatComplement;
import com.solnobex.atenea360.entities.Stats;
import com.solnobex.atenea360.entities.Tickets;
import com.solnobex.atenea360.utils.DBHelper;
import com.solnobex.atenea360.utils.TinyDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigActivity extends AppCompatActivity {

    @BindView(R.id.ivBack) ImageView ivBack;
    @BindView(R.id.relativeLayout) RelativeLayout relativeLayout;
    @BindView(R.id.tvDeselectTypes) TextView tvDeselectTypes;
    @BindView(R.id.rvTicketsType) RecyclerView rvTicketsType;
    @BindView(R.id.tvDeselectComplements) TextView tvDeselectComplements;
    @BindView(R.id.rvAssistant) RecyclerView rvAssistant;
    @BindView(R.id.tvSection) TextView tvSection;
    /**
     * stats supplies the complement values when no complement configuration is saved;
     * assistantList supplies the tickets that countEntrances filters.
     */
    Stats stats;
    ConfigComplements configComplements;
    Event event, eventConfig;
    AssistantList assistantList;
    /**
     * Starts as an empty list so the adapter and getEnabledConfig still work when neither a saved
     * configuration nor stats complements exist.
     */
    List<StatComplement> complements = new ArrayList<>();
    List<AssistantTicket> entradas;
    List<AssistantTicketList> listas;
    AdapterComplements adapterComplements;
    AdapterSwitchesTicketTypes adapterSwitchesTicketTypes;
    TinyDB db;
    /**
     * settings holds the comma-joined names of the enabled ticket types; settingsComplements holds
     * the texts of all complements; countEntrances treats both empty as nothing selected.
     */
    String settings = "", settingsComplements = "";
    /**
     * An idSession of 0 means eventId keys every stored value; any other value keys them instead.
     */
    private int eventId, totalTickets, idSession = 0;
    @BindView(R.id.linear_complements) LinearLayout linearComplements;
    /**
     * The group being built by getEnabledComplements; getIndex reads its key, so it must be set
     * before that call.
     */
    private AuxComplement aux;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        ButterKnife.bind(this);
        db = new TinyDB(getApplicationContext());
        // Without extras nothing is loaded or bound, and the screen stays empty.
        if(getIntent().getExtras() != null){
            event = DBHelper.getEvent();
            eventId = getIntent().getIntExtra("eventId", -1);
            stats = DBHelper.getStats(eventId);
            totalTickets = getIntent().getIntExtra("totalTickets", 0);
            if(getIntent().hasExtra("idSession")) idSession = getIntent().getIntExtra("idSession", -1);
            if(idSession == 0){
                assistantList = DBHelper.getAssistantList(eventId);
                eventConfig = DBHelper.getEventConfig(eventId);
                configComplements = DBHelper.getConfigComplements(eventId);
                settings = DBHelper.getSettings(eventId);
            }else{
                assistantList = DBHelper.getAssistantList(idSession);
                eventConfig = DBHelper.getEventConfig(idSession);
                configComplements = DBHelper.getConfigComplements(idSession);
                settings = DBHelper.getSettings(idSession);
            }
            //En caso de no existir nada -> reseteamos
            if(settings.isEmpty()){
                // An empty stored settings string counts as no saved choice, so every type of the
                // loaded event is enabled and the stored string is reset.
                for(int i=0; i<event.getEntradas().size(); i++) event.getEntradas().get(i).setEnabled(true);
                if(idSession == 0) db.putString("config"+ eventId, "");
                else db.putString("config"+ idSession, "");
            }
            // A saved ticket configuration replaces event, so the switches show the saved enabled
            // flags.
            if(eventConfig != null){
                event = eventConfig;
            }else{
                // With no saved ticket configuration, every type starts enabled and is saved under
                // "configTickets" plus the id; event then serves as eventConfig, as once saved.
                for(int i=0; i<event.getEntradas().size(); i++) event.getEntradas().get(i).setEnabled(true);
                if(idSession == 0) db.putObject("configTickets"+ eventId, event);
                else db.putObject("configTickets"+ idSession, event);
                eventConfig = event;
            }
            // fillComplements counts with the settings string as loaded, and fillSettings then
            // rebuilds it from the switches and counts again.
            fillTickets();
            fillComplements();
            fillSettings();
        }
    }

    @OnClick(R.id.ivBack)
    public void onIvBackClicked() {
        finish();
    }

    public void fillTickets(){
        // RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rvTicketsType.setLayoutManager(layoutManager);
        // Each tap flips the enabled flag of the tapped type, saves the whole event, then
        // fillSettings rebuilds the settings string and recounts.
        adapterSwitchesTicketTypes = new AdapterSwitchesTicketTypes(getApplicationContext(), event.getEntradas(), new AdapterSwitchesTicketTypes.EventClick() {
            @Override
            public void eventClick(int position) {
                if(event.getEntradas().get(position).isEnabled()){
                    event.getEntradas().get(position).setEnabled(false);
                }else{
                    event.getEntradas().get(position).setEnabled(true);
                }
                if(idSession == 0) db.putObject("configTickets"+ eventId, event);
                else db.putObject("configTickets"+ idSession, event);
                fillSettings();
            }
        });
        rvTicketsType.setAdapter(adapterSwitchesTicketTypes);
    }

    public void fillComplements(){
        // RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rvAssistant.setLayoutManager(layoutManager);

        // A saved complement list takes priority; otherwise the list is built from the stats.
        if(configComplements != null){
            complements = configComplements.getComplementList();
        }else{
            if(stats.getComplementos() != null){
                complements = new ArrayList<>();
                //Generamos el array
                for(String key : stats.getComplementos().keySet()){
                    Map<String, Integer> values = stats.getComplementos().get(key);
                    // Each value under a key becomes at most one entry, and every new entry starts
                    // disabled.
                    for(String value : values.keySet()){
                        //Creamos el objeto
                        StatComplement statComplement = new StatComplement();
                        statComplement.setEnabled(false);
                        //Filtramos los que son no o nada
                        if(value.equals("Sí")){
                            statComplement.setTexto(key);
                            statComplement.setValor(value);
                            complements.add(statComplement);
                        }else if(value.equals("No") || value.equals("Nada")){
                            //Nada
                        }else{
                            statComplement.setTexto(key + " - " +value);
                            statComplement.setValor(value);
                            complements.add(statComplement);
                        }
                    }
                }
                // Saved so the next visit reuses this list together with its enabled flags.
                configComplements = new ConfigComplements();
                configComplements.setComplementList(complements);
                if(idSession == 0) db.putObject("configComplements"+ eventId, configComplements);
                else db.putObject("configComplements"+ idSession, configComplements);
            }
        }

        // Each tap flips the tapped complement, saves the whole list, then fillSettings recounts.
        adapterComplements = new AdapterComplements(getApplicationContext(), complements, new AdapterComplements.EventClick() {
            @Override
            public void eventClick(int position) {
                if(complements.get(position).isEnabled()){
                    complements.get(position).setEnabled(false);
                }else{
                    complements.get(position).setEnabled(true);
                }
                configComplements.setComplementList(complements);
                if(idSession == 0) db.putObject("configComplements"+ eventId, configComplements);
                else db.putObject("configComplements"+ idSession, configComplements);
                fillSettings();
            }
        });

        // The complements section is hidden when there are no complements to offer.
        if(complements.size() > 0){
            linearComplements.setVisibility(View.VISIBLE);
        }else{
            linearComplements.setVisibility(View.GONE);
        }

        rvAssistant.setAdapter(adapterComplements);
        countEntrances();
    }

    public void fillSettings(){
        // Both strings are cleared so they are rebuilt only from the current flags.
        settings = "";
        settingsComplements = "";
        //Tipos de entradas
        if(eventConfig != null){
            // For example, General enabled, VIP disabled and Palco enabled give "General,Palco".
            for(int i=0; i<eventConfig.getEntradas().size(); i++){
                if(eventConfig.getEntradas().get(i).isEnabled()){
                    if(settings.trim().isEmpty()){
                        settings = eventConfig.getEntradas().get(i).getNombre();
                    }else{
                        settings += ","+ eventConfig.getEntradas().get(i).getNombre();
                    }
                }
            }
        }
        //Complementos
        if(configComplements != null){
            // Every complement's text is joined, enabled or not, so this string is empty only when
            // the list is empty.
            for(int i=0; i<configComplements.getComplementList().size(); i++){
                if(settingsComplements.trim().isEmpty()){
                    settingsComplements = configComplements.getComplementList().get(i).getTexto();
                }else{
                    settingsComplements += ","+ configComplements.getComplementList().get(i).getTexto();
                }
            }
        }
        // Only the ticket type string is stored; the complement string lives only in the field.
        if(idSession == 0) db.putString("config"+ eventId, settings);
        else db.putString("config"+ idSession, settings);
        countEntrances();
    }

    public void countEntrances(){
        // Fresh copies keep assistantList untouched; entradas keeps the original order for index x
        // while entradasTemp shrinks.
        entradas = new ArrayList<>();
        listas = new ArrayList<>();
        List<AssistantTicket> entradasTemp = new ArrayList<>();
        List<AssistantTicketList> listasTemp = new ArrayList<>();
        entradas.addAll(assistantList.getEntradas());
        listas.addAll(assistantList.getListas());
        entradasTemp.addAll(assistantList.getEntradas());
        listasTemp.addAll(assistantList.getListas());

        //Si no hay ninguno seleccionado -> 0
        if(settings.isEmpty() && settingsComplements.isEmpty()){
            tvSection.setText("Con esta selección pueden entrar 0 entradas de "+ totalTickets);
        }else{
            //Recorremos las entradas anuladas y las que no sean validas para eliminarlas
            for(int x=0; x<assistantList.getEntradas().size(); x++){
                boolean delete = false;
                //ANULADAS
                if(assistantList.getEntradas().get(x).getAnulada() == 1){
                    delete = true;
                }else{
                    //TIPO DE ENTRADAS
                    if(assistantList.getEntradas().get(x).getNombre_entrada() != null){
                        // checkTicketType is true only when the name matches a type of event.
                        boolean test = checkTicketType(assistantList.getEntradas().get(x).getNombre_entrada());
                        // Ticket types the event does not list are kept. A listed type stays only
                        // when its name is one of the names in the comma-joined settings string.
                        if(test && !(","+ settings +",").contains(","+ assistantList.getEntradas().get(x).getNombre_entrada() +",")) delete = true;
                    }
                }
                //Si es entrada la puedo borrar....  falta contar las listas
                if(delete){
                    // remove(Object) drops the first element equal to the ticket at position x of
                    // the unchanged copy.
                    entradasTemp.remove(entradas.get(x));
                }
            }

            // Complement filtering runs only on the tickets that passed the type checks.
            checkComplements(entradasTemp);
        }
        // Runs on both branches, and the text it sets replaces the one set above.
        setAcceptedTickets(entradasTemp);
    }

    /**
     * Scans the event's types and stops at the first name equal to nombre_entrada; the caller has
     * already ruled out null.
     */
    private boolean checkTicketType(String nombre_entrada) {
        boolean check = false;

        for(int i=0;i<event.getEntradas().size() && !check;i++) {
            if(nombre_entrada.equals(event.getEntradas().get(i).getNombre())) {
                check = true;
            }else{
                check = false;
            }
        }
        return check;
    }

    /**
     * When no complement is enabled the list is left unchanged.
     */
    private void checkComplements(List<AssistantTicket> entradasTemp) {
        List<AuxComplement> enabled_complements = getEnabledComplements();

        if(enabled_complements.size() > 0) {
            Iterator<AssistantTicket> iterator = entradasTemp.iterator();
            List<AssistantTicket> testTickets = new ArrayList<>();
            while(iterator.hasNext()) {
                AssistantTicket ticket = iterator.next();
                // check counts matches, and a ticket stays only when it equals the number of
                // enabled groups. For example, with groups Talla [M, L] and Parking [Sí], a ticket
                // with Talla M and Parking Sí gives 2 and stays, while Talla S gives 1 and is
                // removed.
                int check = 0;
                if(ticket.getComplementos() != null) {
                    for (int i=0;i<enabled_complements.size();i++) {
                        if(ticket.getComplementos().containsKey(enabled_complements.get(i).getKey())) {
                            for(String value : enabled_complements.get(i).getValues()) {
                                if (ticket.getComplementos().get(enabled_complements.get(i).getKey()).getTexto().equals(value)) {
                                    testTickets.add(ticket);
                                    check++;
                                }
                            }
                        }
                    }
                    //Si alguno de los complementos del ticket no coincide con los configurados eliminamos el ticket
                    if (check != enabled_complements.size()) {
                        // Removing through the iterator keeps the ongoing traversal valid.
                        iterator.remove();
                    }
                } else {
                    //Si no tiene complementos
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns the last index whose key equals aux's key, or -1 when none does.
     */
    private int getIndex(List<AuxComplement> enabled_complements) {
        int index = -1;
        for(int j=0;j<enabled_complements.size();j++) {
            if(enabled_complements.get(j).getKey().equals(aux.getKey())) {
                index = j;
            }
        }
        return index;
    }

    /**
     * Groups the enabled complements into one AuxComplement per key, holding all of that key's
     * enabled values. For example, enabled "Size - M" and "Size - L" give key "Size" with values
     * [M, L]. Disabled entries are skipped, so the result is empty when nothing is enabled or
     * stored.
     */
    private List<AuxComplement> getEnabledComplements() {
        // last holds the key of the previous enabled entry, so values merge only when the same key
        // follows directly; a key that appears again after a different one starts a new group.
        String last = "";
        List<String> values_list = new ArrayList<>();
        List<AuxComplement> enabled_complements = new ArrayList<>();

        //Collect enabled complements and values
        for (int i=0;configComplements != null && i<configComplements.getComplementList().size();i++) {
            if (configComplements.getComplementList().get(i).isEnabled()) {
                aux = new AuxComplement();
                // The text before the first "-" is trimmed to form the key: "Talla - M" gives
                // "Talla", and a bare "Parking" stays "Parking".
                aux.setKey(configComplements.getComplementList().get(i).getTexto().split("-")[0].trim());
                List<String> values = new ArrayList<>();
                //Enabled complements with same key and diferent values
                if(!last.isEmpty() && last.equals(aux.getKey())) {
                    int index = getIndex(enabled_complements);
                    if(index != -1) {
                        // The existing group's value list is extended in place, and this aux is
                        // not added to the result.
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

    private void setAcceptedTickets(List<AssistantTicket> entradasTemp){
        String entradas = " entradas";
        // The singular word is used only for a count of exactly one.
        if(entradasTemp.size() == 1) entradas = " entrada";

        //Si no hay nada seleccionado -> 0
        int enabled = getEnabledConfig();
        // With no enabled switch the text shows 0, whatever entradasTemp still holds.
        if(enabled == 0){
            tvSection.setText("Con esta selección pueden entrar 0 entradas de "+ totalTickets);
        }else{
            //Contador entradas aceptadas
            tvSection.setText("Con esta selección pueden entrar " + entradasTemp.size() + entradas +" de "+ totalTickets);
        }
    }

    /**
     * Counts enabled ticket types in event plus enabled complements; for example, two enabled
     * types and one enabled complement give 3.
     */
    private int getEnabledConfig(){
        int enabled = 0;
        for(Tickets tickets : event.getEntradas()){
            if(tickets.isEnabled()) enabled++;
        }
        for(StatComplement statComplement : complements){
            if(statComplement.isEnabled()) enabled++;
        }
        return enabled;
    }

    @OnClick(R.id.tvDeselectTypes)
    public void onTvDeselectTypesClicked() {
        // fillSettings rebuilds and stores the now empty settings string, then recounts. No
        // ticket of a listed type is counted once every type is off.
        for(int i=0; i<event.getEntradas().size(); i++) event.getEntradas().get(i).setEnabled(false);
        if(idSession == 0) db.putObject("configTickets"+ eventId, event);
        else db.putObject("configTickets"+ idSession, event);
        adapterSwitchesTicketTypes.notifyDataSetChanged();
        fillSettings();
    }

    @OnClick(R.id.tvDeselectComplements)
    public void onTvDeselectComplementsClicked() {
        // Only the flags change and countEntrances runs directly; the stored "config" string is
        // left as it is because it holds only ticket types.
        for(int i=0; i<configComplements.getComplementList().size(); i++) configComplements.getComplementList().get(i).setEnabled(false);
        if(idSession == 0) db.putObject("configComplements"+ eventId, configComplements);
        else db.putObject("configComplements"+ idSession, configComplements);
        adapterComplements.notifyDataSetChanged();
        countEntrances();
    }
}
