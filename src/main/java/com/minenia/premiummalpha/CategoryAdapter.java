/*
 * Lists the keys of a string map as rows. When a row is tapped, the listener receives the map
 * value for that row's text, not the key. Row order follows the map's key iteration order at
 * construction, because the keys are copied into a list then. Lookups on click still use the live
 * map. If the shown text has no entry, the listener gets whatever get returns for a missing key,
 * which is null for the standard maps.
 */
package com.minenia.premiummalpha;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private List<String> categoryNames;
    private OnCategoryClickListener onCategoryClickListener;
    private Map<String, String> categoryMap;

    public CategoryAdapter(Map<String, String> categoryMap, OnCategoryClickListener onCategoryClickListener) {
        this.categoryMap = categoryMap;
        // Takes a snapshot of the keys. getItemCount and binding read this list, so keys added to
        // the map later do not become rows.
        this.categoryNames = new ArrayList<>(categoryMap.keySet());
        this.onCategoryClickListener = onCategoryClickListener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_vod_item, parent, false);
        return new CategoryViewHolder(view, onCategoryClickListener, categoryMap);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        String categoryName = categoryNames.get(position);
        holder.categoryName.setText(categoryName);
    }

    @Override
    public int getItemCount() {
        return categoryNames.size();
    }

    /**
     * Static, so it receives the listener and map through its constructor instead of reading the
     * adapter's fields.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        TextView categoryName;
        OnCategoryClickListener onCategoryClickListener;
        Map<String, String> categoryMap;

        public CategoryViewHolder(View itemView, OnCategoryClickListener onCategoryClickListener,
                                  Map<String, String> categoryMap) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.category_name);
            this.onCategoryClickListener = onCategoryClickListener;
            this.categoryMap = categoryMap;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row's visible text is the lookup key. For example, with a map from "Ação" to
            // "action", tapping the "Ação" row passes "action" to the listener.
            String categoryName = this.categoryName.getText().toString();
            String categoryTitle = categoryMap.get(categoryName);
            onCategoryClickListener.onCategoryClicked(categoryTitle);
        }
    }

        public interface OnCategoryClickListener {
            void onCategoryClicked(String categoryName);
        }

}
