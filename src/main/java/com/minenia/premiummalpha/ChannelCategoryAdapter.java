/*
 * Lists channel categories by name and reports the chosen one to a listener, either on a click or
 * as soon as a row gains focus. Both paths go through handleCategorySelection. It ignores stale
 * positions, sends names containing "adultos" or "xxx", in any case, to a password dialog, and
 * calls the listener directly for the rest. The dialog calls the listener only when the entry
 * equals the remote password; otherwise it marks the field and stays open. getCategories returns
 * the adapter's own list, so changes made through it show up once the adapter is notified.
 */
package com.minenia.premiummalpha;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

public class ChannelCategoryAdapter extends RecyclerView.Adapter<ChannelCategoryAdapter.ViewHolder> {

    private List<ChannelCategory> categories;
    private CategoryClickListener listener;
    private Context context;

    public interface CategoryClickListener {
        void onCategoryClicked(ChannelCategory category);
    }

    public ChannelCategoryAdapter(List<ChannelCategory> categories, Context context, CategoryClickListener listener) {
        this.categories = categories;
        this.context = context;
        this.listener = listener;

    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item, parent, false);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChannelCategory category = categories.get(position);
        holder.bind(category);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Non-static, so handleCategorySelection can use the adapter's categories, listener and
     * context. The listener it reads is the adapter field, not the constructor parameter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;

        public ViewHolder(@NonNull View itemView, final CategoryClickListener listener) {
            super(itemView);
            itemView.setFocusable(true);
            itemView.setClickable(true);
            categoryName = itemView.findViewById(R.id.category_name);

            // The position is looked up when the tap happens, since recycled holders move between
            // rows.
            itemView.setOnClickListener(v -> handleCategorySelection(getAdapterPosition()));

            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // A row is selected as soon as it gains focus. With D-pad navigation, an adult
                    // category therefore opens the password dialog just by being focused.
                    if(hasFocus) {
                        handleCategorySelection(getAdapterPosition());
                    }
                }
            });
        }

        private void handleCategorySelection(int position){
            if (position == RecyclerView.NO_POSITION) return; // lista em atualização: nada a selecionar
            // With no listener set, nothing happens at all, not even the password dialog.
            if(listener != null){
                ChannelCategory category = categories.get(position);
                // Lowercased substring test, so "XXX" and "Canais Adultos" both match.
                String nomeCategoria = category.getName().toLowerCase();
                if (nomeCategoria.contains("adultos") || nomeCategoria.contains("xxx")) {
                    mostrarDialogoSenha(categories.get(position), listener);
                } else {
                    listener.onCategoryClicked(categories.get(position));
                }
            }
        }

        public void mostrarDialogoSenha(final ChannelCategory category, ChannelCategoryAdapter.CategoryClickListener listener) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.password_dialog, null);

            final EditText passwordEditText = dialogView.findViewById(R.id.passwordEditText);
            final Button submitPasswordButton = dialogView.findViewById(R.id.submitPasswordButton);
            final Button cancelButton = dialogView.findViewById(R.id.cancelButton);

            builder.setView(dialogView);
            // Created before the button handlers, so both lambdas capture and dismiss this same
            // dialog.
            final AlertDialog dialog = builder.create();

            submitPasswordButton.setOnClickListener(v -> {
                String senha = passwordEditText.getText().toString();
                // A senha vem do Remote Config ("senha_adultos"); sem ela, nenhuma entrada abre
                String senhaCorreta = FirebaseRemoteConfig.getInstance().getString("senha_adultos");

                if (!senhaCorreta.isEmpty() && senhaCorreta.equals(senha)) {
                    dialog.dismiss();
                    listener.onCategoryClicked(category);
                } else {
                    // A wrong entry, or an empty remote value, leaves the dialog open with an
                    // error so the user can retry.
                    passwordEditText.setError("Senha incorreta!");
                }
            });

            cancelButton.setOnClickListener(v -> {
                dialog.dismiss();
            });

            dialog.show();
        }

        public void bind(ChannelCategory category) {
            categoryName.setText(category.getName());
        }
    }

    public List<ChannelCategory> getCategories() {
        return categories;
    }
}
