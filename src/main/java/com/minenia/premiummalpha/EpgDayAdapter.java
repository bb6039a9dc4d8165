/*
 * Shows EPG days as headers, each with a nested event list, and keeps at most one day open,
 * tracked by expandedPosition. The constructor opens the day whose date text equals today's
 * device-local "yyyy-MM-dd"; otherwise all days start collapsed. Clicking a header collapses it,
 * or moves the expansion there and rebinds both the old and the new row. lastFocusedPosition is
 * updated from header focus and makes a rebound header take focus again.
 */
package com.minenia.premiummalpha;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EpgDayAdapter extends RecyclerView.Adapter<EpgDayAdapter.ViewHolder> {

    private List<EpgDay> epgDays;
    private Context context;
    /**
     * -1 means no day is expanded and no header has had focus.
     */
    private int expandedPosition = -1;
    private int lastFocusedPosition = -1;

    public EpgDayAdapter(List<EpgDay> epgDays, Context context) {
        this.epgDays = epgDays;
        this.context = context;

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // The constructor walks the list directly, so epgDays must not be null here even though
        // getItemCount tolerates null.
        for (int i = 0; i < epgDays.size(); i++) {
            if (epgDays.get(i).getDate().equals(today)) {
                expandedPosition = i;
                break;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_day_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(epgDays.get(position));

        // The listener below uses this bind-time snapshot. That holds because every change to
        // expandedPosition rebinds the affected rows.
        final boolean isExpanded = position == expandedPosition;
        holder.eventsRecyclerView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

        holder.dayHeader.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                lastFocusedPosition = position;
            }
        });

        if (position == lastFocusedPosition) {
            // A rebind after a click redraws the row, and this keeps D-pad focus on the header the
            // user was on.
            holder.dayHeader.requestFocus();
        }

        holder.dayHeader.setOnClickListener(v -> {
            if (isExpanded) {
                expandedPosition = -1;
                notifyItemChanged(position);
            } else {
                // For example, with day 2 open, tapping day 4 sets expandedPosition to 4 and
                // rebinds rows 2 and 4, so 2 closes and 4 opens.
                int previousExpandedPosition = expandedPosition;
                expandedPosition = position;
                notifyItemChanged(previousExpandedPosition);
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return epgDays != null ? epgDays.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView dayHeader;
        RecyclerView eventsRecyclerView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dayHeader = itemView.findViewById(R.id.day_header);
            eventsRecyclerView = itemView.findViewById(R.id.events_recycler_view);
            // The layout manager is set once per holder because the nested RecyclerView is reused
            // across binds; context comes from the enclosing adapter.
            eventsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        }

        public void bind(EpgDay epgDay) {
            dayHeader.setText(epgDay.getDate());
            // Each bind builds a fresh EpgAdapter for that day's events.
            EpgAdapter adapter = new EpgAdapter(epgDay.getEvents(), context);
            eventsRecyclerView.setAdapter(adapter);
        }
    }
}
