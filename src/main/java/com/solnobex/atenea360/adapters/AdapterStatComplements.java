/*
 * Reads texto and precio from the caller's list whenever a row is bound and makes the whole row
 * the tap target. The listener receives only the position and must look the item up itself.
 */
package com.solnobex.atenea360.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnobex.atenea360.R;
import com.solnobex.atenea360.entities.StatComplement;

import java.util.List;

/**
 * Shows each StatComplement as its texto with its precio beside it: a complement's value or a
 * question's answer. A tap on a row is reported by position.
 */
public class AdapterStatComplements extends RecyclerView.Adapter<AdapterStatComplements.ViewHolderEvent> {

    Context context;
    /**
     * The caller's list, kept by reference; getItemCount and every bind read it directly.
     */
    List<StatComplement> complementos;
    EventClick eventClick;

    public AdapterStatComplements(Context context, List<StatComplement> complementos, EventClick eventClick) {
        this.context = context;
        this.complementos = complementos;
        this.eventClick = eventClick;
    }

    // 1. Inflar item_stat_complement
    @Override
    public ViewHolderEvent onCreateViewHolder(ViewGroup parent, int viewType) {
        View characterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stat_complement, parent, false);
        return new ViewHolderEvent(characterView);
    }

    // 2. bind listener
    @Override
    public void onBindViewHolder(final ViewHolderEvent holder, final int position) {

        holder.bind(position);

        holder.tvText.setText(complementos.get(position).getTexto());
        holder.tvPrice.setText(complementos.get(position).getPrecio());

        // The whole row view is clickable. Setting the listener replaces the one from an earlier
        // bind of this recycled holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured when this row was bound, and the receiver
                // indexes complementos with it.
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
     * Implemented by the caller; it receives the bound position of the tapped row.
     */
    public interface EventClick {
        void eventClick(int position);
    }

    public class ViewHolderEvent extends RecyclerView.ViewHolder {
        public void bind (int position) {

        }

        @BindView(R.id.tvText)
        TextView tvText;
        @BindView(R.id.tvPrice)
        TextView tvPrice;

        public ViewHolderEvent(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
