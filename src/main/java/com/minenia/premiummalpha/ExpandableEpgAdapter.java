/*
 * Shows EPG days as headers with nested event lists, like EpgDayAdapter, but the open state lives
 * in each ViewHolder. Several days can therefore be open at once, and all start collapsed.
 * Clicking a header flips only that holder's flag and visibility, with no adapter notification.
 * Because holders are recycled, the flag follows the view: a day bound into a holder that was open
 * shows open.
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

import java.util.List;

public class ExpandableEpgAdapter extends RecyclerView.Adapter<ExpandableEpgAdapter.ViewHolder> {

    private List<EpgDay> epgDays;
    private Context context;

    public ExpandableEpgAdapter(List<EpgDay> epgDays, Context context) {
        this.epgDays = epgDays;
        this.context = context;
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
    }

    @Override
    public int getItemCount() {
        // Unlike the other EPG adapters, there is no null check, so epgDays must be non-null.
        return epgDays.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView dayHeader;
        RecyclerView eventsRecyclerView;

        boolean isExpanded = false;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dayHeader = itemView.findViewById(R.id.day_header);
            eventsRecyclerView = itemView.findViewById(R.id.events_recycler_view);

            // The listener is attached once per holder, and toggleExpansion acts on whichever day
            // is bound to it at the time.
            dayHeader.setOnClickListener(v -> toggleExpansion());
        }

        public void bind(EpgDay epgDay) {
            dayHeader.setText(epgDay.getDate());
            EpgAdapter adapter = new EpgAdapter(epgDay.getEvents(), context);
            eventsRecyclerView.setAdapter(adapter);
            // A new LinearLayoutManager is attached on every bind along with the new EpgAdapter.
            eventsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            eventsRecyclerView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        }

        private void toggleExpansion() {
            isExpanded = !isExpanded;
            // Visibility is changed directly on the view, so the change shows at once without
            // rebinding the row.
            eventsRecyclerView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        }
    }
}
