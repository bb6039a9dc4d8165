package com.minenia.premiummalpha;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.tvbus.engine.TVCore;
import com.tvbus.engine.TVListener;
import com.tvbus.engine.TVService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChannelsIPTVActivity extends AppCompatActivity {

    /**
     * Wall-clock time of the back press that showed the exit toast; 0 until the first press, so
     * the first press always shows the toast.
     */
    private long lastBackPressedTime = 0;
    private RecyclerView recycler_view;
    private RecyclerView recycler_view_channels;
    private RecyclerView recycler_view_epg;
    private PlayerView playerView;
    /**
     * Single player built in initExoPlayer and reused for both tvbus and direct http playback;
     * released only in onDestroy.
     */
    private SimpleExoPlayer player;
    /**
     * System.nanoTime of the first rendered frame. startChannel sets it to Long.MAX_VALUE so
     * checkPlayer cannot restart playback before the new stream has shown a frame.
     */
    private long mMPCheckTime = 0;
    private TextView mStatusView;
    /**
     * Static, so the engine instance and its last prepared URL are shared by every instance of
     * this activity.
     */
    private static TVCore mTVCore;
    private static String playbackUrl;
    /**
     * Latest hls_last_conn value from onInfo; reset to 0 by startChannel so an old channel's value
     * cannot trigger the stop in checkPlayer.
     */
    private int mTmPlayerConn;
    /**
     * Latest buffer value from onInfo; reset to 0 by startChannel for the same reason as
     * mTmPlayerConn.
     */
    private int mBuffer;
    private static final long MP_START_CHECK_INTERVAL = 10_000_000_000L;
    private long lastMoveTime = 0; // Armazena o tempo do último evento processado
    /**
     * The index comes from indexOf on the selected category's list, so a channel not found there
     * also stores -1.
     */
    private int lastClickedChannelPosition = -1; // Variável para armazenar a posição do último canal clicado

    /**
     * Shared list of favorites; updateFavoritesCategory installs this same list object as the
     * PREFERIDOS category's channels, so changes here show up in that category directly.
     */
    private List<OutputJSON.ChannelData> favoriteChannels = new ArrayList<>();
    /**
     * Filled by processToCategories with every fetched channel; loadFavoritesFromPreferences
     * matches stored ids against it.
     */
    private List<OutputJSON.ChannelData> allChannels = new ArrayList<>();

    /**
     * Registered in onResume and unregistered in onPause, so playback is stopped when the system
     * asks to close dialogs while this screen is in front.
     */
    BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                stopPlayback();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);

        // Inicializa os RecyclerViews
        recycler_view = findViewById(R.id.recycler_view);
        recycler_view_channels = findViewById(R.id.recycler_view_channels);
        recycler_view_epg = findViewById(R.id.recycler_view_epg);

        // Impede que a tela se apague
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // One listener shared by all three lists. It swallows key auto-repeat and, after a DPAD
        // press at either end of a list, ignores every key on that list for one second. Example:
        // DPAD_DOWN on the last item at t=0 is consumed and sets lastMoveTime, so any key arriving
        // at t=600 ms is consumed too, and keys work again from t=1000 ms.
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (!(v instanceof RecyclerView)) {
                    return false;
                }

                long currentTime = System.currentTimeMillis();

                // lastMoveTime is shared by the three lists, so an edge hit in one list also
                // blocks keys in the other two for that second.
                if (currentTime - lastMoveTime < 1000) { // Se o último evento foi processado há menos de 1 segundo
                    return true; // Consome o evento sem fazer nada
                }

                RecyclerView recyclerView = (RecyclerView) v;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (layoutManager == null) {
                    return false;
                }

                // Holding a key sends repeated ACTION_DOWN events with repeatCount above 0;
                // consuming them limits movement to one item per press.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() > 0) {
                    return true; // Consome o evento de pressionamento contínuo
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    View focusedView = recyclerView.getFocusedChild();
                    if (focusedView == null) {
                        return false;
                    }

                    int position = recyclerView.getChildAdapterPosition(focusedView);

                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Moving past the end is consumed, so focus stays in this list instead of
                        // jumping to a neighbouring view.
                        if (position == recyclerView.getAdapter().getItemCount() - 1) {
                            lastMoveTime = currentTime; // Atualiza o tempo do último evento processado
                            return true; // Consome o evento de swipe down no último item
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (position == 0) {
                            lastMoveTime = currentTime; // Atualiza o tempo do último evento processado
                            return true; // Consome o evento de swipe up no primeiro item
                        }
                    }
                }
                return false;
            }
        };

        recycler_view.setOnKeyListener(keyListener);
        recycler_view_channels.setOnKeyListener(keyListener);
        recycler_view_epg.setOnKeyListener(keyListener);

        // Configura o Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.iptv-service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ChannelsApiService service = retrofit.create(ChannelsApiService.class);
        Call<OutputJSON> call = service.fetchChannelsiptv();

        // These locals point to the same views as the recycler_view fields and are the ones
        // captured by the Retrofit callbacks below.
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView recyclerViewChannels = findViewById(R.id.recycler_view_channels);
        recyclerViewChannels.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView recyclerViewEpg = findViewById(R.id.recycler_view_epg);
        recyclerViewEpg.setLayoutManager(new LinearLayoutManager(this));

        // Faz a chamada assíncrona
        call.enqueue(new Callback<OutputJSON>() {
            @Override
            public void onResponse(Call<OutputJSON> call, Response<OutputJSON> response) {
                // On an unsuccessful response, as in onFailure, the lists stay empty and nothing
                // is shown to the user.
                if (response.isSuccessful()) {
                    OutputJSON output = response.body();
                    List<ChannelCategory> categories = processToCategories(output);

                    // Define o adapter para o RecyclerView de categorias
                    recyclerView.setAdapter(new ChannelCategoryAdapter(categories, ChannelsIPTVActivity.this, selectedCategory -> {
                        // Quando uma categoria é selecionada, os dados dos canais são exibidos na recycler_view_channels
                        List<OutputJSON.ChannelData> channels = selectedCategory.getChannels();
                        recyclerViewChannels.setAdapter(new ChannelAdapter(channels, ChannelsIPTVActivity.this, new ChannelAdapter.ChannelClickListener() {
                            @Override
                            public void onChannelClicked(OutputJSON.ChannelData channel) {
                                // Extrair e organizar os dados por dia
                                List<OutputJSON.ChannelData.EpgEvent> epgEvents = channel.getEpg();
                                // Groups the clicked channel's guide events by day and replaces
                                // the guide list's adapter each time a channel is clicked.
                                List<EpgDay> epgDays = buildEpgDays(epgEvents); // Método que organiza os eventos por dia
                                recyclerViewEpg.setAdapter(new EpgDayAdapter(epgDays, ChannelsIPTVActivity.this)); // Configura o adapter
                            }

                            // Builds one EpgDay per distinct date key, with events kept in their
                            // original order within each day; a null guide gives an empty list.
                            private List<EpgDay> buildEpgDays(List<OutputJSON.ChannelData.EpgEvent> epgEvents) {
                                if (epgEvents == null) {
                                    return new ArrayList<>();
                                }

                                Map<String, List<OutputJSON.ChannelData.EpgEvent>> eventsByDay = new HashMap<>();
                                for (OutputJSON.ChannelData.EpgEvent event : epgEvents) {
                                    // The part before the first 'T' becomes the day key; a time
                                    // string without 'T' is used whole as its own key.
                                    String date = event.getTime().split("T")[0]; // Extrair a parte da data
                                    if (!eventsByDay.containsKey(date)) {
                                        eventsByDay.put(date, new ArrayList<>());
                                    }
                                    eventsByDay.get(date).add(event);
                                }

                                List<EpgDay> epgDays = new ArrayList<>();
                                // HashMap iteration order is arbitrary, which is why the list is
                                // sorted right after.
                                for (Map.Entry<String, List<OutputJSON.ChannelData.EpgEvent>> entry : eventsByDay.entrySet()) {
                                    epgDays.add(new EpgDay(entry.getKey(), entry.getValue())); // Cria EpgDay para cada dia
                                }

                                // Ordenar por data
                                epgDays.sort((d1, d2) -> d1.getDate().compareTo(d2.getDate()));

                                return epgDays;
                            }

                            @Override
                            public void onChannelLongClicked(OutputJSON.ChannelData channelData) {
                                // Verificar se o canal já está na lista de favoritos
                                int position = channels.indexOf(channelData);

                                if (channelData.isFavorite()) {
                                    channelData.setFavorite(false);
                                    favoriteChannels.remove(channelData);
                                } else {
                                    channelData.setFavorite(true);
                                    favoriteChannels.add(channelData);
                                }

                                // The whole favorites list is saved on every toggle, not just the
                                // changed channel.
                                saveFavoritesToPreferences(); // Salvar favoritos
                                // Installs favoriteChannels as the PREFERIDOS category's list; the
                                // category adapter must already be set, because
                                // findFavoritesCategory reads its categories.
                                updateFavoritesCategory();

                                // Notificar o canal específico como alterado; nos PREFERIDOS a
                                // lista mostrada é a própria favoriteChannels, e o canal saiu dela
                                if (channels.contains(channelData)) {
                                    recyclerViewChannels.getAdapter().notifyItemChanged(position);
                                } else {
                                    recyclerViewChannels.getAdapter().notifyItemRemoved(position);
                                }
                            }

                            @Override
                            public void onChannelSelected(OutputJSON.ChannelData channel) {
                                String address = channel.getAddress();
                                // Empty or null addresses only show a toast; the banner and the
                                // stored position below are still updated.
                                if (address != null && !address.isEmpty()) {
                                    // startChannel hides all three lists, so selecting a channel
                                    // leaves only the player and the banner visible.
                                    startChannel(address);
                                } else {
                                    Toast.makeText(ChannelsIPTVActivity.this, "Canal Indisponivel", Toast.LENGTH_SHORT).show();
                                }
                                // Armazena a posição do canal clicado
                                lastClickedChannelPosition = channels.indexOf(channel);

                                // Mostrar o card de informação
                                LinearLayout infoBanner = findViewById(R.id.infoBanner);
                                TextView channelName = findViewById(R.id.channelName);
                                ImageView channelLogo = findViewById(R.id.channelLogo);

                                channelName.setText(channel.getName());
                                Glide.with(ChannelsIPTVActivity.this).load(channel.getLogo()).into(channelLogo);

                                infoBanner.setVisibility(View.VISIBLE);

                                // Ocultar o card após alguns segundos
                                new Handler().postDelayed(() -> infoBanner.setVisibility(View.GONE), 5000);
                            }

                        }, recyclerView, recyclerViewChannels, recyclerViewEpg));
                    }));

                    // Must run after setAdapter, because updateFavoritesCategory finds PREFERIDOS
                    // through the category adapter, and after processToCategories, which filled
                    // allChannels.
                    loadFavoritesFromPreferences();

                    // Foco inicial na primeira categoria
                    ChannelCategory firstCategory = categories.get(0);
                    // Focus first goes to the list and then, in a posted runnable, to item 0,
                    // because the item's view holder exists only after the new adapter has been
                    // laid out.
                    recyclerView.requestFocus();
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                            if (viewHolder != null) {
                                viewHolder.itemView.requestFocus();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<OutputJSON> call, Throwable t) {
                // Falha na requisição é ignorada
            }
        });

        // Takes effect only if the list already has children when it runs; focus for the fetched
        // categories is requested separately inside onResponse.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView.getChildCount() > 0) {
                    recyclerView.getChildAt(0).requestFocus(); // Foca no primeiro item
                }
            }
        });

        mStatusView = findViewById(R.id.text_status);
        // The player must exist before the TVCore service starts, because onPrepared and onInfo
        // call startPlayback and checkPlayer, which use it.
        initExoPlayer();
        startTVBusService();
    }

    /**
     * Turns a TVCore callback's JSON text into state and status text. It returns false when the
     * text is not valid JSON or when onPrepared has no "http" field, and true otherwise. Only
     * onInited, onInfo and a failing onStop produce status text; other callbacks leave the status
     * view unchanged.
     */
    private boolean parseCallbackInfo(String function, String info) {
        JSONObject object = null;
        try {
            object = new JSONObject(info);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        if (object == null) {
            return false;
        }
        String status = null;
        switch (function) {
            case "onStart":
                break;
            case "onPrepared":
                // With null as the fallback, a missing "http" field yields null, so the caller's
                // startPlayback is skipped rather than given an empty URL.
                String http = object.optString("http", null);
                if (http == null) {
                    return false;
                }
                playbackUrl = http;
                break;
            case "onQut":
                break;
            case "onStop":
                // A missing errno defaults to 1, so only an explicit negative code is shown, for
                // example errno -5 shows "stop: -5".
                int errcode = object.optInt("errno", 1);
                if (errcode < 0) {
                    // failed video
                    status = "stop: " + errcode;
                }
                break;
            case "onInited":
                // An empty status clears the text view when the engine finishes initializing.
                status = "";
                break;
            case "onInfo":
                mTmPlayerConn = object.optInt("hls_last_conn", 0);
                mBuffer = object.optInt("buffer", 0);
                // Example: download_rate 2500000 gives 2500000 * 8 / 8000000 = 2.5, shown as "
                // 2.50 Mbps".
                double download_speed = object.optInt("download_rate", 0);
                download_speed = download_speed * 8 / 8000000;
                status = "  " + String.format("%.2f Mbps", download_speed);
                break;
        }

        if (status != null) {
            // updateStatusView posts to the UI thread because these callbacks come from the engine
            // listener rather than from a view event.
            updateStatusView(status);
        }

        return true;
    }

    private void startChannel(String url) {
        stopPlayback();
        // Long.MAX_VALUE makes the now > mMPCheckTime test in checkPlayer false until
        // onRenderedFirstFrame stores a real time.
        mMPCheckTime = Long.MAX_VALUE;
        mBuffer = 0;
        mTmPlayerConn = 0;
        if (url.startsWith("tvbus://")) {
            // The engine plays asynchronously: its onPrepared callback later supplies the local
            // URL that startPlayback hands to ExoPlayer.
            mTVCore.start(url);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            stopPlayback();
            startM3UPlayback(url);
        }
        if (recycler_view != null) {
            recycler_view.setVisibility(View.GONE);
        }
        if (recycler_view_channels != null) {
            recycler_view_channels.setVisibility(View.GONE);
        }
        if (recycler_view_epg != null) {
            recycler_view_epg.setVisibility(View.GONE);
        }
    }


    // Lógica para iniciar a reprodução de links HTTP/HTTPS
    private void startM3UPlayback(String url) {
        stopPlayback();

        // Iniciar reprodução de vídeo do link
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ChannelsIPTVActivity.this, "Hybridy TV");
                MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(Uri.parse(url)));

                // prepare with a MediaSource replaces whatever the player held before, so the
                // previous channel is dropped here.
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
            }
        });
    }

    /**
     * Gets the TVCore singleton, routes each of its callbacks through parseCallbackInfo, then
     * starts TVService.
     */
    private void startTVBusService() {
        mTVCore = TVCore.getInstance();
        mTVCore.setTVListener(new TVListener() {
            @Override
            public void onInited(String info) {
                parseCallbackInfo("onInited", info);
            }

            @Override
            public void onStart(String info) {
                parseCallbackInfo("onStart", info);
            }

            @Override
            public void onPrepared(String info) {
                // Playback starts only when parseCallbackInfo stored a new playbackUrl from
                // onPrepared.
                if (parseCallbackInfo("onPrepared", info)) {
                    startPlayback();
                }
            }

            @Override
            public void onInfo(String info) {
                parseCallbackInfo("onInfo", info);
                // Every onInfo report is followed by checkPlayer, so the counters just parsed
                // decide whether the player is stopped or restarted.
                checkPlayer();
            }

            @Override
            public void onStop(String info) {
                parseCallbackInfo("onStop", info);
            }

            @Override
            public void onQuit(String info) {
                parseCallbackInfo("onQuit", info);
            }
        });
        startService(new Intent(this, TVService.class));
    }

    /**
     * Posts the stop to the UI thread, so it runs after the current UI-thread work; both the
     * player and the engine are stopped, whichever one was in use.
     */
    private void stopPlayback() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Para o ExoPlayer
                if (player != null) {
                    player.stop();
                }

                // Para o TVCore
                if (mTVCore != null) {
                    mTVCore.stop();
                }
            }
        });
    }

    /**
     * Opens the engine's playbackUrl with the TS extractor only, so the stream is always parsed as
     * MPEG-TS whatever its content type; the "TVBUS" user agent is used for requests.
     */
    private void startPlayback() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ChannelsIPTVActivity.this, "TVBUS");
                MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, TsExtractor.FACTORY)
                        .createMediaSource(MediaItem.fromUri(Uri.parse(playbackUrl)));
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
            }
        });
    }

    /**
     * Called on each onInfo. It stops the player when the counters pass their limits, then
     * restarts it when a frame has rendered since the last startChannel and the player is idle or
     * ended.
     */
    private void checkPlayer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This stops the ExoPlayer when both counters reported by the last onInfo pass
                // their limits; TVCore keeps its local stream, so the same onInfo can then
                // restart the player below, once a frame has rendered.
                if (mTmPlayerConn > 15 && mBuffer > 50) {
                    player.stop();
                }
                long now = System.nanoTime();
                // Before the first frame of a new channel mMPCheckTime is Long.MAX_VALUE, so no
                // restart happens while the stream is still starting.
                if (now > mMPCheckTime) {
                    int state = player.getPlaybackState();
                    if (state == Player.STATE_IDLE || state == Player.STATE_ENDED) {
                        startPlayback();
                    }
                }
            }
        });
    }

    /**
     * Builds the single player with custom buffering, hides its controls, and routes click or
     * ENTER/DPAD_CENTER on the video to toggleVisibility.
     */
    private void initExoPlayer() {
        PlayerView playerView = findViewById(R.id.exoplayer_view);
        playerView.requestFocus();
        playerView.setControllerAutoShow(false);
        playerView.setUseController(false);
        playerView.setKeepScreenOn(true);
        playerView.setFocusable(true);
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
        // Arguments are min buffer 2000 ms, max buffer 15000 ms, 1500 ms before playback starts,
        // and 0 ms after a rebuffer, so playback resumes as soon as any data is buffered again.
        builder.setBufferDurationsMs(2000, 15000, 1500, 0);
        DefaultLoadControl loadControl = builder.build();
        player = new SimpleExoPlayer.Builder(this).setLoadControl(loadControl).build();
        player.addListener(new Player.Listener() {

            @Override
            public void onRenderedFirstFrame() {
                // Storing the time of the first rendered frame is what enables the restart check
                // in checkPlayer for the current channel.
                mMPCheckTime = System.nanoTime();
            }

        });
        playerView.setPlayer(player);
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVisibility();
            }
        });

        playerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Verifica se a tecla DPAD_CENTER ou ENTER foi pressionada
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    toggleVisibility(); // Abre ou fecha os elementos visuais
                    return true;
                }
                return false;
            }
        });


    }

    /**
     * Shows or hides all three lists together, judging only by the category list's visibility;
     * INVISIBLE from onBackPressed counts as hidden, so the next toggle shows them.
     */
    private void toggleVisibility() {
        // Verifica se a lista de categorias está visível (VISIBLE)
        if (recycler_view.getVisibility() == View.VISIBLE) {
            recycler_view.setVisibility(View.GONE);
            recycler_view_channels.setVisibility(View.GONE);
            recycler_view_epg.setVisibility(View.GONE);
        } else {
            recycler_view.setVisibility(View.VISIBLE);
            recycler_view_channels.setVisibility(View.VISIBLE);
            recycler_view_epg.setVisibility(View.VISIBLE);

            // Se houver uma posição armazenada, foca no canal correspondente
            if (lastClickedChannelPosition != -1) {
                // The view holder may not exist right after scrolling, in which case focus is not
                // moved by this call.
                recycler_view_channels.scrollToPosition(lastClickedChannelPosition);
                RecyclerView.ViewHolder viewHolder = recycler_view_channels.findViewHolderForAdapterPosition(lastClickedChannelPosition);
                if (viewHolder != null) {
                    viewHolder.itemView.requestFocus();
                }
            }
        }
    }

    private void updateStatusView(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusView.setText(msg);
            }
        });
    }

    /**
     * Builds the category list in this order: "De A à Z" (id -1) with every channel, PREFERIDOS
     * (id -2) starting empty, then one category per distinct id_categoria in first-seen order.
     * Example: channels in categories 3, 7, 3 give [De A à Z (3 channels), PREFERIDOS (0), 3 (2),
     * 7 (1)].
     */
    private List<ChannelCategory> processToCategories(OutputJSON output) {
        List<ChannelCategory> categoryList = new ArrayList<>();

        // Crie uma categoria "De A à Z", que recebe todos os canais.
        ChannelCategory deAZCategory = new ChannelCategory();
        deAZCategory.setId(-1); // ID especial para indicar que esta é a categoria "De A à Z"
        deAZCategory.setName("De A à Z"); // Nome da categoria
        deAZCategory.setChannels(new ArrayList<>());

        // Crie a categoria de favoritos, onde os canais favoritos serão exibidos
        ChannelCategory favoritesCategory = new ChannelCategory();
        favoritesCategory.setId(-2); // ID especial para indicar que esta é a categoria de favoritos
        favoritesCategory.setName("PREFERIDOS");
        favoritesCategory.setChannels(new ArrayList<>());

        // Processa os dados dos canais recebidos
        for (OutputJSON.ChannelData channelData : output.getData()) {
            // Adiciona o canal à categoria "De A à Z"
            deAZCategory.getChannels().add(channelData);
            // allChannels is never cleared here, so it keeps every channel added by each call.
            allChannels.add(channelData);
            // Categorias normais com base no ID da categoria do canal
            boolean added = false;
            // Linear search over the categories found so far; a category's name comes from the
            // first channel seen with that id.
            for (ChannelCategory category : categoryList) {
                if (category.getId() == channelData.getId_categoria()) {
                    category.getChannels().add(channelData);
                    added = true;
                    break;
                }
            }

            if (!added) {
                ChannelCategory newCategory = new ChannelCategory();
                newCategory.setId(channelData.getId_categoria());
                newCategory.setName(channelData.getCategoria());
                newCategory.setChannels(new ArrayList<>());
                newCategory.getChannels().add(channelData);
                categoryList.add(newCategory);
            }
        }

        // Adiciona a categoria de favoritos ao início da lista
        categoryList.add(0, favoritesCategory);

        // Adiciona a categoria "De A à Z" ao início da lista
        categoryList.add(0, deAZCategory);

        return categoryList;
    }

    /**
     * Replaces the PREFERIDOS channel list with favoriteChannels itself rather than a copy; it
     * does nothing if that category cannot be found.
     */
    private void updateFavoritesCategory() {
        // Encontra a categoria "PREFERIDOS"
        ChannelCategory favoritesCategory = findFavoritesCategory();
        if (favoritesCategory != null) {
            // Atualiza a lista de canais na categoria de favoritos
            favoritesCategory.setChannels(favoriteChannels);
        }
    }

    /**
     * Reads the categories from the category list's adapter, so it needs the adapter set in
     * onResponse; id -2 is the marker given to PREFERIDOS in processToCategories.
     */
    private ChannelCategory findFavoritesCategory() {
        // Método auxiliar para encontrar a categoria "PREFERIDOS"
        RecyclerView recyclerView = findViewById(R.id.recycler_view); // ID do RecyclerView da categoria
        ChannelCategoryAdapter adapter = (ChannelCategoryAdapter) recyclerView.getAdapter();
        for (ChannelCategory category : adapter.getCategories()) {
            if (category.getId() == -2) { // ID especial de "PREFERIDOS"
                return category;
            }
        }
        return null;
    }

    /**
     * Stores favorites as their ids followed by commas, for example ids 12 and 40 become "12,40,";
     * an empty list stores an empty string.
     */
    private void saveFavoritesToPreferences() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("favorites", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        StringBuilder favoritesIds = new StringBuilder();
        for (OutputJSON.ChannelData channelData : favoriteChannels) {
            favoritesIds.append(channelData.getID()).append(",");
        }

        editor.putString("favorites_ids", favoritesIds.toString());
        editor.apply();
    }

    /**
     * Restores favorites by matching stored ids against allChannels. "12,40,".split(",") gives
     * ["12", "40"], because split drops trailing empty strings, and an empty stored string gives
     * [""], which matches no channel.
     */
    private void loadFavoritesFromPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences("favorites", MODE_PRIVATE);
        String favoritesIds = sharedPreferences.getString("favorites_ids", null);

        if (favoritesIds == null) return;

        String[] idsArray = favoritesIds.split(",");
        for (String id : idsArray) {
            for (OutputJSON.ChannelData channelData : allChannels) {
                // Ids are compared as text, so a stored "12" matches a channel whose getID()
                // prints as 12.
                if (String.valueOf(channelData.getID()).equals(id)) {
                    favoriteChannels.add(channelData);
                    channelData.setFavorite(true);
                    // Called once per match so PREFERIDOS points at favoriteChannels; repeating it
                    // only reassigns the same list.
                    updateFavoritesCategory();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPlayback only posts its work, so that work runs after release has already been
        // called on the next line.
        stopPlayback();
        player.release(); // A tela acabou: libera o player
    }

    /**
     * The first back press hides any visible lists. With the lists hidden, two presses within 4000
     * ms open the exit dialog; a press at 3000 ms after the first opens it, while one at 5000 ms
     * shows the toast again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        // Verificar se algum RecyclerView está visível
        if (recycler_view.getVisibility() == View.VISIBLE || recycler_view_channels.getVisibility() == View.VISIBLE
                || recycler_view_epg.getVisibility() == View.VISIBLE) {
            // Se algum RecyclerView estiver visível, ocultá-los
            recycler_view.setVisibility(View.INVISIBLE);
            recycler_view_channels.setVisibility(View.INVISIBLE);
            recycler_view_epg.setVisibility(View.INVISIBLE);
            return; // Sair do método para não mostrar o toast ou exibir o diálogo de confirmação
        }
        // Verifica o tempo desde o último clique
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastBackPressedTime <= 4000) {
            showDialogExit();
        } else {
            // Atualiza o tempo do último clique
            lastBackPressedTime = currentTime;
            // Exibe a mensagem de toast na primeira vez
            Toast.makeText(this, "Pressione novamente para sair", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates the custom exit layout. "Sim" stops playback and TVService and opens ActivityDash,
     * and "Não" only closes the dialog; any exception while building it is printed and no dialog
     * is shown.
     */
    private void showDialogExit() {
        try {
            // Cria o AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_exit_tv, null);
            builder.setView(view);
            AlertDialog dialog = builder.create();

            // Referência aos botões do layout
            Button btnSim = view.findViewById(R.id.btnSim);
            Button btnNao = view.findViewById(R.id.btnNao);

            // Configura o comportamento do botão "Sim"
            btnSim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopPlayback();
                    // Stopping TVService here ends the engine service started in
                    // startTVBusService.
                    stopService(new Intent(ChannelsIPTVActivity.this, TVService.class));
                    Intent intent = new Intent(ChannelsIPTVActivity.this, ActivityDash.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            // Configura o comportamento do botão "Não"
            btnNao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fecha o dialog
                    dialog.dismiss();
                }
            });

            // Exibe o diálogo
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens in onResume and removal in onPause, so the receiver is registered
        // exactly while the activity is in the foreground and each unregister has a matching
        // register.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(stopReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(stopReceiver);
    }
}
