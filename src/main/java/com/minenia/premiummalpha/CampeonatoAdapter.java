/*
 * Shows a list of championships in which each row holds its own horizontal RecyclerView of games.
 * onBindViewHolder hands the item to the holder's bind, which sets the name and builds a fresh
 * JogoAdapter and LinearLayoutManager for that championship's games, replacing whatever a recycled
 * row showed before.
 */
package com.minenia.premiummalpha;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CampeonatoAdapter extends RecyclerView.Adapter<CampeonatoAdapter.CampeonatoViewHolder> {
    private List<Campeonato> campeonatos;
    private Context context;

    public CampeonatoAdapter(List<Campeonato> campeonatos, Context context) {
        this.campeonatos = campeonatos;
        this.context = context;
    }

    @Override
    public CampeonatoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's; passing
        // false leaves attaching the row to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_campeonato, parent, false);
        return new CampeonatoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CampeonatoViewHolder holder, int position) {
        Campeonato campeonato = campeonatos.get(position);
        holder.bind(campeonato);
    }

    @Override
    public int getItemCount() {
        return campeonatos.size();
    }

    class CampeonatoViewHolder extends RecyclerView.ViewHolder {
        TextView nomeCampeonato;
        RecyclerView jogosRecyclerView;

        public CampeonatoViewHolder(View itemView) {
            super(itemView);
            nomeCampeonato = itemView.findViewById(R.id.nomeCampeonato);
            jogosRecyclerView = itemView.findViewById(R.id.jogosRecyclerView);
        }

        /**
         * Runs on every bind, so each reused row gets a new inner adapter and layout manager; the
         * list from getJogos is handed over as is.
         */
        public void bind(Campeonato campeonato) {
            nomeCampeonato.setText(campeonato.getNome());

            // Cria o adaptador para os jogos deste campeonato
            JogoAdapter jogoAdapter = new JogoAdapter(campeonato.getJogos(), context);

            // Configura o layout manager do RecyclerView de jogos (em linha horizontal)
            jogosRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            jogosRecyclerView.setAdapter(jogoAdapter);
        }
    }
}
