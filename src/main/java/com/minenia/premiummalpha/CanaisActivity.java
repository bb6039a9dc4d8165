/*
 * Shows live channels: a list of categories and, next to it, the channels of the tapped category,
 * over an ExoPlayer that plays whatever startM3UPlayback is given. Loading is two chained Volley
 * requests with URLs from Firebase Remote Config: categories first, then all channels, which are
 * flagged as favorites from SharedPreferences and bucketed into categories by category_id.
 * Playback stops on pause, stop and destroy, and the player is released in onDestroy. Taps on the
 * video and back presses toggle the two lists.
 */
package com.minenia.premiummalpha;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CanaisActivity extends AppCompatActivity {

    private RecyclerView recyclerViewCanais;
    private RecyclerView recyclerViewDetalhesCanais;
    private CanaisAdapter canaisAdapter;
    private DetalhesCanaisAdapter detalhesCanaisAdapter;
    /**
     * Filled by fetchCanais with the server categories plus two virtual ones;
     * fetchAllDetalhesCanais walks it, so it must be set before that request is sent.
     */
    private List<Canal> canalList;
    private SimpleExoPlayer exoPlayer;
    private SimpleExoPlayer player;
    private CanalDetalhe currentPlayingChannel;
    private long mMPCheckTime = 0;
    /**
     * Time of the last back press that showed the lists; it starts at 0, so the first comparison
     * lands far outside the 2 s window.
     */
    private long lastBackPressedTime;
    private static final long DOUBLE_BACK_PRESSED_DURATION = 2000; // 2 segundos

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canais);

        recyclerViewCanais = findViewById(R.id.recyclerViewCanais);
        recyclerViewCanais.setLayoutManager(new LinearLayoutManager(this));

        recyclerViewDetalhesCanais = findViewById(R.id.recyclerViewDetalhesCanais);
        recyclerViewDetalhesCanais.setLayoutManager(new LinearLayoutManager(this));

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Firebase returns an empty string for a key it does not hold, and the request is then
        // made with that value.
        String categoriasUrl = mFirebaseRemoteConfig.getString("categoria_canais");
        initExoPlayer();
        fetchCanais(categoriasUrl);
    }

    private void fetchCanais(String categoriasUrl) {
        // A new queue is made on each call; Volley delivers responses on the main thread, so the
        // listener may touch views.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, categoriasUrl, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Gson gson = new Gson();
                        canalList = gson.fromJson(response.toString(), new TypeToken<List<Canal>>(){}.getType());

                        // Cria a categoria virtual "TODOS" e a adiciona à lista
                        Canal virtualCategoryAtoZ = new Canal();
                        virtualCategoryAtoZ.setCategory_name("TODOS");
                        virtualCategoryAtoZ.setCategory_id("virtual_aToZ");

                        // Cria a categoria virtual "FAVORITOS" e a adiciona à lista
                        Canal virtualCategoryFavoritos = new Canal();
                        virtualCategoryFavoritos.setCategory_name("FAVORITOS");
                        virtualCategoryFavoritos.setCategory_id("virtual_favoritos");

                        canalList.add(0, virtualCategoryAtoZ);
                        canalList.add(0, virtualCategoryFavoritos); // Adiciona favoritos antes de "TODOS"


                        // The channel request is sent only after categories arrive, because it
                        // buckets channels into canalList.
                        fetchAllDetalhesCanais();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        requestQueue.add(jsonArrayRequest);
    }

    private void fetchAllDetalhesCanais() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String sportsAndLiveUrl = mFirebaseRemoteConfig.getString("canais_url");
        String sportsAndLiveBaseStreamUrl = mFirebaseRemoteConfig.getString("base_stream_url");

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Clearing Volley's cache first means an earlier cached channel list is not reused for
        // this request.
        requestQueue.getCache().clear();

        StringRequest staticServerRequest = new StringRequest(Request.Method.GET, sportsAndLiveUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            Gson gson = new Gson();
                            List<CanalDetalhe> allDetalhesCanaisList = gson.fromJson(jsonArray.toString(), new TypeToken<List<CanalDetalhe>>(){}.getType());

                            if (allDetalhesCanaisList != null && !allDetalhesCanaisList.isEmpty()) {
                                // Recuperar a lista de favoritos do SharedPreferences
                                SharedPreferences prefs = getSharedPreferences("favorites_prefs", Context.MODE_PRIVATE);

                                // Atualizar a lista de favoritos de cada canal
                                for (CanalDetalhe detalhe : allDetalhesCanaisList) {
                                    // Favorites are booleans keyed by the stream id as text, e.g.
                                    // stream 1234 reads key "1234"; an absent key means not a
                                    // favorite.
                                    boolean isFavorite = prefs.getBoolean(String.valueOf(detalhe.getStream_id()), false);
                                    detalhe.setFavorite(isFavorite);
                                }

                                // Adiciona detalhes dos canais a suas respectivas categorias
                                for (Canal canal : canalList) {
                                    // Every channel is checked against every category, so a
                                    // channel joins each category whose id equals its own; the
                                    // virtual ids match only channels that carry them. Each
                                    // category id must be non-null, since equals is called on it.
                                    for (CanalDetalhe detalhe : allDetalhesCanaisList) {
                                        if (canal.getCategory_id().equals(detalhe.getCategory_id())) {
                                            canal.addDetalheCanal(detalhe);
                                        }
                                    }
                                }

                                Canal categoriaFavoritos = null;
                                for (Canal canal : canalList) {
                                    if ("virtual_favoritos".equals(canal.getCategory_id())) {
                                        categoriaFavoritos = canal;
                                        break;
                                    }
                                }

                                if (categoriaFavoritos != null) {
                                    categoriaFavoritos.getDetalhesCanais();
                                }

                                // Configura o adaptador para a lista de categorias de canais
                                canaisAdapter = new CanaisAdapter(canalList);
                                canaisAdapter.setOnCanalClickListener(new CanaisAdapter.OnCanalClickListener() {
                                    @Override
                                    public void onCanalClicked(Canal canal) {
                                        // Favorites are rebuilt from the flags at tap time rather
                                        // than kept in the virtual category, so a flag changed on
                                        // these same objects shows up on the next tap.
                                        if ("virtual_favoritos".equals(canal.getCategory_id())) {
                                            List<CanalDetalhe> favoritos = new ArrayList<>();
                                            for (CanalDetalhe detalhe : allDetalhesCanaisList) {
                                                if (detalhe.isFavorite()) { // Verifique se o canal está marcado como favorito
                                                    favoritos.add(detalhe);
                                                }
                                            }
                                            // Each tap builds a new adapter with the base stream
                                            // URL, replacing the channel list shown before.
                                            detalhesCanaisAdapter = new DetalhesCanaisAdapter(favoritos, CanaisActivity.this, sportsAndLiveBaseStreamUrl);
                                        } else {
                                            detalhesCanaisAdapter = new DetalhesCanaisAdapter(canal.getDetalhesCanais(), CanaisActivity.this, sportsAndLiveBaseStreamUrl);
                                        }
                                        recyclerViewDetalhesCanais.setAdapter(detalhesCanaisAdapter);
                                    }
                                });
                                recyclerViewCanais.setAdapter(canaisAdapter);

                                List<CanalDetalhe> allDetalhesCanais = new ArrayList<>(allDetalhesCanaisList);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    allDetalhesCanais.sort((m1, m2) -> m1.getName().compareToIgnoreCase(m2.getName()));
                                }

                                // Adiciona todos os detalhes dos canais à categoria "TODOS"
                                for (Canal canal : canalList) {
                                    if ("virtual_aToZ".equals(canal.getCategory_id())) {
                                        canal.setDetalhesCanais(allDetalhesCanais);
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Set the timeout and retry policy
        staticServerRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, // Timeout in milliseconds (30 seconds)
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, // Number of retries
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT // Backoff multiplier
        ));

        requestQueue.add(staticServerRequest);
    }

    /**
     * stop leaves the player able to prepare a new source later, unlike release.
     */
    private void stopPlayback() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Certifique-se de que 'player' é a instância do seu player ExoPlayer.
                if (player != null) {
                    player.stop();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("ExoPlayer", "onDestroy chamado");
        // Runs on the UI thread, so the stop runnable executes inline and completes before
        // release.
        stopPlayback();
        player.release(); // A tela acabou: libera o player
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("ExoPlayer", "onPause chamado");
        // Playback is stopped rather than paused and nothing restarts it on return, so a new
        // startM3UPlayback call is needed.
        stopPlayback();
    }

    @Override
    public void onBackPressed() {
        // Verifica se as RecyclerViews estão visíveis
        if (recyclerViewCanais.getVisibility() == View.VISIBLE || recyclerViewDetalhesCanais.getVisibility() == View.VISIBLE) {
            // Se estiverem, esconde as RecyclerViews
            hideRecyclerViews();
        } else {
            // Verifica se o botão de voltar já foi pressionado duas vezes em um curto período
            if (System.currentTimeMillis() - lastBackPressedTime <= DOUBLE_BACK_PRESSED_DURATION) {
                // Se pressionado duas vezes em um curto período, sai da tela
                super.onBackPressed(); // Pressiona o botão de voltar padrão
            } else {
                // Se não, mostra as RecyclerViews
                showRecyclerViews();
                lastBackPressedTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("ExoPlayer", "onStop chamado");
        stopPlayback();
    }

    private void initExoPlayer() {
        PlayerView playerView = findViewById(R.id.exoplayer_view);
        // Zoom fills the view and crops to keep the aspect ratio; keep-screen-on is set on the
        // view because this screen takes no wake lock.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

        playerView.requestFocus();
        playerView.setControllerAutoShow(false);
        playerView.setUseController(false);
        playerView.setKeepScreenOn(true);
        playerView.setFocusable(true);

        // Configurações personalizadas de buffer
        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
        // Playback begins once 1.5 s is buffered, where the full-screen player begins at 0.5 s.
        loadControlBuilder.setBufferDurationsMs(
                2000,   // Duração mínima do buffer: 2 segundos
                15000,  // Duração máxima do buffer: 15 segundos
                1500,    // Início ao atingir: 1.5 segundos de buffer
                0       // Buffer após rebuffer: 0 segundos
        );
        DefaultLoadControl loadControl = loadControlBuilder.build();

        // Inicialize o ExoPlayer
        player = new SimpleExoPlayer.Builder(this)
                .setLoadControl(loadControl)
                .build();

        player.addListener(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                mMPCheckTime = System.nanoTime();
            }

        });

        // Associar o ExoPlayer ao PlayerView
        playerView.setPlayer(player);

        // A tap on the video only reveals the lists; hiding them is left to onBackPressed.
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Mostrar RecyclerViews com um clique
                    if (recyclerViewCanais.getVisibility() == View.GONE) {
                        recyclerViewCanais.setVisibility(View.VISIBLE);
                    }
                    if (recyclerViewDetalhesCanais.getVisibility() == View.GONE) {
                        recyclerViewDetalhesCanais.setVisibility(View.VISIBLE);
                    }
                }
            });
    }

    /**
     * Stops the current stream, then prepares the URL as a progressive source with ExoPlayer's
     * default extractors. currentPlayingChannel changes only when the runnable runs, so a call
     * made off the UI thread can still see the old channel right after this returns.
     */
    public void startM3UPlayback(final String playbackUrl, final CanalDetalhe canal) {
        // Parar a reprodução atual, se houver
        stopPlayback();

        // Iniciar a nova reprodução
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // Iniciar a reprodução M3U
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(CanaisActivity.this, "Hybridy TV");
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(Uri.parse(playbackUrl)));

                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
                // Armazenar o canal atual
                currentPlayingChannel = canal;
            }
        });
    }

    /**
     * Null until the first startM3UPlayback; stopPlayback does not clear it.
     */
    public CanalDetalhe getCurrentPlayingChannel() {
        // Retornar o canal atualmente em reprodução
        return currentPlayingChannel;
    }

    public void hideRecyclerViews() {
        recyclerViewCanais.setVisibility(View.GONE);
        recyclerViewDetalhesCanais.setVisibility(View.GONE);
    }

    public void showRecyclerViews() {
        // Mostra as RecyclerViews
        recyclerViewCanais.setVisibility(View.VISIBLE);
        recyclerViewDetalhesCanais.setVisibility(View.VISIBLE);
    }
}
