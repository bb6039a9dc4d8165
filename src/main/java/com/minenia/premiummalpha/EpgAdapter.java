/*
 * Lists the EPG events of one day. Each row shows the event name and its start and end clock
 * times, converted from UTC timestamps to the device time zone. A playback icon appears when the
 * event has a non-empty playback URL. EpgDayAdapter and ExpandableEpgAdapter create one of these
 * per bound day for their nested lists. A null list shows as zero rows.
 */
package com.minenia.premiummalpha;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.ViewHolder> {

    private List<OutputJSON.ChannelData.EpgEvent> epgEvents;
    private Context context;

    public EpgAdapter(List<OutputJSON.ChannelData.EpgEvent> epgEvents, Context context) {
        this.epgEvents = epgEvents;
        this.context = context;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OutputJSON.ChannelData.EpgEvent epgEvent = epgEvents.get(position); // Get the EPG event object
        holder.bind(epgEvent);
    }

    @Override
    public int getItemCount() {
        // The null check keeps an absent event list from crashing; with zero items
        // onBindViewHolder is never reached.
        return epgEvents != null ? epgEvents.size() : 0;
    }

    /**
     * Turns a timestamp into a clock time, e.g. "yyyy-MM-ddT18:30:00Z" becomes "18:30" in UTC and
     * "15:30" at UTC-3.
     */
    private static String convertDate(String date) {
        // O 'Z' final marca UTC: lido em UTC, o horário sai no fuso do aparelho.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        // Without UTC here the parser would read the time as device-local and no zone shift would
        // happen.
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The output formatter keeps the default time zone, which is what moves "18:30" UTC to
        // "15:30" at UTC-3. New formatters are built per call because SimpleDateFormat holds
        // mutable state.
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // A missing time returns null early, which setText shows as an empty field.
        if (date == null) return null;
        try {
            Date convertedDate = inputFormat.parse(date);
            return outputFormat.format(convertedDate);
        } catch (ParseException e) {
            // Unparseable text logs the stack trace and yields null, like a null time, which
            // leaves the time TextView empty.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The holder is static and calls the static convertDate, so it keeps no reference to the
     * adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView epgEventName;
        TextView epgEventTime;

        TextView epgEventEndTime;
        ImageView playbackIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            epgEventName = itemView.findViewById(R.id.epg_event_name); // Initialize the epgEventName TextView
            epgEventTime = itemView.findViewById(R.id.epg_event_time); // Initialize the epgEventTime TextView
            epgEventEndTime = itemView.findViewById(R.id.epg_event_endtime);
            playbackIcon = itemView.findViewById(R.id.playback_icon);
        }

        /**
         * Every view is set on each bind, so a recycled row never keeps an earlier event's name,
         * times or icon.
         */
        public void bind(OutputJSON.ChannelData.EpgEvent epgEvent) {
            epgEventName.setText(epgEvent.getName());
            String startTime = convertDate(epgEvent.getTime());
            String endTime = convertDate(epgEvent.getEndTime());
            epgEventTime.setText(startTime);
            epgEventEndTime.setText(endTime);

            // Both branches set visibility: a null or empty URL hides the icon, and a recycled row
            // that showed it earlier resets.
            if (epgEvent.getPlaybackUrl() != null && !epgEvent.getPlaybackUrl().isEmpty()) {
                playbackIcon.setVisibility(View.VISIBLE);
            } else {
                playbackIcon.setVisibility(View.GONE);
            }
        }
    }
}
