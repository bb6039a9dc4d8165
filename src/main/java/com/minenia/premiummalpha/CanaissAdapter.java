/*
 * Shows a list of Canal items as rows of category names in a RecyclerView and reports which row
 * was tapped. The adapter keeps the list it was given. The inner holder reads that same list by
 * adapter position when a row is clicked, so rows must not be removed between binding and a click
 * unless the adapter is notified. The listener is looked up at click time, so it can be set or
 * replaced after the holders exist. Until a listener is set, clicks are only logged.
 */
package com.minenia.premiummalpha;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CanaissAdapter extends RecyclerView.Adapter<CanaissAdapter.CanalViewHolder> {

    private List<Canal> canais;
    private OnCanalClickListener listener;

    public CanaissAdapter(List<Canal> canais) {
        this.canais = canais;
    }

    /**
     * Scans the list in order and returns the first Canal whose category id equals the argument.
     * It returns null when nothing matches or the list is empty, and a null argument matches
     * nothing.
     */
    public Canal getCanalByCategoryId(String categoryId) {
        for (Canal canal : canais) {
            if (canal.getCategory_id().equals(categoryId)) {
                return canal;
            }
        }
        return null;
    }

    public void setOnCanalClickListener(OnCanalClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CanalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_canal_dash, parent, false);
        return new CanalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CanalViewHolder holder, int position) {
        Canal canal = canais.get(position);
        holder.textViewCanalName.setText(canal.getCategory_name());
        Log.d("CanaisAdapter", "Binding canal: " + canal.getCategory_name());
    }

    @Override
    public int getItemCount() {
        return canais.size();
    }

    /**
     * Non-static, so the click handler can read the adapter's canais list and listener directly.
     */
    class CanalViewHolder extends RecyclerView.ViewHolder {
        TextView textViewCanalName;

        CanalViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewCanalName = itemView.findViewById(R.id.textViewCanalName);
            itemView.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("CanaisAdapter", "Item clicked");
                    // Reads the position when the tap happens rather than at creation, because a
                    // recycled holder shows different rows over its life.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        Canal canal = canais.get(position);
                        Log.d("CanaisAdapter", "Canal item clicked: " + canal.getCategory_name());
                        listener.onCanalClicked(canal);
                    }
                }
            });
        }
    }

    public interface OnCanalClickListener {
        void onCanalClicked(Canal canal);
    }
}
