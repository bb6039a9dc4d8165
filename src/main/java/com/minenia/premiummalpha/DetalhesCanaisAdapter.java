/*
 * Shows a list of CanalDetalhe channels as rows with a name, a logo and a favorite star, and
 * handles taps on them. A long press flips the channel's favorite flag. The flag is stored in the
 * "favorites_prefs" SharedPreferences under the stream id as text and copied onto the
 * CanalDetalhe. The row is then rebound so onBindViewHolder shows or hides the star. A short tap
 * builds the stream URL and hands it to the hosting CanaisActivity. The list is held by reference
 * and read at every bind and tap.
 */
package com.minenia.premiummalpha;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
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

public class DetalhesCanaisAdapter extends RecyclerView.Adapter<DetalhesCanaisAdapter.DetalheCanalViewHolder> {
    private List<CanalDetalhe> detalhesCanais;

    private Context context;

    private String baseStreamUrl;

    private static final String FAVORITES_PREFS = "favorites_prefs";

    private SharedPreferences sharedPreferences;

    public DetalhesCanaisAdapter(List<CanalDetalhe> detalhesCanais, Context context, String baseStreamUrl) {
        this.detalhesCanais = detalhesCanais;
        this.context = context;
        this.baseStreamUrl = baseStreamUrl;
        // The preferences file is opened once per adapter and shared by every row's listeners and
        // by onBindViewHolder.
        this.sharedPreferences = context.getSharedPreferences(FAVORITES_PREFS, Context.MODE_PRIVATE);



    }

    class DetalheCanalViewHolder extends RecyclerView.ViewHolder {
        TextView textViewDetalheName;
        ImageView imageViewLogo, imageViewFavoriteStar;


        DetalheCanalViewHolder(View itemView) {
            super(itemView);
            textViewDetalheName = itemView.findViewById(R.id.textViewDetalheName);
            imageViewLogo = itemView.findViewById(R.id.imageViewLogo);
            imageViewFavoriteStar = itemView.findViewById(R.id.imageViewFavoriteStar);


            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read when the tap happens, not captured at bind time, so the
                    // row maps to its current place in the list even after items move.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return true; // lista em atualização: o toque é ignorado
                    CanalDetalhe detalhe = detalhesCanais.get(position);

                    // Get the unique ID for the favorite
                    String channelId = String.valueOf(detalhe.getStream_id());

                    // Toggle the favorite status
                    boolean isFavorite = !sharedPreferences.getBoolean(channelId, false);

                    // Save the new favorite status
                    detalhe.setFavorite(isFavorite);
                    // apply() updates the in-memory preferences at once and writes to disk later,
                    // so the rebind triggered below already reads the new value.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(channelId, isFavorite);
                    editor.apply();

                    // Log the change
                    Log.d("DetalhesCanaisAdapter", "Setting CanalDetalhe favorite status to: " + isFavorite);

                    // Update the UI
                    notifyItemChanged(position);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire and start playback.
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return; // lista em atualização: o toque é ignorado
                    CanalDetalhe detalhe = detalhesCanais.get(position);

                    // The stream id is appended with no separator, so baseStreamUrl must already
                    // end with whatever the server expects before the id.
                    String fullUrl = baseStreamUrl + detalhe.getStream_id();

                    if (context instanceof CanaisActivity) {
                        CanaisActivity canaisActivity = (CanaisActivity) context;

                        // Se o canal clicado é o canal que está tocando no momento
                        if (canaisActivity.getCurrentPlayingChannel() == detalhe) {
                            // Apenas oculta as listas de canais
                            canaisActivity.hideRecyclerViews();

                        } else {
                            // Caso contrário, inicia a reprodução do canal clicado
                            canaisActivity.startM3UPlayback(fullUrl, detalhe);
                        }


                    }

                }
            });

        }
    }

    @NonNull
    @Override
    public DetalhesCanaisAdapter.DetalheCanalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detalhe_canal, parent, false);
        return new DetalhesCanaisAdapter.DetalheCanalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetalhesCanaisAdapter.DetalheCanalViewHolder holder, int position) {
        CanalDetalhe detalhe = detalhesCanais.get(position);


        holder.textViewDetalheName.setText(detalhe.getName());

        // Mostrar ou ocultar a estrela com base no status de favorito do canal
        String channelId = String.valueOf(detalhe.getStream_id());
        // The star shows if either source says favorite. After a long press both agree, but a
        // detalhe flagged favorite elsewhere shows the star even with no stored key.
        if (detalhe.isFavorite() || sharedPreferences.getBoolean(channelId, false)) {
            holder.imageViewFavoriteStar.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewFavoriteStar.setVisibility(View.GONE);
        }


        // Loading into a recycled holder's ImageView replaces any earlier request, and the logo
        // drawable shows until the icon arrives or if it fails.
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
