/*
 * Shows channels with a logo, name, current programme and favourite star, and controls three other
 * RecyclerViews from taps. When focus moves onto a row, onChannelClicked is called. A click calls
 * onChannelSelected and then shows or hides the three lists given to the constructor, and a long
 * click calls onChannelLongClicked. The current programme is found by parsing each EPG event's
 * start and end as UTC timestamps and comparing them with the device clock at bind time. That text
 * only changes when the row is bound again. All holders share the adapter's channel list and read
 * it by adapter position.
 */
package com.minenia.premiummalpha;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    private List<OutputJSON.ChannelData> channels;
    private ChannelClickListener listener;
    private Context context;

    /**
     * The three lists whose visibility a channel click toggles; every holder receives these same
     * references.
     */
    private RecyclerView recycler_view;
    private RecyclerView recycler_view_channels;
    private RecyclerView recycler_view_epg;
    public ChannelAdapter(List<OutputJSON.ChannelData> channels, Context context, ChannelClickListener listener, RecyclerView recycler_view, RecyclerView recycler_view_channels, RecyclerView recycler_view_epg) {
        this.channels = channels;
        this.context = context;
        this.listener = listener;
        this.recycler_view = recycler_view;
        this.recycler_view_channels = recycler_view_channels;
        this.recycler_view_epg = recycler_view_epg;
    }

    // Interface de clique de canal
    interface ChannelClickListener {
        void onChannelClicked(OutputJSON.ChannelData channel);
        void onChannelLongClicked(OutputJSON.ChannelData channel);
        void onChannelSelected(OutputJSON.ChannelData channel);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_item, parent, false);
        // The static holder cannot reach the adapter's fields, so each holder receives the same
        // list, listener and view references here.
        return new ViewHolder(view, listener, channels, recycler_view, recycler_view_channels, recycler_view_epg);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OutputJSON.ChannelData channel = channels.get(position);
        holder.bind(channel, context);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        List<OutputJSON.ChannelData> channels;

        TextView channelName;
        TextView currentProgram;

        /**
         * Each holder keeps its own flag, starting at true. The first click on a given row hides
         * the three lists, and the next click on that same row shows them again, independently of
         * other rows.
         */
        private boolean areRecyclersVisible = true;
        private RecyclerView recycler_view;
        private RecyclerView recycler_view_channels;
        private RecyclerView recycler_view_epg;

        ImageView channelLogo;

        ImageView starIcon;

        public ViewHolder(@NonNull View itemView, ChannelClickListener listener, List<OutputJSON.ChannelData> channels, RecyclerView recycler_view, RecyclerView recycler_view_channels, RecyclerView recycler_view_epg) {
            super(itemView);
            this.channels = channels;
            this.recycler_view = recycler_view;
            this.recycler_view_channels = recycler_view_channels;
            this.recycler_view_epg = recycler_view_epg;

            channelName = itemView.findViewById(R.id.textViewChannel);
            channelLogo = itemView.findViewById(R.id.imageViewLogo);

            currentProgram = itemView.findViewById(R.id.currentProgram);

            itemView.setFocusable(true);
            itemView.setClickable(true);

            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return; // lista em atualização: o toque é ignorado
                if(listener != null){
                    // The listener is notified before the toggle, so it sees the selection while
                    // the three lists are still in their previous state.
                    Log.d("ChannelAdapter", "Channel selected: " + channels.get(getAdapterPosition()).getName());
                    listener.onChannelSelected(channels.get(getAdapterPosition()));
                    toggleRecyclerVisibility();
                }
            });

            starIcon = itemView.findViewById(R.id.star_icon);

            // Returning true consumes the long press, so releasing it does not also fire the click
            // listener. With no listener set it returns false and the press falls through to a
            // click.
            itemView.setOnLongClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return false; // lista em atualização: o toque é ignorado
                if (listener != null) {
                    listener.onChannelLongClicked(channels.get(getAdapterPosition()));
                    return true;
                }
                return false;
            });

            // Gaining focus, for example by D-pad navigation, reports the channel through
            // onChannelClicked without any click. Losing focus does nothing.
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if(hasFocus && getAdapterPosition() != RecyclerView.NO_POSITION){
                    listener.onChannelClicked(channels.get(getAdapterPosition()));
                }
            });
        }

        private void toggleRecyclerVisibility() {
            // Picks the opposite of the recorded state: GONE when the lists are marked visible,
            // VISIBLE when they are marked hidden.
            int visibility = areRecyclersVisible ? View.GONE : View.VISIBLE;

            recycler_view.setVisibility(visibility);
            recycler_view_channels.setVisibility(visibility);
            recycler_view_epg.setVisibility(visibility);

            areRecyclersVisible = !areRecyclersVisible; // Alternar estado (visível <-> oculto)
        }

        public void bind(OutputJSON.ChannelData channel, Context context) {
            channelName.setText(channel.getName());
            // Glide loads the logo asynchronously into the row's ImageView. Because the request is
            // tied to that view, a recycled row shows the newly bound channel's logo.
            Glide.with(context)
                    .load(channel.getLogo())
                    .into(channelLogo);

            OutputJSON.ChannelData.EpgEvent currentEvent = getCurrentEpgEvent(channel.getEpg());

            if(currentEvent != null) {
                currentProgram.setText(currentEvent.getName());
            } else {
                currentProgram.setText("Programaçao indisponivel");
            }

            // The star is set on every bind, since a recycled row would otherwise keep the
            // previous channel's star state.
            if(channel.isFavorite()) {
                starIcon.setVisibility(View.VISIBLE);
            } else {
                starIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Returns the first event whose start-to-end range contains the current time, with both
         * ends inclusive. For example, at 20:30 UTC an event running 20:00 to 21:00 is returned,
         * and any later overlapping event is skipped. Returns null for a null or empty list, or
         * when no event matches.
         */
        private OutputJSON.ChannelData.EpgEvent getCurrentEpgEvent(List<OutputJSON.ChannelData.EpgEvent> epgList){
            if(epgList == null || epgList.isEmpty()) {
                return null;
            }

            // Epoch milliseconds, the same scale Date.getTime returns, so no time-zone conversion
            // is needed when comparing.
            long currentTime = System.currentTimeMillis();

            for(OutputJSON.ChannelData.EpgEvent event : epgList) {
                long eventStartTime = convertToMillis(event.getTime());
                long eventEndTime = convertToMillis(event.getEndTime());

                // A parse failure turns that time into 0. A bad end time makes the event never
                // match. A bad start time with a valid later end makes the event match from the
                // epoch onward; for example, start 0, end 21:00 and now 20:30 satisfies both
                // tests.
                if(currentTime >= eventStartTime && currentTime <= eventEndTime) {
                    return event;
                }
            }

            return null;
        }

        /**
         * Parses text of the form date, literal T, time, literal Z into epoch milliseconds. A new
         * formatter is built on each call because SimpleDateFormat keeps mutable parsing state.
         */
        private long convertToMillis(String dateTime){
            // O 'Z' final marca UTC: o texto é lido em UTC, não no fuso do aparelho.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                Date date = sdf.parse(dateTime);
                return date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                // 0 is the fallback on a parse error; getCurrentEpgEvent's range test treats it as
                // the epoch.
                return 0;
            }
        }
    }
}
