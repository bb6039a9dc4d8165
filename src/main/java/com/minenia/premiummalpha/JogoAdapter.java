/*
 * Shows one championship's games in a RecyclerView. Each row inflates item_jogo, fills in both
 * team names and loads both crests with Glide. Its watch button opens ActivityFullScreenPlayer
 * with the game's address as the "address" extra. The adapter only reads the list it is given and
 * never changes it.
 */
package com.minenia.premiummalpha;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Jogos de um campeonato (item_jogo): times, escudos e o botão que abre a transmissão.
 */
public class JogoAdapter extends RecyclerView.Adapter<JogoAdapter.JogoViewHolder> {
    /**
     * May be null when the JSON has no jogos; getItemCount then returns 0, so onBindViewHolder
     * never reads it.
     */
    private List<Jogo> jogos;
    private Context context;

    public JogoAdapter(List<Jogo> jogos, Context context) {
        this.jogos = jogos;
        this.context = context;
    }

    @NonNull
    @Override
    public JogoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context and attachToRoot false, so RecyclerView itself adds the
        // row to parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_jogo, parent, false);
        return new JogoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull JogoViewHolder holder, int position) {
        // Final so the click listener can read this game; each bind sets a new listener, so a
        // recycled row always opens the game it currently shows.
        final Jogo jogo = jogos.get(position);
        holder.time1TextView.setText(jogo.getTime1());
        holder.time2TextView.setText(jogo.getTime2());
        Glide.with(context).load(jogo.getLogo1()).into(holder.logo1ImageView);
        Glide.with(context).load(jogo.getLogo2()).into(holder.logo2ImageView);
        // Assistir: ActivityFullScreenPlayer toca o endereço do jogo
        holder.watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityFullScreenPlayer.class);
                intent.putExtra("address", jogo.getAddress());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Um campeonato sem "jogos" no JSON fica com a lista vazia
        return jogos == null ? 0 : jogos.size();
    }

    /**
     * Looks up the five views once per inflated row, so binding does no findViewById calls.
     */
    class JogoViewHolder extends RecyclerView.ViewHolder {
        TextView time1TextView, time2TextView;
        ImageView logo1ImageView, logo2ImageView;
        Button watchButton;

        JogoViewHolder(@NonNull View itemView) {
            super(itemView);
            time1TextView = itemView.findViewById(R.id.time1TextView);
            time2TextView = itemView.findViewById(R.id.time2TextView);
            logo1ImageView = itemView.findViewById(R.id.logo1ImageView);
            logo2ImageView = itemView.findViewById(R.id.logo2ImageView);
            watchButton = itemView.findViewById(R.id.watchButton);
        }
    }
}
