/*
 * Shows a list of Event cards. Each card gets a header image loaded by Glide, the event name, and
 * the start date split into day of month, weekday and short month. A tap on the card's button
 * reports the row position through EventClick, and the adapter itself does not act on the tap.
 */
package com.solnobex.atenea360.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.solnobex.atenea360.R;
import com.solnobex.atenea360.entities.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AdapterEvents extends RecyclerView.Adapter<AdapterEvents.ViewHolderEvent> {

    /**
     * The list is held by reference. Changes made by the caller show once the adapter is told to
     * refresh.
     */
    Context context;
    List<Event> events;
    EventClick eventClick;

    public AdapterEvents(Context context, List<Event> events, EventClick eventClick) {
        this.context = context;
        this.events = events;
        this.eventClick = eventClick;
    }

    // 1. Inflar item_list_events
    @Override
    public ViewHolderEvent onCreateViewHolder(ViewGroup parent, int viewType) {
        View characterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_events, parent, false);
        return new ViewHolderEvent(characterView);

    }

    // 2. bind listener
    @Override
    public void onBindViewHolder(final ViewHolderEvent holder, final int position) {

        holder.bind(position);

        // Glide loads the header URL asynchronously into backgroundItem. If that request fails,
        // the error request loads a fixed default cover instead. Loading into the same ImageView
        // again replaces an earlier pending load for a recycled holder.
        Glide.with( context )
                .load(events.get(position).getInfo().getUrl_imagen_cabecera())
                .error(Glide.with(context).load("https://cdn.example/images/default-cover.jpg"))
                .into(holder.backgroundItem);

        holder.eventName.setText(events.get(position).getInfo().getNombre());

        // fecha_inicio is parsed with the pattern yyyy-MM-dd. Text after a matching date is
        // ignored by parse.
        String dateInicio = events.get(position).getInfo().getFecha_inicio();
        // SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls into
        // the next year instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dateValues = sdf.parse(dateInicio);
            // day is always two digits, e.g. 05. dayOfTheWeek gets the full weekday name and
            // monthString the short month name, both in the device locale.
            String day = (String) DateFormat.format("dd", dateValues); // 20
            String dayOfTheWeek  = (String) DateFormat.format("EEEE", dateValues); // Sunday
            String monthString  = (String) DateFormat.format("MMM", dateValues); // Jun
            holder.eventDayOfMonth.setText(day);
            holder.eventDayOfWeek.setText(dayOfTheWeek);
            holder.eventMonth.setText(monthString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only eventButton takes taps. The listener passes the position captured at bind time.
        holder.eventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventClick.eventClick(position);
            }
        });
    }

    // 3. devolver el numero de items
    @Override
    public int getItemCount() {

        return events.size();
    }

    public interface EventClick {
        void eventClick(int position);
    }
    /**
     * Holds the card's views. onBindViewHolder fills them directly, and bind(int) does nothing
     * with the position.
     */
    public class ViewHolderEvent extends RecyclerView.ViewHolder {
        public void bind (int position) {

        }

        @BindView(R.id.eventDayOfWeek)
        TextView eventDayOfWeek;
        @BindView(R.id.eventDayOfMonth)
        TextView eventDayOfMonth;
        @BindView(R.id.eventMonth)
        TextView eventMonth;
        @BindView(R.id.eventName)
        TextView eventName;
        @BindView(R.id.eventSync)
        TextView eventSync;
        @BindView(R.id.backgroundItem)
        ImageView backgroundItem;
        @BindView(R.id.eventButton)
        RelativeLayout eventButton;

        public ViewHolderEvent(View itemView) {
            super(itemView);
            // Fills the @BindView fields through AdapterEvents$ViewHolderEvent_ViewBinding, so the
            // fields cannot be private.
            ButterKnife.bind(this, itemView);
        }
    }
}
