/*
 * Lists Categoria names in a RecyclerView and passes a tapped category's id to the listener given
 * to the constructor. A tap first records that id as the selected one. Names containing "adultos"
 * or "xxx", in any case, then open a password dialog, and the listener is called only after a
 * matching entry. All other names call the listener directly. The constructor's context is used to
 * build and show that dialog, so it must be able to host one, such as an Activity.
 */
package com.minenia.premiummalpha;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

public class CategoriaAdapter extends RecyclerView.Adapter<CategoriaAdapter.ViewHolder> {

    private List<Categoria> categorias;
    private OnCategoriaClickListener onCategoriaClickListener;
    private Context context;

    /**
     * Stays at -1 until the first tap. It is set before any password check, so it holds the last
     * tapped category even when that category's dialog was cancelled.
     */
    private int selectedCategoriaId = -1;
    public CategoriaAdapter(Context context, List<Categoria> categorias, CategoriaAdapter.OnCategoriaClickListener onCategoriaClickListener) {
        this.context = context;
        this.categorias = categorias;
        this.onCategoriaClickListener = onCategoriaClickListener;
    }

    public interface OnCategoriaClickListener {
        void onCategoriaClick(int categoriaId);
    }


    @NonNull
    @Override
    public CategoriaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.categoria_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Categoria categoria = categorias.get(position);

        holder.name.setText(categoria.name);
    }

    @Override
    public int getItemCount() {
        return categorias.size();
    }

    /**
     * Returns the id stored by the most recent tap, or -1 if nothing has been tapped yet.
     */
    public int getSelectedCategoriaId() {
        return selectedCategoriaId;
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
            selectedCategoriaId = categoria.id;

            // Lowercasing makes "Adultos" and "XXX Filmes" both match. Because this is a substring
            // test, any name that merely contains those letters also opens the dialog.
            String nomeCategoria = categoria.name.toLowerCase();
            if (nomeCategoria.contains("adultos") || nomeCategoria.contains("xxx")) {
                mostrarDialogoSenha(categoria);
            } else {
                onCategoriaClickListener.onCategoriaClick(categoria.id);
            }
        }

        public void mostrarDialogoSenha(final Categoria categoria) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Inflated with a null parent because the dialog supplies the container once setView
            // is applied.
            View dialogView = LayoutInflater.from(context).inflate(R.layout.password_dialog, null);

            final EditText passwordEditText = dialogView.findViewById(R.id.passwordEditText);
            final Button submitPasswordButton = dialogView.findViewById(R.id.submitPasswordButton);
            final Button cancelButton = dialogView.findViewById(R.id.cancelButton);

            builder.setView(dialogView);
            // The dialog is created before the button handlers are set, so each lambda can capture
            // this instance and dismiss it.
            final AlertDialog dialog = builder.create();

            submitPasswordButton.setOnClickListener(v -> {
                String senha = passwordEditText.getText().toString();
                // A senha vem do Remote Config ("senha_adultos"); sem ela, nenhuma entrada abre
                String senhaCorreta = FirebaseRemoteConfig.getInstance().getString("senha_adultos");

                if (!senhaCorreta.isEmpty() && senhaCorreta.equals(senha)) {
                    dialog.dismiss();
                    onCategoriaClickListener.onCategoriaClick(categoria.id);
                } else {
                    // A wrong entry leaves the dialog open with an error on the field, so the user
                    // can retry without reopening it.
                    passwordEditText.setError("Senha incorreta!");
                }
            });

            cancelButton.setOnClickListener(v -> {
                dialog.dismiss();
            });

            dialog.show();
        }
    }
}
