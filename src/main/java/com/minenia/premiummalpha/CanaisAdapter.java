/*
 * Lists channel categories by name and reports taps through an OnCanalClickListener the caller
 * sets after construction. Each holder registers its click handler once when created and looks up
 * the item by adapter position at tap time, so a recycled row reports the category it shows now.
 */
package com.minenia.premiummalpha;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CanaisAdapter extends RecyclerView.Adapter<CanaisAdapter.CanalViewHolder> {
    private List<Canal> canais;
    private OnCanalClickListener listener;


    public CanaisAdapter(List<Canal> canais) {
        this.canais = canais;
    }

    /**
     * Can be set after the adapter is attached; until then taps are logged and ignored.
     */
    public void setOnCanalClickListener(OnCanalClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CanalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_canal, parent, false);
        return new CanalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CanalViewHolder holder, int position) {
        Canal canal = canais.get(position);
        holder.textViewCanalName.setText(canal.getCategory_name());
        Log.d("CanaisAdapter", "Binding canal: " + canal.getCategory_name());
    }

    @Override
    public int getItemCount() {
        return canais.size();
    }

    class CanalViewHolder extends RecyclerView.ViewHolder {
        TextView textViewCanalName;

        CanalViewHolder(View itemView) {
            super(itemView);
            textViewCanalName = itemView.findViewById(R.id.textViewCanalName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("CanaisAdapter", "Item clicked"); // Log para depuração
                    // getAdapterPosition returns NO_POSITION while the row is being removed or
                    // before layout; such taps, and taps with no listener set, do nothing beyond
                    // the log line.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        Canal clickedItem = canais.get(position);
                        Log.d("CanaisAdapter", "Canal item clicked: " + clickedItem.getCategory_name());
                        listener.onCanalClicked(clickedItem);
                    }
                }
            });
        }
    }

    public interface OnCanalClickListener {
        void onCanalClicked(Canal canal);
    }
}
