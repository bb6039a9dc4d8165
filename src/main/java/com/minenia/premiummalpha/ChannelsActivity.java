package com.minenia.premiummalpha;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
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
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.tvbus.engine.TVCore;
import com.tvbus.engine.TVListener;
import com.tvbus.engine.TVService;

import java.util.ArrayList;
import java.util.Comparator;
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

public class ChannelsActivity extends AppCompatActivity {

    /**
     * Time of the last BACK press that showed the exit toast, in milliseconds; 0 means none yet,
     * so the first press after the lists are hidden only shows the toast.
     */
    private long lastBackPressedTime = 0;
    private RecyclerView recycler_view;
    private RecyclerView recycler_view_channels;
    private RecyclerView recycler_view_epg;
    /**
     * Local HTTP URL reported by TVCore in onPrepared; startPlayback reads it when the player is
     * prepared for a tvbus channel.
     */
    private static String playbackUrl;
    private static TVCore mTVCore;
    private int mTmPlayerConn;
    /**
     * System.nanoTime() of the first rendered frame; startChannel sets it to Long.MAX_VALUE so the
     * watchdog in checkPlayer stays idle until a frame appears.
     */
    private long mMPCheckTime = 0;
    /**
     * Last "buffer" value reported by TVCore onInfo; checkPlayer compares it with 50.
     */
    private int mBuffer;
    private static final long MP_START_CHECK_INTERVAL = 10000L * 1000 * 1000;
    private TextView mStatusView;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private String mSavedUsername;
    private long lastMoveTime = 0;
    /**
     * Index of the last selected channel within the channel list shown at that time, or -1 when
     * none; toggleVisibility uses it to put focus back on that row.
     */
    private int lastClickedChannelPosition = -1;

    /**
     * Channels flagged as favorite, in the order they were added or loaded;
     * updateFavoritesCategory installs this same list object as the PREFERIDOS category's channel
     * list.
     */
    private List<OutputJSON.ChannelData> favoriteChannels = new ArrayList<>();
    /**
     * Every channel from the response, filled by processToCategories; loadFavoritesFromPreferences
     * searches it to match saved IDs.
     */
    private List<OutputJSON.ChannelData> allChannels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);



        recycler_view = findViewById(R.id.recycler_view);
        recycler_view_channels = findViewById(R.id.recycler_view_channels);
        recycler_view_epg = findViewById(R.id.recycler_view_epg);
        // Keeps the display on for the whole activity, not only while the player view is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Shared by all three lists: it keeps D-pad focus from leaving a list past its first or
        // last row and throttles input after such an edge press.
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (!(v instanceof RecyclerView)) {
                    return false;
                }

                long currentTime = System.currentTimeMillis();
                // lastMoveTime is set only by an edge press below, so after pressing DOWN on the
                // last row at t=5000 ms every key event on any list is swallowed until t=6000 ms.
                if (currentTime - lastMoveTime < 1000) { // Limita para um segundo (1000ms)
                    return true; // Ignora o evento sem mover o foco
                }

                RecyclerView recyclerView = (RecyclerView) v;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (layoutManager == null) return false;

                // Auto-repeat events from a held key are consumed, so holding a D-pad key moves
                // focus one row at a time, not continuously.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() > 0) {
                    // Ignora a repetição do evento quando a tecla é pressionada
                    return true;
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    View focusedView = recyclerView.getFocusedChild();
                    if (focusedView == null) return false;

                    // May be RecyclerView.NO_POSITION (-1) for a detached child; that matches
                    // neither edge check, so the key is passed on.
                    int position = recyclerView.getChildAdapterPosition(focusedView);
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (position == recyclerView.getAdapter().getItemCount() - 1) {
                            // Já está no último item: consome a tecla e registra o tempo
                            lastMoveTime = currentTime;
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (position == 0) {
                            // Já está no primeiro item: consome a tecla e registra o tempo
                            lastMoveTime = currentTime;
                            return true;
                        }
                    }
                }

                // Returning false lets the RecyclerView's normal focus search move to the next
                // row.
                return false;
            }
        };

        recycler_view.setOnKeyListener(keyListener);
        recycler_view_channels.setOnKeyListener(keyListener);
        recycler_view_epg.setOnKeyListener(keyListener);

        // Configuração do Retrofit para chamadas API
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.tv-backend.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Only fetchChannels is used here; the request is queued asynchronously and the lists stay
        // empty until it succeeds.
        ChannelsApiService service = retrofit.create(ChannelsApiService.class);
        Call<OutputJSON> call = service.fetchChannels();

        // Same view as recycler_view; the local name is captured by the callbacks below.
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView channelsRecyclerView = findViewById(R.id.recycler_view_channels);
        channelsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView epgRecyclerView = findViewById(R.id.recycler_view_epg);
        epgRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // On Android, Retrofit delivers onResponse and onFailure on the main thread, so the
        // adapters can be set directly here.
        call.enqueue(new Callback<OutputJSON>() {
            @Override
            public void onResponse(Call<OutputJSON> call, Response<OutputJSON> response) {
                // Non-2xx responses and failures leave all three lists empty; nothing is retried.
                if (response.isSuccessful()) {
                    OutputJSON outputJSON = response.body();
                    // The result always starts with the "De A à Z" and PREFERIDOS virtual
                    // categories, so categories.get(0) below cannot go out of range.
                    List<ChannelCategory> categories = processToCategories(outputJSON);

                    // Called when a category is chosen: it replaces the channel adapter with one
                    // bound to that category's own list, so edits to that list show up on the next
                    // rebind.
                    ChannelCategoryAdapter adapter = new ChannelCategoryAdapter(categories, ChannelsActivity.this, selectedCategory -> {
                        List<OutputJSON.ChannelData> channels = selectedCategory.getChannels();
                        channelsRecyclerView.setAdapter(new ChannelAdapter(channels, ChannelsActivity.this, new ChannelAdapter.ChannelClickListener() {
                            @Override
                            public void onChannelSelected(OutputJSON.ChannelData channelData) {
                                String channelAddress = channelData.getAddress();
                                // A channel with no address shows a toast but still records its
                                // position and shows the info banner.
                                if (channelAddress != null && !channelAddress.isEmpty()) {
                                    startChannel(channelAddress);
                                } else {
                                    Toast.makeText(ChannelsActivity.this, "Canal Indisponivel", Toast.LENGTH_SHORT).show();
                                }
                                // Stored as an index into the current category's list; if another
                                // category is opened later, the index refers to that list instead.
                                lastClickedChannelPosition = channels.indexOf(channelData);

                                LinearLayout infoBanner = findViewById(R.id.infoBanner);
                                TextView channelName = findViewById(R.id.channelName);
                                ImageView channelLogo = findViewById(R.id.channelLogo);

                                channelName.setText(channelData.getName());
                                Glide.with(ChannelsActivity.this).load(channelData.getLogo()).into(channelLogo);

                                infoBanner.setVisibility(View.VISIBLE);
                                // The banner is hidden 5000 ms after it is shown; a second
                                // selection within that time posts another hide without cancelling
                                // the first, so the banner can disappear early.
                                new Handler().postDelayed(() -> infoBanner.setVisibility(View.GONE), 5000);
                            }

                            @Override
                            public void onChannelClicked(OutputJSON.ChannelData channelData) {
                                // Rebuilds the EPG list from scratch for the clicked channel; a
                                // channel with a null EPG gets an empty list.
                                List<EpgDay> epgDays = buildEpgDays(channelData.getEpg());
                                epgRecyclerView.setAdapter(new EpgDayAdapter(epgDays, ChannelsActivity.this));
                            }

                            // Groups events by the date part of their time string and returns one
                            // EpgDay per date, sorted by date.
                            private List<EpgDay> buildEpgDays(List<OutputJSON.ChannelData.EpgEvent> epgEvents) {
                                if (epgEvents == null) {
                                    return new ArrayList<>(); // Return an empty list to prevent NullPointerException
                                }

                                Map<String, List<OutputJSON.ChannelData.EpgEvent>> eventsByDay = new HashMap<>();

                                for (OutputJSON.ChannelData.EpgEvent event : epgEvents) {
                                    // Keeps the text before the first "T"; a time like
                                    // "YYYY-MM-DDThh:mm" becomes "YYYY-MM-DD", and a time without
                                    // "T" is used whole as its own key.
                                    String date = event.getTime().split("T")[0];  // Obtendo a data no formato YYYY-MM-DD
                                    if (!eventsByDay.containsKey(date)) {
                                        eventsByDay.put(date, new ArrayList<>());
                                    }
                                    eventsByDay.get(date).add(event);  // Agrupar eventos por data
                                }

                                List<EpgDay> epgDays = new ArrayList<>();
                                for (Map.Entry<String, List<OutputJSON.ChannelData.EpgEvent>> entry : eventsByDay.entrySet()) {
                                    epgDays.add(new EpgDay(entry.getKey(), entry.getValue()));
                                }

                                // HashMap iteration order is unspecified, so the days are sorted
                                // here; plain string comparison gives date order because
                                // YYYY-MM-DD is zero-padded and fixed-width.
                                epgDays.sort((d1, d2) -> d1.getDate().compareTo(d2.getDate()));  // Ordenar por data

                                return epgDays;
                            }

                            @Override
                            public void onChannelLongClicked(OutputJSON.ChannelData channel) {
                                // Captured before the toggle: when PREFERIDOS is the shown
                                // category, channels is favoriteChannels itself, and after removal
                                // indexOf would return -1.
                                int position = channels.indexOf(channel);

                                if (channel.isFavorite()) {
                                    channel.setFavorite(false);
                                    favoriteChannels.remove(channel);
                                } else {
                                    channel.setFavorite(true);
                                    favoriteChannels.add(channel);
                                }

                                // The whole favorites list is rewritten to preferences on every
                                // toggle.
                                saveFavoritesToPreferences();
                                updateFavoritesCategory();

                                // Only this row is rebound. The favorites category picks up the
                                // change through the shared list set in updateFavoritesCategory;
                                // while it is shown, that list is this one and the row leaves it.
                                if (channels.contains(channel)) {
                                    channelsRecyclerView.getAdapter().notifyItemChanged(position);
                                } else {
                                    channelsRecyclerView.getAdapter().notifyItemRemoved(position);
                                }
                            }
                        }, recyclerView, channelsRecyclerView, epgRecyclerView));


                    });

                    // The adapter must be set before loadFavoritesFromPreferences, because
                    // findFavoritesCategory reads the category list back from this RecyclerView's
                    // adapter.
                    recyclerView.setAdapter(adapter);
                    // Runs after processToCategories has filled allChannels, which it needs to
                    // match saved IDs to channels.
                    loadFavoritesFromPreferences();

                    // Inicializar com a primeira categoria (De A a Z)
                    ChannelCategory firstCategory = categories.get(0);

                    recyclerView.requestFocus(); // Foca na RecyclerView de categorias
                    // Posted so it runs after the next layout pass, when the first category's view
                    // holder exists; if it still does not exist, focus stays on the RecyclerView
                    // itself.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            RecyclerView.ViewHolder firstCategoryHolder = recyclerView.findViewHolderForAdapterPosition(0);
                            if (firstCategoryHolder != null) {
                                View firstCategoryView = firstCategoryHolder.itemView;
                                firstCategoryView.requestFocus(); // Foca no item de categoria
                            }
                        }
                    });
                }
            }


            @Override
            public void onFailure(Call<OutputJSON> call, Throwable t) {
            }
        });
        // Runs after the first layout of onCreate; if the response has not arrived by then, the
        // list has no children and nothing is focused.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Verifica se há itens na RecyclerView
                if (recyclerView.getChildCount() > 0) {
                    // Pega o primeiro item da RecyclerView
                    View firstCategory = recyclerView.getChildAt(0);
                    // Solicita o foco para o primeiro item
                    firstCategory.requestFocus();
                }
            }


        });


        mStatusView = findViewById(R.id.text_status);
        // The player is built before TVCore is started, so a quick onPrepared callback finds a
        // non-null player.
        initExoPlayer();
        startTVBusService();
    }

    /**
     * Parses a TVCore callback JSON string and updates the playback fields and status line.
     * Returns false only for unparsable JSON or an onPrepared without "http"; onQuit and any other
     * name match no case and return true without changes.
     */
    private boolean parseCallbackInfo(String methodName, String json) {
        JSONObject info = null;
        try {
            info = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return false;
        }
        // null means "leave the status line as it is"; onInited sets "" to clear it.
        String status = null;
        switch (methodName) {
            case "onInited": {
                status = "";
                break;
            }
            case "onStart":
                break;
            case "onPrepared": {
                // optString with a null fallback returns null when the key is absent, which tells
                // onPrepared not to start playback.
                String http = info.optString("http", null);
                if (http == null) {
                    return false;
                }
                playbackUrl = http;
                break;
            }
            case "onInfo": {
                mTmPlayerConn = info.optInt("hls_last_conn", 0);
                mBuffer = info.optInt("buffer", 0);
                // Example: download_rate 2500000 becomes 20000000 here, then 20000000 / 8E06 =
                // 2.5, shown as "  2.50 Mbps".
                int download_rate = info.optInt("download_rate", 0) * 8;
                status = "  " + String.format("%.2f Mbps", download_rate / 8E06);
                break;
            }
            case "onStop": {
                // A missing errno defaults to 1; only negative codes are shown, so a normal stop
                // leaves the status line unchanged.
                int err = info.optInt("errno", 1);
                if (err < 0) {
                    status = "stop: " + err;
                }
                break;
            }
        }
        if (status != null) {
            updateStatusView(status);
        }
        return true;
    }

    private void startChannel(String channelAddress) {
        // Called on the UI thread, so runOnUiThread runs the stop at once, before the new stream
        // is started below.
        stopPlayback(); // Stop the current player before starting a new one

        // Disables the watchdog in checkPlayer until onRenderedFirstFrame records a real time for
        // the new channel.
        mMPCheckTime = Long.MAX_VALUE;
        mBuffer = 0;
        mTmPlayerConn = 0;

        if (channelAddress.startsWith("tvbus://")) {
            // Handle TVBUS channels
            mTVCore.start(channelAddress);
        } else if (channelAddress.startsWith("http://") || channelAddress.startsWith("https://")) {
            // Stop the ExoPlayer if it is running and handle .m3u streams
            stopPlayback();
            startM3UPlayback(channelAddress);
        }

        // Hide the category views after a channel is selected
        if (recycler_view != null) recycler_view.setVisibility(View.GONE);
        if (recycler_view_channels != null) recycler_view_channels.setVisibility(View.GONE);
        if (recycler_view_epg != null) recycler_view_epg.setVisibility(View.GONE);
    }

    /**
     * Plays an http(s) address directly in ExoPlayer, without TVCore, after stopping both the
     * player and TVCore.
     */
    private void startM3UPlayback(String channelAddress) {
        stopPlayback(); // Stop the player and the TVCore
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The second argument is the HTTP user agent sent with the stream requests.
                DefaultDataSourceFactory dataSourceFactory =
                        new DefaultDataSourceFactory(ChannelsActivity.this, "M3U");
                // No extractor factory is given, so ExoPlayer picks one from its defaults by
                // sniffing the stream.
                ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(Uri.parse(channelAddress)));
                player.prepare(videoSource);
                player.setPlayWhenReady(true);
            }
        });
    }

    private void startTVBusService() {
        // TVCore is a static singleton; the listener set below replaces any earlier one.
        mTVCore = TVCore.getInstance();
        // Each callback passes its JSON through parseCallbackInfo; only onPrepared and onInfo go
        // on to act on the player.
        mTVCore.setTVListener(new TVListener() {
            @Override
            public void onInited(String s) {
                parseCallbackInfo("onInited", s);
            }

            @Override
            public void onStart(String s) {
                parseCallbackInfo("onStart", s);
            }

            @Override
            public void onPrepared(String s) {
                // Playback starts only when the JSON parsed and contained an "http" URL, which
                // parseCallbackInfo has just stored in playbackUrl.
                if (parseCallbackInfo("onPrepared", s)) {
                    startPlayback();
                }
            }

            @Override
            public void onInfo(String s) {
                parseCallbackInfo("onInfo", s);
                // onInfo is the only trigger for the watchdog, so without TVCore info events a
                // stalled player is not restarted.
                checkPlayer();
            }

            @Override
            public void onStop(String s) {
                parseCallbackInfo("onStop", s);
            }

            @Override
            public void onQuit(String s) {
                parseCallbackInfo("onQuit", s);
            }
        });

        // The listener is set before the service is started so early callbacks are not lost.
        Intent intent = new Intent(this, TVService.class);
        startService(intent);
    }

    /**
     * Stops both ExoPlayer and TVCore on the UI thread; the player is stopped, not released, so it
     * can be prepared again.
     */
    private void stopPlayback() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.stop();
                }
                if (mTVCore != null) {
                    mTVCore.stop();
                }
            }
        });
    }

    /**
     * Prepares ExoPlayer on TVCore's local stream at playbackUrl; runOnUiThread lets TVCore
     * callbacks call it from any thread.
     */
    private void startPlayback() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DefaultDataSourceFactory dataSourceFactory =
                        new DefaultDataSourceFactory(ChannelsActivity.this, "TVBUS");
                // TsExtractor.FACTORY makes ExoPlayer parse the local stream as MPEG-TS instead of
                // sniffing its format.
                ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, TsExtractor.FACTORY)
                        .createMediaSource(MediaItem.fromUri(Uri.parse(playbackUrl)));
                player.prepare(videoSource);
                player.setPlayWhenReady(true);
            }
        });
    }

    private void checkPlayer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ExoPlayer stops when TVCore reports hls_last_conn above 15 and buffer above
                // 50, compared as raw reported values. TVCore keeps running, so the player can be
                // prepared again on its local stream below.
                if (mTmPlayerConn > 15 && mBuffer > 50) {
                    player.stop();
                }
                // After a frame has rendered on the current channel, an IDLE or ENDED player is
                // prepared again on playbackUrl at the next onInfo; before that, mMPCheckTime is
                // Long.MAX_VALUE and this test fails.
                if (System.nanoTime() > mMPCheckTime) {
                    int state = player.getPlaybackState();
                    if (state == Player.STATE_IDLE || state == Player.STATE_ENDED) {
                        startPlayback();
                    }
                }
            }
        });
    }

    private void initExoPlayer() {
        playerView = findViewById(R.id.exoplayer_view);
        playerView.requestFocus();
        playerView.setControllerAutoShow(false);
        playerView.setUseController(false);
        playerView.setKeepScreenOn(true);
        playerView.setFocusable(true);

        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
        // In order: at least 2000 ms and at most 15000 ms of media buffered, 1500 ms needed to
        // start playback, and 0 ms needed to resume after a rebuffer.
        loadControlBuilder.setBufferDurationsMs(2000, 15000, 1500, 0);
        DefaultLoadControl loadControl = loadControlBuilder.build();

        player = new SimpleExoPlayer.Builder(this)
                .setLoadControl(loadControl)
                .build();

        player.addListener(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                // Marks the channel as having played; this is what enables the restart check in
                // checkPlayer.
                mMPCheckTime = System.nanoTime();
            }
        });

        playerView.setPlayer(player);
        // The built-in controller is disabled, so a click or Enter/centre on the player only shows
        // or hides the three lists.
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVisibility();
            }
        });

        playerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        toggleVisibility();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Uses only recycler_view's visibility as the state; INVISIBLE, set by onBackPressed, counts
     * as hidden just like GONE, so the next toggle shows all three lists.
     */
    private void toggleVisibility() {
        if (recycler_view.getVisibility() == View.VISIBLE) {
            recycler_view.setVisibility(View.GONE);
            recycler_view_channels.setVisibility(View.GONE);
            recycler_view_epg.setVisibility(View.GONE);
        } else {
            recycler_view.setVisibility(View.VISIBLE);
            recycler_view_channels.setVisibility(View.VISIBLE);
            recycler_view_epg.setVisibility(View.VISIBLE);

            if (lastClickedChannelPosition != -1) {
                // Ensure the RecyclerView is ready with the latest data
                recycler_view_channels.scrollToPosition(lastClickedChannelPosition);
                // Looked up right after the scroll request; if the row has not been laid out yet
                // this returns null and focus is left where it is.
                RecyclerView.ViewHolder viewHolder = recycler_view_channels.findViewHolderForAdapterPosition(lastClickedChannelPosition);

                if (viewHolder != null) {
                    viewHolder.itemView.requestFocus();
                }
            }
        }
    }


    /**
     * Posts the text to the UI thread because TVCore listener callbacks call this from whatever
     * thread they run on.
     */
    private void updateStatusView(final String statusString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusView.setText(statusString);
            }
        });
    }

    /**
     * Builds the category list: "De A à Z" (id -1) with every channel sorted by name, an empty
     * PREFERIDOS (id -2), then one category per id_categoria in ascending id order. Each call
     * appends every channel to allChannels again.
     */
    private List<ChannelCategory> processToCategories(OutputJSON outputJSON) {
        Map<Integer, ChannelCategory> categoryMap = new HashMap<>();

// Criar uma categoria virtual "AZ" para todos os canais
        ChannelCategory azCategory = new ChannelCategory();
        azCategory.setId(-1);
        azCategory.setName("De A à Z");
        azCategory.setChannels(new ArrayList<>());

// Criar uma categoria virtual "FAVORITOS"
        ChannelCategory favoritesCategory = new ChannelCategory();
        favoritesCategory.setId(-2);
        favoritesCategory.setName("PREFERIDOS");
        favoritesCategory.setChannels(new ArrayList<>());

        for (OutputJSON.ChannelData channel : outputJSON.getData()) {
            azCategory.getChannels().add(channel);
            allChannels.add(channel); // Adicionar cada canal à lista de todos os canais

            // Every channel with the same id_categoria goes into one category, named after the
            // first such channel's categoria; later channels' names are ignored.
            if (!categoryMap.containsKey(channel.getId_categoria())) {
                ChannelCategory category = new ChannelCategory();
                category.setId(channel.getId_categoria());
                category.setName(channel.getCategoria());
                category.setChannels(new ArrayList<>());
                categoryMap.put(channel.getId_categoria(), category);
            }
            // The same ChannelData objects are shared by "De A à Z", their own category and later
            // favoriteChannels, so a favorite flag set on one shows in all of them.
            categoryMap.get(channel.getId_categoria()).getChannels().add(channel);
        }

        // List.sort and Comparator.comparing need API 24 (N); below that "De A à Z" keeps response
        // order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            azCategory.getChannels().sort(Comparator.comparing(OutputJSON.ChannelData::getName));
        }

// Criar a lista final com a categoria "AZ" e as outras categorias
        List<ChannelCategory> categories = new ArrayList<>(categoryMap.values());

        // Example: channels in categories 7, 3, 7 give categories 3 then 7; below API 24 the order
        // is that of HashMap iteration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            categories.sort(Comparator.comparingInt(ChannelCategory::getId));
        }

// Adicionar a categoria "AZ" no início
        categories.add(0, favoritesCategory); // Adicionar FAVORITOS em segundo lugar
        // Inserting at index 0 twice leaves "De A à Z" first and PREFERIDOS second.
        categories.add(0, azCategory); // Adicionar AZ em primeiro lugar

        return categories;
    }

    /**
     * Points the PREFERIDOS category at the shared favoriteChannels list itself, so later adds and
     * removes appear when that category is next opened.
     */
    private void updateFavoritesCategory() {
        ChannelCategory favoritesCategory = findFavoritesCategory();
        if (favoritesCategory != null) {
            favoritesCategory.setChannels(favoriteChannels);
        }
    }

    /**
     * Expects the category adapter to be set on recycler_view, since it casts and reads its list
     * directly; returns the first category with id -2, or null when none.
     */
    private ChannelCategory findFavoritesCategory() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        ChannelCategoryAdapter adapter = (ChannelCategoryAdapter) recyclerView.getAdapter();
        List<ChannelCategory> categories = adapter.getCategories();

        for (ChannelCategory category : categories) {
            if (category.getId() == -2) { // -2 é o ID da categoria FAVORITOS
                return category;
            }
        }
        return null;
    }

    /**
     * Writes the favorite IDs in list order, each followed by a comma: favorites with IDs 4 and 9
     * are stored as "4,9,". apply() writes asynchronously.
     */
    private void saveFavoritesToPreferences() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("favorites", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Salva os IDs dos canais favoritos
        StringBuilder builder = new StringBuilder();
        for (OutputJSON.ChannelData channel : favoriteChannels) {
            builder.append(channel.getID()).append(",");
        }

        editor.putString("favorites_ids", builder.toString());
        editor.apply();
    }


    /**
     * Restores favorites by matching saved IDs against allChannels, so it must run after
     * processToCategories has filled that list.
     */
    private void loadFavoritesFromPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences("favorites", Context.MODE_PRIVATE);

        String favoritesString = sharedPreferences.getString("favorites_ids", null);
        if (favoritesString == null) return;

        // split drops trailing empty strings, so "4,9," gives ["4", "9"] and the trailing comma
        // adds no extra ID.
        String[] favoriteIds = favoritesString.split(",");
        for (String id : favoriteIds) {
            for (OutputJSON.ChannelData channel : allChannels) {
                // Compares as text, so every channel whose ID prints as the saved value is
                // restored, including duplicates in the feed.
                if (String.valueOf(channel.getID()).equals(id)) {
                    favoriteChannels.add(channel);
                    channel.setFavorite(true); // Set the favorite flag to true
                    // Runs once per match; it reinstalls the same list each time, so repeats
                    // change nothing.
                    updateFavoritesCategory(); // Update the category UI
                }
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy runs on the UI thread, so the posted stop runs immediately and happens before
        // release below.
        stopPlayback(); // Para o vídeo e o TVCore quando a atividade é destruída
        player.release(); // e libera o player
    }

    /**
     * BACK never calls super: the first press hides the lists, and with the lists hidden two
     * presses within 2000 ms open the exit dialog instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        // Estado inicial do foco, com recyclers visíveis
        if (recycler_view.getVisibility() == View.VISIBLE ||
                recycler_view_channels.getVisibility() == View.VISIBLE ||
                recycler_view_epg.getVisibility() == View.VISIBLE) {

            // Esconde os recyclers quando o BACK é pressionado
            recycler_view.setVisibility(View.INVISIBLE);
            recycler_view_channels.setVisibility(View.INVISIBLE);
            recycler_view_epg.setVisibility(View.INVISIBLE);

        } else {
            // Obter o tempo atual
            long currentTime = System.currentTimeMillis();

            // Se pressionou o botão back duas vezes em menos de 2 segundos
            if (currentTime - lastBackPressedTime <= 2000) {
                // Example: a toast at t=10000 ms and a press at 11500 ms opens the dialog; a press
                // at 12500 ms instead shows the toast again and restarts the window.
                showDialogExit(); // Chama o método para mostrar o diálogo
            } else {
                lastBackPressedTime = currentTime; // Atualiza o tempo do último pressionamento
                Toast.makeText(this, "Pressione novamente para sair", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * "Yes" stops playback, stops TVService and opens ActivityDash; "No" only dismisses the
     * dialog. Any exception while building or showing it is printed and the dialog is skipped.
     */
    private void showDialogExit() {
        try {
            final AlertDialog.Builder dialogExitTv = new AlertDialog.Builder(ChannelsActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit_tv, null);
            dialogExitTv.setView(dialogView);

            final AlertDialog dialogExit = dialogExitTv.create();

            Button choiceYes = dialogView.findViewById(R.id.btnSim);
            Button choiceNo = dialogView.findViewById(R.id.btnNao);
            choiceYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopPlayback();
                    Intent stopIntent = new Intent(ChannelsActivity.this, TVService.class);
                    stopService(stopIntent);
                    Intent i = new Intent(ChannelsActivity.this, ActivityDash.class);
                    startActivity(i);
                    dialogExit.dismiss();
                }
            });
            choiceNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogExit.dismiss();
                }
            });

            dialogExit.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered in onResume and unregistered in onPause, so the receiver is active only while
        // the activity is in the foreground and each register has a matching unregister.
        registerReceiver(stopReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(stopReceiver);
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs are dismissed, for example when
     * Home is pressed; playback then stops, but the activity stays as it is.
     */
    BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                stopPlayback();
            }
        }
    };
}
