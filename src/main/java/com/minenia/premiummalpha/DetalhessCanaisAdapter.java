/*
 * Shows channel rows with only a name and a logo, using the item_detalhe_canal_dash layout, with
 * no favorite star and no long-press handling. A tap builds the stream URL by appending the
 * channel's stream id to baseStreamUrl. When the context is an ActivityDash, the tap starts
 * playback there. Tapping the channel that is already current does nothing, and any other context
 * ignores taps.
 */
package com.minenia.premiummalpha;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class DetalhessCanaisAdapter extends RecyclerView.Adapter<DetalhessCanaisAdapter.DetalheCanalViewHolder> {
    private List<CanalDetalhe> detalhesCanais;

    private Context context;

    private String baseStreamUrl;

    private static final String FAVORITES_PREFS = "favorites_prefs";

    private SharedPreferences sharedPreferences;

    public DetalhessCanaisAdapter(List<CanalDetalhe> detalhesCanais, Context context, String baseStreamUrl) {
        this.detalhesCanais = detalhesCanais;
        this.context = context;
        this.baseStreamUrl = baseStreamUrl;
        // The preferences are opened with the same file name as DetalhesCanaisAdapter, so both
        // adapters reach the same favorites store.
        this.sharedPreferences = context.getSharedPreferences(FAVORITES_PREFS, Context.MODE_PRIVATE);



    }

    class DetalheCanalViewHolder extends RecyclerView.ViewHolder {
        TextView textViewDetalheName;
        ImageView imageViewLogo;


        DetalheCanalViewHolder(View itemView) {
            super(itemView);
            textViewDetalheName = itemView.findViewById(R.id.textViewDetalheName);
            imageViewLogo = itemView.findViewById(R.id.imageViewLogo);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is taken at tap time, and NO_POSITION, seen while the list is
                    // being updated, leaves the tap unhandled.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return; // lista em atualização: o toque é ignorado
                    CanalDetalhe detalhe = detalhesCanais.get(position);

                    // No separator is added, so with stream id 123 the URL is baseStreamUrl
                    // followed directly by "123".
                    String fullUrl = baseStreamUrl + detalhe.getStream_id();

                    // Only an ActivityDash host can play; with any other context the click is
                    // silently dropped.
                    if (context instanceof ActivityDash) {



                        ActivityDash dashActivity = (ActivityDash) context;

                        // Inicia a reprodução apenas se o canal clicado ainda não estiver tocando
                        if (dashActivity.getCurrentPlayingChannel() != detalhe) {
                            dashActivity.startM3UPlayback(fullUrl, detalhe);
                        }


                    }

                }
            });

        }
    }

    @NonNull
    @Override
    public DetalhessCanaisAdapter.DetalheCanalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detalhe_canal_dash, parent, false);
        return new DetalhessCanaisAdapter.DetalheCanalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetalhessCanaisAdapter.DetalheCanalViewHolder holder, int position) {
        CanalDetalhe detalhe = detalhesCanais.get(position);


        holder.textViewDetalheName.setText(detalhe.getName());



        // Glide ties the load to the row's context and replaces any pending request on a recycled
        // ImageView, showing the logo placeholder meanwhile.
        Glide.with(holder.itemView.getContext())
                .load(detalhe.getStream_icon())
                .apply(new RequestOptions().placeholder(R.drawable.logo))
                .into(holder.imageViewLogo);


    }

    @Override
    public int getItemCount() {
        return detalhesCanais.size();
    }
}
