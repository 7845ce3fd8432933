/*
 * Shows ticket types as rows with a name and a switch. Each bind sets the switch from
 * Tickets.isEnabled, and a tap sends the row position to EventClick. The list is never changed
 * here, so a toggled switch returns to the list's value whenever the row is bound again.
 */
package com.solnobex.atenea360.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnobex.atenea360.R;
import com.solnobex.atenea360.entities.Tickets;

import java.util.List;

public class AdapterSwitchesTicketTypes extends RecyclerView.Adapter<AdapterSwitchesTicketTypes.ViewHolderEvent> {

    /**
     * The list is stored as given, without a copy. The constructor stores the ticketTypes argument
     * here and the eventClick argument as ticketClick.
     */
    Context context;
    List<Tickets> tickets;
    EventClick ticketClick;

    public AdapterSwitchesTicketTypes(Context context, List<Tickets> ticketTypes, EventClick eventClick) {
        this.context = context;
        this.tickets = ticketTypes;
        this.ticketClick = eventClick;
    }

    // 1. Inflar item_switch
    @Override
    public ViewHolderEvent onCreateViewHolder(ViewGroup parent, int viewType) {
        View characterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch, parent, false);
        return new ViewHolderEvent(characterView);

    }

    // 2. bind listener
    @Override
    public void onBindViewHolder(final ViewHolderEvent holder, final int position) {

        holder.bind(position);
        holder.tvText.setText(tickets.get(position).getNombre());

        // Sets the switch both ways, because a recycled holder would otherwise keep the checked
        // state of the row it showed before.
        if (tickets.get(position).isEnabled()) {
            holder.switchItem.setChecked(true);
        } else {
            holder.switchItem.setChecked(false);
        }

        // A click listener fires only on user taps, not on the setChecked calls above.
        holder.switchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the position captured when this row was bound.
                ticketClick.eventClick(position);
            }
        });
    }

    // 3. devolver el numero de items
    @Override
    public int getItemCount() {

        // The row count follows the held list directly, so caller edits appear after a refresh.
        return tickets.size();
    }

    public interface EventClick {
        void eventClick(int position);
    }
    /**
     * Holds the name label and switch. onBindViewHolder fills them directly, and bind(int) does
     * nothing with the position.
     */
    public class ViewHolderEvent extends RecyclerView.ViewHolder {
        public void bind (int position) {
        }

        @BindView(R.id.tvText)
        TextView tvText;
        @BindView(R.id.switchItem)
        Switch switchItem;

        public ViewHolderEvent(View itemView) {
            super(itemView);
            // Fills tvText and switchItem through
            // AdapterSwitchesTicketTypes$ViewHolderEvent_ViewBinding, so these fields cannot be
            // private.
            ButterKnife.bind(this, itemView);
        }


    }
}
