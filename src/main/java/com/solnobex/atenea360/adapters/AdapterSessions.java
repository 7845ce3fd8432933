/*
 * Lists Session entries as tappable hour buttons. The label is the formatted opening hour, or
 * "Acceder" when a session has no opening hour. A tap hands the session's id and the Session
 * object to EventClick, so the listener needs no extra lookup.
 */
package com.solnobex.atenea360.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnobex.atenea360.R;
import com.solnobex.atenea360.entities.Session;
import com.solnobex.atenea360.utils.Utils;

import java.util.List;

public class AdapterSessions extends RecyclerView.Adapter<AdapterSessions.ViewHolderEvent> {

    Context context;
    List<Session> sessions;
    EventClick eventClick;
    /**
     * The list is held by reference, not copied.
     */
    public AdapterSessions(Context context, List<Session> sessions, EventClick eventClick) {
        this.context = context;
        this.sessions = sessions;
        this.eventClick = eventClick;
    }

    // 1. Inflar item_session
    @Override
    public ViewHolderEvent onCreateViewHolder(ViewGroup parent, int viewType) {
        View characterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session, parent, false);
        return new ViewHolderEvent(characterView);
    }

    // 2. bind listener
    @Override
    public void onBindViewHolder(final ViewHolderEvent holder, final int position) {
        // The null check decides the label. A session with an opening hour shows its converted
        // time, and one without shows the fixed text "Acceder".
        if (sessions.get(position).getHora_apertura() != null) {
            // Utils here is com.solnobex.atenea360.utils.Utils, not the view-binding helper of the
            // same name.
            holder.tvHour.setText(Utils.convertStringHour(sessions.get(position).getHora_apertura()));
        } else {
            holder.tvHour.setText("Acceder");
        }
        // The tap target is lnHour, the layout around the hour text.
        holder.lnHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The session is read from the list when the tap happens, using the position
                // captured at bind time. It therefore reflects whatever entry sits at that index
                // at tap time.
                eventClick.eventClick(sessions.get(position).getId(), sessions.get(position));
            }
        });
    }

    // 3. devolver el numero de items
    @Override
    public int getItemCount() {

        return sessions.size();
    }

    /**
     * Receives the id of the tapped session and the Session object itself.
     */
    public interface EventClick {
        void eventClick(int id, Session session);
    }
    public class ViewHolderEvent extends RecyclerView.ViewHolder {
        public void bind (int position) {

        }

        @BindView(R.id.tvHour)
        TextView tvHour;
        @BindView(R.id.lnHour)
        LinearLayout lnHour;

        /**
         * ButterKnife.bind fills tvHour and lnHour through
         * AdapterSessions$ViewHolderEvent_ViewBinding.
         */
        public ViewHolderEvent(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
