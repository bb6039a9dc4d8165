package com.minenia.premiummalpha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Tela inicial: menu para as outras seções, categorias de canais com os seus canais e uma prévia
 * do canal escolhido no PlayerView.
 */
public class ActivityDash extends AppCompatActivity {

    private RecyclerView recyclerViewCanais;
    private RecyclerView recyclerViewDetalhesCanais;
    private SimpleExoPlayer player;
    private CanalDetalhe currentPlayingChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dash);
        findViewById(R.id.inicio).requestFocus();
        abrirAoClicar(this, R.id.series, SeriesDash.class);
        abrirAoClicar(this, R.id.filmes, FilmesDash.class);
        abrirAoClicar(this, R.id.canais, ChannelsActivity.class);
        abrirAoClicar(this, R.id.canaisiptv, ChannelsIPTVActivity.class);
        abrirAoClicar(this, R.id.jogos, JogosActivity.class);
        resetarAoClicar(this, R.id.config);

        recyclerViewCanais = findViewById(R.id.recyclerViewCanais);
        recyclerViewCanais.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewDetalhesCanais = findViewById(R.id.recyclerViewDetalhesCanais);
        recyclerViewDetalhesCanais.setLayoutManager(new LinearLayoutManager(this));

        PlayerView playerView = findViewById(R.id.exoplayer_view);
        playerView.setUseController(false);
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // Um clique na prévia abre a tela de canais completa
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityDash.this, CanaisActivity.class));
            }
        });

        // Tela inicial: ativa os valores do Remote Config antes de ler as URLs (com ou sem sucesso
        // na busca, usa os valores ativos)
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                fetchCanais(config.getString("categoria_canais"), config.getString("canais_url"),
                        config.getString("base_stream_url"));
            }
        });
    }

    /**
     * Busca as categorias e depois os canais; só então a lista de categorias aparece. Erros deixam
     * as listas vazias.
     */
    private void fetchCanais(String categoriasUrl, final String canaisUrl, final String baseStreamUrl) {
        // Qualquer URL base serve: as chamadas usam a URL inteira (@Url). Os callbacks vêm na
        // thread principal.
        final ApiService api = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .build()
                .create(ApiService.class);

        api.fetchCanais(categoriasUrl).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                final List<Canal> canais = lerLista(response, new TypeToken<List<Canal>>(){}.getType());
                if (canais == null) {
                    return;
                }
                api.fetchDetalhesCanais(canaisUrl).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        List<CanalDetalhe> detalhes = lerLista(response, new TypeToken<List<CanalDetalhe>>(){}.getType());
                        if (detalhes == null) {
                            return;
                        }
                        // Adiciona cada canal à categoria de mesmo id
                        for (Canal canal : canais) {
                            for (CanalDetalhe detalhe : detalhes) {
                                if (canal.getCategory_id().equals(detalhe.getCategory_id())) {
                                    canal.addDetalheCanal(detalhe);
                                }
                            }
                        }
                        CanaissAdapter canaissAdapter = new CanaissAdapter(canais);
                        canaissAdapter.setOnCanalClickListener(new CanaissAdapter.OnCanalClickListener() {
                            @Override
                            public void onCanalClicked(Canal canal) {
                                recyclerViewDetalhesCanais.setAdapter(new DetalhessCanaisAdapter(canal.getDetalhesCanais(), ActivityDash.this, baseStreamUrl));
                            }
                        });
                        recyclerViewCanais.setAdapter(canaissAdapter);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Como em CanaisActivity: o corpo precisa ser um array JSON, lido depois pelo Gson. Devolve
     * null para resposta de erro ou corpo que não é array.
     */
    private static <T> List<T> lerLista(Response<String> response, Type tipo) {
        if (!response.isSuccessful() || response.body() == null) {
            return null;
        }
        try {
            return new Gson().fromJson(new JSONArray(response.body()).toString(), tipo);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Chamado por DetalhessCanaisAdapter: toca base_stream_url + stream_id na prévia e guarda o
     * canal atual.
     */
    public void startM3UPlayback(String playbackUrl, CanalDetalhe canal) {
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this))
                .createMediaSource(MediaItem.fromUri(Uri.parse(playbackUrl)));
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setPlayWhenReady(true);
        currentPlayingChannel = canal;
    }

    public CanalDetalhe getCurrentPlayingChannel() {
        return currentPlayingChannel;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Outra tela por cima: para a prévia; um novo toque no mesmo canal volta a tocá-lo
        player.stop();
        currentPlayingChannel = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    /**
     * Som de navegação page_change; cada MediaPlayer se libera ao terminar.
     */
    static void tocarPageChange(Context context) {
        MediaPlayer mp = MediaPlayer.create(context, R.raw.page_change);
        // create devolve null se o som não puder ser preparado
        if (mp == null) {
            return;
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        mp.start();
    }

    /**
     * Item do menu (também em FilmesDash): toca page_change e abre a tela destino, sem fechar a
     * atual.
     */
    static void abrirAoClicar(final Activity activity, int id, final Class<?> destino) {
        activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tocarPageChange(activity);
                activity.startActivity(new Intent(activity, destino));
            }
        });
    }

    /**
     * Item config (como em SeriesDash): limpa "MyPrefs", apaga o cache e shared_prefs, fecha as
     * telas e encerra o processo.
     */
    static void resetarAoClicar(final Activity activity, int id) {
        activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = activity.getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
                // commit() grava antes de apagar os arquivos e sair
                editor.clear().commit();
                try {
                    SeriesDash.deleteDir(activity.getCacheDir());
                    SeriesDash.deleteDir(new File(activity.getApplicationInfo().dataDir, "shared_prefs"));
                } catch (Exception e) { e.printStackTrace();}
                activity.finishAffinity();
                System.exit(0);
            }
        });
    }
}
