/*
 * Shows Categoria names as fixed-size, highlighted items in a RecyclerView and passes a tapped
 * category's id to the constructor's listener. Binding and clicking both read the shared
 * categorias list by position, and getItemCount treats a null list as empty. Names containing
 * "adultos" or "xxx", in any case, go through a password dialog first. The dialog's submit button
 * calls the listener only when the entry equals the remote value. Every other name calls the
 * listener as soon as it is tapped.
 */
package com.minenia.premiummalpha;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

public class CategoriaShowAdapter extends RecyclerView.Adapter<CategoriaShowAdapter.ViewHolder> {

    private List<Categoria> categorias;
    private CategoriaShowAdapter.OnCategoriaClickListener onCategoriaClickListener;
    private Context context;

    public CategoriaShowAdapter(Context context, List<Categoria> categorias, CategoriaShowAdapter.OnCategoriaClickListener onCategoriaClickListener) {
        this.context = context;
        this.categorias = categorias;
        this.onCategoriaClickListener = onCategoriaClickListener;
    }

    public interface OnCategoriaClickListener {
        void onCategoriaClick(int categoriaId);
    }

    @NonNull
    @Override
    public CategoriaShowAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.categoriashow_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Categoria categoria = categorias.get(position);

        int imageRes = R.drawable.seletordefilmes;

        // Crie um novo LayoutParams com largura e altura específicas
        int widthInPixels = 300; // Largura em pixels
        int heightInPixels = 125; // Altura em pixels
        // Replaces whatever size the item layout declared with exactly 300 by 125 raw pixels, so
        // the physical size depends on screen density. New params are built on every bind.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(widthInPixels, heightInPixels);

        // Defina o novo LayoutParams no holder.name
        holder.name.setLayoutParams(layoutParams);

        switch (categoria.name){
            case "ANIMES":
                imageRes = R.drawable.inscrever_animes;
            break;
            default:
                imageRes = 0;
                break;
        }

        holder.name.setText(categoria.name);
        // Every item gets the same menu_selected background, whichever item is focused or chosen,
        // and the drawable is looked up again on each bind.
        Drawable selecionarDrawable = ContextCompat.getDrawable(context, R.drawable.menu_selected);
        holder.name.setBackground(selecionarDrawable);
        holder.name.setText(categoria.name);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the RecyclerView shows nothing instead of throwing
        // before data arrives.
        return categorias != null ? categorias.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return; // lista em atualização: o toque é ignorado
            Categoria categoria = categorias.get(position);

            // Uses the same lowercase substring test as the other category adapters, so "XXX" or
            // "Adultos Premium" both open the dialog.
            String nomeCategoria = categoria.name.toLowerCase();
            if (nomeCategoria.contains("adultos") || nomeCategoria.contains("xxx")) {
                mostrarDialogoSenha(categoria, onCategoriaClickListener);
            } else {
                onCategoriaClickListener.onCategoriaClick(categoria.id);
            }
        }

        /**
         * Takes the listener as a parameter. onClick passes the adapter's own listener, so the
         * outcome is the same as using the field.
         */
        public void mostrarDialogoSenha(final Categoria categoria, final CategoriaShowAdapter.OnCategoriaClickListener listener) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.password_dialog, null);

            final EditText passwordEditText = dialogView.findViewById(R.id.passwordEditText);
            final Button submitPasswordButton = dialogView.findViewById(R.id.submitPasswordButton);
            final Button cancelButton = dialogView.findViewById(R.id.cancelButton);

            builder.setView(dialogView);
            // Created before the buttons are wired, so both lambdas dismiss the same dialog
            // instance.
            final AlertDialog dialog = builder.create();

            submitPasswordButton.setOnClickListener(v -> {
                String senha = passwordEditText.getText().toString();
                // A senha vem do Remote Config ("senha_adultos"); sem ela, nenhuma entrada abre
                String senhaCorreta = FirebaseRemoteConfig.getInstance().getString("senha_adultos");
                if (!senhaCorreta.isEmpty() && senhaCorreta.equals(senha)) {
                    dialog.dismiss();
                    listener.onCategoriaClick(categoria.id);
                } else {
                    // A mismatch, or an empty remote value, keeps the dialog open and marks the
                    // field with an error.
                    passwordEditText.setError("Senha incorreta!");
                }
            });

            cancelButton.setOnClickListener(v -> {
                dialog.dismiss();
            });

            // Shown only after both button listeners are attached, so no tap can reach an unwired
            // button.
            dialog.show();
        }
    }
}
