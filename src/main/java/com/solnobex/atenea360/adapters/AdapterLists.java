/*
 * Rows come from filterLists, which starts as the caller's list and is replaced by the filter's
 * results. getItemCount and onBindViewHolder read that same list, so positions always refer to
 * what is shown. A tap starts DetailTicketActivity for a result with request code
 * REFRESH_DATA_LIST, so the hosting Activity's onActivityResult receives the outcome.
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
import com.solnobex.atenea360.entities.AssistantTicketList;
import com.solnobex.atenea360.presentation.event.DetailTicketActivity;
import com.solnobex.atenea360.presentation.event.ListsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each AssistantTicketList with its name, list name, code and registered of expected
 * attendees. The caller's list is the full list and is kept by reference; the filter shows the
 * entries whose name, code or list name contain the search text. A tap opens DetailTicketActivity
 * for a result, passing the entry's index in the full list.
 */
public class AdapterLists extends RecyclerView.Adapter<AdapterLists.ViewHolderEvent> implements Filterable {

    Context context;
    /**
     * Every search scans this list. An empty search shows this very list, not a copy.
     */
    List<AssistantTicketList> lists;
    /**
     * The list currently shown. Only publishResults replaces it, followed by a full redraw.
     */
    List<AssistantTicketList> filterLists;
    /**
     * id and idSession are only forwarded as extras of the detail Intent.
     */
    String id;
    int idSession;

    public AdapterLists(Context context, List<AssistantTicketList> lists, String id, int idSession) {
        this.context = context;
        this.lists = lists;
        this.filterLists = lists;
        this.id = id;
        this.idSession = idSession;
    }

    // 1. Inflar item_list
    @Override
    public ViewHolderEvent onCreateViewHolder(ViewGroup parent, int viewType) {
        View characterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new ViewHolderEvent(characterView);
    }

    // 2. bind listener
    @Override
    public void onBindViewHolder(final ViewHolderEvent holder, final int position) {

        holder.bind(position);

        // final so that the click listener below opens the entry bound now.
        final AssistantTicketList list = filterLists.get(position);

        // A null nombre falls back to codigo.
        if (list.getNombre() != null) {
            holder.tvName.setText(list.getNombre());
        } else {
            holder.tvName.setText(list.getCodigo());
        }
        holder.tvListName.setText(list.getNombre_lista());
        holder.tvCode.setText(list.getCodigo());

        // When anulada is 1 the counts are replaced by "Anulada". Otherwise the text is
        // registered/expected, so 7 and 10 give "7/10".
        if (list.getAnulada() == 1) {
            holder.tvAssistants.setText("Anulada");
        } else {
            holder.tvAssistants.setText(list.getNum_asistentes_registrado() + "/" + list.getNum_asistentes_previsto());
        }

        holder.lnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Context is cast to Activity to start the screen for a result, so the adapter
                // must be built with an Activity.
                Intent intent = new Intent(context, DetailTicketActivity.class);
                intent.putExtra("list", list);
                intent.putExtra("position", list.getIndex());
                intent.putExtra("id", id);
                intent.putExtra("idSession", idSession);
                ((Activity) context).startActivityForResult(intent, RequestCodes.REFRESH_DATA_LIST);
            }
        });
    }

    // 3. devolver el numero de items
    @Override
    public int getItemCount() {

        return filterLists.size();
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
            List<AssistantTicketList> result;
            // An empty query returns the full list reference, and the next publish shows every
            // entry.
            if (query.isEmpty()) {
                result = lists;
            } else {
                result = new ArrayList<>();
                // Results keep the full list's order. An entry is added once even when several
                // fields match, because the || stops at the first match.
                for (AssistantTicketList list : lists) {
                    if (contains(list.getNombre(), query) || contains(list.getCodigo(), query)
                            || contains(list.getNombre_lista(), query)) {
                        result.add(list);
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
            // row is redrawn from the new list.
            filterLists = (List<AssistantTicketList>) results.values;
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
        @BindView(R.id.tvListName)
        TextView tvListName;
        @BindView(R.id.tvCode)
        TextView tvCode;
        @BindView(R.id.tvAssistants)
        TextView tvAssistants;
        @BindView(R.id.lnList)
        LinearLayout lnList;

        public ViewHolderEvent(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
