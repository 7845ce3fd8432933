/*
 * Binds one row per Tarifa and edits quantities in place. A tap on btAdd or btRemove changes the
 * shared Tarifa, rewrites tvQuantity and then calls the matching callback. The Tarifa objects
 * belong to the caller, so the adapter keeps no counts of its own. The cap on strict lists is
 * checked against the sum over every fee at the moment of each tap.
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
import com.solnobex.atenea360.entities.AssistantTicketList;
import com.solnobex.atenea360.entities.Tarifa;

import java.util.List;

/**
 * Shows each Tarifa of a list with its name, price and chosen quantity, and + and - controls that
 * change the Tarifa's cantidad. On a strict list the quantities of all fees together never pass
 * the list's free places. Each change is reported by position; the caller reads the totals back
 * from the Tarifa objects.
 */
public class AdapterFees extends RecyclerView.Adapter<AdapterFees.ViewHolderEvent> {

    Context context;
    List<Tarifa> tarifas;
    /**
     * Supplies estricta and the expected and registered attendee counts that btAdd uses for its
     * cap.
     */
    AssistantTicketList list;
    /**
     * Called only after an increase is accepted, never when the cap refuses the tap.
     */
    Add add;
    Remove remove;

    public AdapterFees(Context context, List<Tarifa> tarifas, AssistantTicketList list, Add add, Remove remove) {
        this.context = context;
        this.tarifas = tarifas;
        this.list = list;
        this.add = add;
        this.remove = remove;
    }

    // 1. Inflar item_fee
    @Override
    public ViewHolderEvent onCreateViewHolder(ViewGroup parent, int viewType) {
        View characterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fee, parent, false);
        return new ViewHolderEvent(characterView);
    }

    // 2. bind listener
    @Override
    public void onBindViewHolder(final ViewHolderEvent holder, final int position) {

        holder.bind(position);

        holder.tvName.setText(tarifas.get(position).getNombre());
        holder.tvPrice.setText(tarifas.get(position).getPrecio() + "€");
        // Concatenating with "" turns the int into a String. A bare int would pick the setText
        // overload that takes a string resource id.
        holder.tvQuantity.setText("" + tarifas.get(position).getCantidad());

        // Setting the listener again replaces the one left from an earlier bind of this recycled
        // holder.
        holder.btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tarifa tarifa = tarifas.get(position);
                // Only estricta equal to 1 caps the total; any other value lets the counts grow
                // without limit.
                if (list.getEstricta() == 1) {
                    // Free places are expected minus registered. Example: 10 expected and 7
                    // registered give 3. With fee quantities 2 and 1 the sum is 3, and 3 >= 3, so
                    // the tap is ignored. If registered exceeds expected the result is negative
                    // and every increase is refused.
                    int allowToPass = list.getNum_asistentes_previsto() - list.getNum_asistentes_registrado();
                    int cantidad = 0;
                    for (int i = 0; i < tarifas.size(); i++) {
                        cantidad += tarifas.get(i).getCantidad();
                    }
                    if (cantidad >= allowToPass) {
                        return;
                    }
                }
                // The Tarifa changes before the callback runs, so the listener already sees the
                // new cantidad.
                tarifa.setCantidad(tarifa.getCantidad() + 1);
                holder.tvQuantity.setText("" + tarifa.getCantidad());
                add.add(position);
            }
        });

        holder.btRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tarifa tarifa = tarifas.get(position);
                // Keeps cantidad at zero or above. A tap at zero changes nothing and does not call
                // remove.
                if (tarifa.getCantidad() > 0) {
                    tarifa.setCantidad(tarifa.getCantidad() - 1);
                    holder.tvQuantity.setText("" + tarifa.getCantidad());
                    remove.remove(position);
                }
            }
        });
    }

    // 3. devolver el numero de items
    @Override
    public int getItemCount() {

        return tarifas.size();
    }

    public interface Add {
        void add(int position);
    }

    public interface Remove {
        void remove(int position);
    }

    public class ViewHolderEvent extends RecyclerView.ViewHolder {
        public void bind (int position) {

        }

        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvPrice)
        TextView tvPrice;
        @BindView(R.id.tvQuantity)
        TextView tvQuantity;
        @BindView(R.id.btAdd)
        TextView btAdd;
        @BindView(R.id.btRemove)
        TextView btRemove;

        public ViewHolderEvent(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
