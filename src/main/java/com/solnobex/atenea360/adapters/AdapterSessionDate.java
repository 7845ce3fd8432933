/*
 * Binds a row per SessionList and nests a second RecyclerView inside it. On every bind, rvHours
 * gets a new three-column GridLayoutManager and a new AdapterSessions over that day's sessions.
 * Taps from the inner adapter are forwarded outward with the outer row's position and date added,
 * so the listener receives day and session in one call.
 */
package com.solnobex.atenea360.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnobex.atenea360.R;
import com.solnobex.atenea360.entities.Session;
import com.solnobex.atenea360.entities.SessionList;

import java.util.Date;
import java.util.List;

/**
 * Shows one row per SessionList: its date as day and month, and the sessions of that day as
 * hours through AdapterSessions. A tap on an hour passes the row position, the row's date and the
 * Session.
 */
public class AdapterSessionDate extends RecyclerView.Adapter<AdapterSessionDate.ViewHolderEvent> {

    Context context;
    List<SessionList> sessionLists;
    EventClick eventClick;

    public AdapterSessionDate(Context context, List<SessionList> sessionLists, EventClick eventClick) {
        this.context = context;
        this.sessionLists = sessionLists;
        this.eventClick = eventClick;
    }

    // 1. Inflar item_session_date
    @Override
    public ViewHolderEvent onCreateViewHolder(ViewGroup parent, int viewType) {
        View characterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session_date, parent, false);
        return new ViewHolderEvent(characterView);
    }

    // 2. bind listener
    @Override
    public void onBindViewHolder(final ViewHolderEvent holder, final int position) {

        holder.bind(position);

        // final so that the inner callback keeps this row's date.
        final Date date = sessionLists.get(position).getFecha();
        // "dd" gives a two-digit day, so the 5th shows "05". "MMM" gives the short month name in
        // the device locale.
        holder.tvDay.setText(DateFormat.format("dd", date));
        holder.tvMonth.setText(DateFormat.format("MMM", date));

        // Both the layout manager and the adapter are replaced on every bind, so a recycled row
        // does not keep the previous day's hours.
        holder.rvHours.setLayoutManager(new GridLayoutManager(context, 3));
        holder.rvHours.setAdapter(new AdapterSessions(context, sessionLists.get(position).getSessions(), new AdapterSessions.EventClick() {
            @Override
            public void eventClick(int id, Session session) {
                // The inner id is dropped; the outer position and date are sent instead.
                eventClick.eventClick(position, date, session);
            }
        }));
    }

    // 3. devolver el numero de items
    @Override
    public int getItemCount() {

        return sessionLists.size();
    }

    public interface EventClick {
        void eventClick(int position, Date date, Session session);
    }

    public class ViewHolderEvent extends RecyclerView.ViewHolder {
        public void bind (int position) {

        }

        @BindView(R.id.tvDay)
        TextView tvDay;
        @BindView(R.id.tvMonth)
        TextView tvMonth;
        @BindView(R.id.rvHours)
        RecyclerView rvHours;

        public ViewHolderEvent(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
