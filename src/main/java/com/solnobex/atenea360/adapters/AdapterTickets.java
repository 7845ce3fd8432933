/*
 * Rows come from filterTickets, which starts as the caller's list and is replaced by the filter's
 * results. getItemCount and onBindViewHolder read that same list, so positions always refer to
 * what is shown. A tap starts DetailTicketActivity for a result with REFRESH_DATA_TICKETS, so the
 * hosting Activity's onActivityResult receives the outcome.
 */
package com.solnobex.atenea360.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnobex.atenea360.R;
import com.solnobex.atenea360.data.cache.RequestCodes;
import com.solnobex.atenea360.entities.AssistantTicket;
import com.solnobex.atenea360.presentation.event.DetailTicketActivity;
import com.solnobex.atenea360.presentation.event.ListsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each AssistantTicket with its name, ticket type, code and state. The caller's list is the
 * full list and is kept by reference; the filter shows the tickets whose name or code contain the
 * search text. A tap opens DetailTicketActivity for a result, passing the ticket's index in the
 * full list.
 */
public class AdapterTickets extends RecyclerView.Adapter<AdapterTickets.ViewHolderEvent> implements Filterable {

    Context context;
    /**
     * Every search scans this list. An empty search shows this very list, not a copy.
     */
    List<AssistantTicket> tickets;
    /**
     * The list currently shown. Only publishResults replaces it, followed by a full redraw.
     */
    List<AssistantTicket> filterTickets;
    /**
     * id and idSession are only forwarded as extras of the detail Intent.
     */
    String id;
    int idSession;

    public AdapterTickets(Context context, List<AssistantTicket> tickets, String id, int idSession) {
        this.context = context;
        this.tickets = tickets;
        this.filterTickets = tickets;
        this.id = id;
        this.idSession = idSession;
    }

    // 1. Inflar item_ticket
    @Override
    public ViewHolderEvent onCreateViewHolder(ViewGroup parent, int viewType) {
        View characterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticket, parent, false);
        return new ViewHolderEvent(characterView);
    }

    // 2. bind listener
    @Override
    public void onBindViewHolder(final ViewHolderEvent holder, final int position) {

        holder.bind(position);

        // final so that the click listener below opens the ticket bound now.
        final AssistantTicket ticket = filterTickets.get(position);

        // A null nombre falls back to codigo.
        if (ticket.getNombre() != null) {
            holder.tvName.setText(ticket.getNombre());
        } else {
            holder.tvName.setText(ticket.getCodigo());
        }
        holder.tvType.setText(ticket.getNombre_entrada());
        holder.tvCode.setText(ticket.getCodigo());

        // Anulada 1 wins. Otherwise only the first access is checked: salida 0 gives "Dentro".
        // Null or empty accesos never reach get(0) and end in the empty text. The empty text also
        // wipes a status left by an earlier bind of this recycled holder.
        if (ticket.getAnulada() == 1) {
            holder.tvStatus.setText("Anulada");
        } else if (ticket.getAccesos() != null && ticket.getAccesos().size() > 0 && ticket.getAccesos().get(0).getSalida() == 0) {
            holder.tvStatus.setText("Dentro");
        } else {
            holder.tvStatus.setText("");
        }

        holder.lnTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Context is cast to Activity to start the screen for a result, so the adapter
                // must be built with an Activity.
                Intent intent = new Intent(context, DetailTicketActivity.class);
                intent.putExtra("ticket", ticket);
                intent.putExtra("position", ticket.getIndex());
                intent.putExtra("id", id);
                intent.putExtra("idSession", idSession);
                ((Activity) context).startActivityForResult(intent, RequestCodes.REFRESH_DATA_TICKETS);
            }
        });
    }

    // 3. devolver el numero de items
    @Override
    public int getItemCount() {

        return filterTickets.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Created once per adapter; getFilter returns this same instance every time.
     */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint throws here. The query is used as typed, while contains lowercases
            // the field values, so only a query already in that form can match.
            String query = constraint.toString();
            List<AssistantTicket> result;
            // An empty query returns the full list reference, and the next publish shows every
            // ticket.
            if (query.isEmpty()) {
                result = tickets;
            } else {
                result = new ArrayList<>();
                for (AssistantTicket ticket : tickets) {
                    // Only nombre and codigo are searched, not nombre_entrada. A ticket is added
                    // once even when both match.
                    if (contains(ticket.getNombre(), query) || contains(ticket.getCodigo(), query)) {
                        result.add(ticket);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = result;
            filterResults.count = result.size();
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread. The reference is swapped first and then every
            // row is redrawn.
            filterTickets = (List<AssistantTicket>) results.values;
            notifyDataSetChanged();
        }
    };

    /**
     * Null fields never match. Otherwise the value is lowercased, passed through
     * ListsActivity.removeDiacriticalMarks and then tested for the query as a substring.
     */
    private static boolean contains(String value, String query) {
        return value != null && ListsActivity.removeDiacriticalMarks(value.toLowerCase()).contains(query);
    }

    public class ViewHolderEvent extends RecyclerView.ViewHolder {
        public void bind (int position) {

        }

        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvType)
        TextView tvType;
        @BindView(R.id.tvCode)
        TextView tvCode;
        @BindView(R.id.tvStatus)
        TextView tvStatus;
        @BindView(R.id.lnTicket)
        LinearLayout lnTicket;

        public ViewHolderEvent(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
