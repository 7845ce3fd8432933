/*
 * Shows a list of StatComplement rows, each a text label and a switch. Each bind sets the switch
 * from isEnabled. A tap only reports the row position through EventClick: the adapter never
 * changes the list itself, so the switch's own toggle stays on screen only until the row is bound
 * again from the list.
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
import com.solnobex.atenea360.entities.StatComplement;

import java.util.List;

public class AdapterComplements extends RecyclerView.Adapter<AdapterComplements.ViewHolderEvent> {

    /**
     * The fields keep the caller's objects as given, and the list is not copied. Later changes by
     * the caller appear once the adapter is told to refresh.
     */
    Context context;
    List<StatComplement> complementos;
    EventClick eventClick;

    public AdapterComplements(Context context, List<StatComplement> complementos, EventClick eventClick) {
        this.context = context;
        this.complementos = complementos;
        this.eventClick = eventClick;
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

        holder.tvText.setText(complementos.get(position).getTexto());

        // Both branches are needed because holders are recycled. Without the explicit
        // setChecked(false), a reused holder would keep the previous row's checked state.
        if (complementos.get(position).isEnabled()) {
            holder.switchItem.setChecked(true);
        } else {
            holder.switchItem.setChecked(false);
        }
        // A click listener fires only on user taps, so the setChecked calls above never trigger it
        // while binding.
        holder.switchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time. It stays fixed in this listener
                // until the row is bound again.
                eventClick.eventClick(position);
            }
        });
    }

    // 3. devolver el numero de items
    @Override
    public int getItemCount() {

        return complementos.size();
    }

    /**
     * Holds the row's views. onBindViewHolder fills them directly, and bind(int) does nothing with
     * the position.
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
            // Fills the @BindView fields through AdapterComplements$ViewHolderEvent_ViewBinding.
            // That is why the fields cannot be private.
            ButterKnife.bind(this, itemView);
        }
    }
    /**
     * Receives the adapter position of the tapped switch.
     */
    public interface EventClick {
        void eventClick(int position);
    }

}
