package com.minenia.premiummalpha;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * Dashboard dos filmes, o par de SeriesDash: quatro filmes em destaque vindos da URL em Remote
 * Config "filmesdash" e o menu para as outras seções.
 */
public class FilmesDash extends AppCompatActivity {
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filmesdash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // O foco começa na seção atual do menu
        findViewById(R.id.filmes).requestFocus();
        ActivityDash.abrirAoClicar(this, R.id.inicio, ActivityDash.class);
        ActivityDash.abrirAoClicar(this, R.id.series, SeriesDash.class);
        ActivityDash.abrirAoClicar(this, R.id.canais, ChannelsActivity.class);
        ActivityDash.abrirAoClicar(this, R.id.canaisiptv, ChannelsIPTVActivity.class);
        ActivityDash.abrirAoClicar(this, R.id.jogos, JogosActivity.class);
        ActivityDash.resetarAoClicar(this, R.id.config);

        String url = FirebaseRemoteConfig.getInstance().getString("filmesdash");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<Filme> filmes = new Gson().fromJson(response.toString(), FilmeResponse.class).getFilmes();
                        // Pôsteres 1 a 3 abrem o detalhe do filme; o 4º abre a lista de filmes
                        int[] posters = {R.id.serieImage, R.id.serieImage2, R.id.serieImage3, R.id.serieImage4};
                        for (int i = 0; i < posters.length && i < filmes.size(); i++) {
                            Intent destino = new Intent(FilmesDash.this, i < 3 ? MovieDetailActivity.class : VodsActivity.class);
                            if (i < 3) {
                                destino.putExtra("stream_id", filmes.get(i).getId());
                            }
                            configurarPoster(posters[i], filmes.get(i), destino);
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Em caso de erro os pôsteres ficam vazios
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Respostas que chegariam depois da tela fechada são canceladas
        requestQueue.cancelAll(request -> true);
    }

    /**
     * Carrega o pôster; o foco toca page_change e, ao ganhar foco, põe o fundo do filme na tela;
     * o clique toca page_change e abre destino.
     */
    private void configurarPoster(int id, final Filme filme, final Intent destino) {
        ImageView poster = findViewById(id);
        Glide.with(this).load(filme.getImagem()).into(poster);
        poster.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                ActivityDash.tocarPageChange(FilmesDash.this);
                if (hasFocus) {
                    SeriesDash.loadImageAsBackground(FilmesDash.this, filme.getBack());
                }
            }
        });
        poster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityDash.tocarPageChange(FilmesDash.this);
                startActivity(destino);
            }
        });
    }
}
