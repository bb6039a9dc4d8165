/*
 * Plays one TVBus channel full screen: the address from the launching intent goes to the TVCore
 * engine, and the local http URL the engine reports is played by an ExoPlayer as an MPEG-TS
 * stream. Engine callbacks all pass through parseCallbackInfo, which updates the status text and
 * the fields this class shares across threads. onPrepared starts playback, and each onInfo runs a
 * watchdog in checkPlayer that restarts an idle or ended player. Back stops playback and
 * TVService, and onDestroy releases the player.
 */
package com.minenia.premiummalpha;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoSize;
import com.tvbus.engine.TVCore;
import com.tvbus.engine.TVListener;
import com.tvbus.engine.TVService;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFullScreenPlayer extends AppCompatActivity {
    public static final String TAG = "MainActivity";

    /**
     * Static, so the engine handle and playbackUrl are shared by every instance of this screen;
     * startTVBusService fills it from TVCore.getInstance before startChannel uses it.
     */
    private static TVCore mTVCore;
    private SopCert sopCert;
    private String address;
    private TextView mStatusView;

    private SimpleExoPlayer player;
    private PowerManager.WakeLock wakeLock;

    /**
     * Ten seconds in nanoseconds, because it is added to and compared with System.nanoTime():
     * 10_000_000_000 ns / 1_000_000_000 = 10 s.
     */
    private static final long MP_START_CHECK_INTERVAL = 10_000_000_000L;
    /**
     * Earliest nanoTime at which checkPlayer may restart an idle or ended player. startChannel
     * sets it to Long.MAX_VALUE so nothing restarts before the engine prepares, startPlayback
     * moves it 10 s ahead, and the first rendered frame sets it to now.
     */
    private long mMPCheckTime = 0;
    private static String playbackUrl;
    /**
     * Both come from the engine's onInfo JSON (hls_last_conn and buffer, 0 when absent) and are
     * read by checkPlayer.
     */
    private int mTmPlayerConn;
    private int mBuffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exo_view);

        mStatusView = findViewById(R.id.text_status);

        // A full wake lock is taken for the life of this screen and released in onDestroy.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK, "MyApp::MyWakelockTag");
        wakeLock.acquire();

        // Obter o endereço passado
        String address = getIntent().getStringExtra("address");

        // Iniciar o player ExoPlayer e o serviço TVBus
        initExoPlayer();
        // Order matters: initExoPlayer must come first because startChannel calls player.stop, and
        // startTVBusService must come before startChannel because it assigns the mTVCore that
        // start is called on.
        startTVBusService();

        // Certificar SOP
        new SopCert(this);

        // Iniciar a reprodução do canal
        startChannel(address);

        Log.d("Fuyll","address: "+ address);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back presses arrive on the UI thread, so stopPlayback's runnable runs at once; the
        // service stopped here is the one startTVBusService started, while releasing the player is
        // left to onDestroy.
        stopPlayback();
        // Encerrar o serviço TVBus
        Intent tvBusIntent = new Intent(this, TVService.class);
        stopService(tvBusIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A tela acabou, por voltar ou não: solta o wake lock e libera o player
        wakeLock.release();
        player.release();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private void startTVBusService() {
        // Credentials come from MyPrefs; any missing key becomes an empty string and is passed to
        // TVCore as is.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        String authUrl = sharedPreferences.getString("authUrlSdk", "");
        String username = sharedPreferences.getString("userName", "");
        String password = sharedPreferences.getString("savedPassword", "");
        String mkBroker = sharedPreferences.getString("mkBroker", "");

        mTVCore = TVCore.getInstance();
        mTVCore.setMKBroker(mkBroker);
        mTVCore.setAuthUrl(authUrl);
        mTVCore.setUsername(username);
        mTVCore.setPassword(password);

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
            public void onPrepared(String jarr) {
                // Playback starts only when the JSON parsed and held an http key, which
                // parseCallbackInfo has already stored in playbackUrl.
                if (parseCallbackInfo("onPrepared", jarr)) {
                    startPlayback();
                }
            }

            @Override
            public void onInfo(String status) {
                parseCallbackInfo("onInfo", status);
                // Every status update also drives the restart watchdog.
                checkPlayer();
            }

            @Override
            public void onStop(String errno) {
                parseCallbackInfo("onStop", errno);
            }

            @Override
            public void onQuit(String errno) {
                parseCallbackInfo("onQuit", errno);
            }
        });

        Intent tvBusIntent = new Intent(this, TVService.class);
        startService(tvBusIntent);

    }

    /**
     * runOnUiThread lets engine callbacks on any thread update the TextView; on the UI thread it
     * runs inline, otherwise it is posted.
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
     * Maps the callback name to a command code and then handles the JSON for it. Returns false
     * only when the text is not valid JSON or an onPrepared payload lacks the http key; every
     * other case returns true, even a name matching no case.
     */
    private boolean parseCallbackInfo(String name, String jdata) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(jdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (obj == null) {
            return false;
        }
        String status = null;
        int command = -1;

        switch (name) {
            case "onInited":
                command = 0;
                break;
            case "onStart":
                command = 1;
                break;
            case "onPrepared":
                command = 2;
                break;
            case "onInfo":
                command = 3;
                break;
            case "onStop":
                command = 4;
                break;
            case "onQut":
                command = 5;
                break;
        }

        if (command == 0) {
            // A missing tvcore key defaults to 1 and so reports an init error; only 0 counts as
            // ready.
            if (obj.optInt("tvcore", 1) == 0) {
                status = "Ready to go!";
            } else {
                status = "Init error!";
            }
        } else if (command == 2) {
            // With a null fallback, optString yields null only when the key is absent, which the
            // check below relies on.
            String httpUrl = obj.optString("http", null);
            if (httpUrl == null) {
                return false;
            }
            playbackUrl = httpUrl;

        } else if (command == 3) {
            mTmPlayerConn = obj.optInt("hls_last_conn", 0);
            mBuffer = obj.optInt("buffer", 0);
            // Shows buffer and download rate, the rate multiplied by 8 then divided by 1000 in
            // integer math; e.g. buffer 80 and download_rate 250000 give "80  2000K".
            status = "" + mBuffer + "  " + obj.optInt("download_rate", 0) * 8 / 1000 + "K";
        } else if (command == 4) {
            // Only a negative errno is shown; a missing errno defaults to 1 and leaves the status
            // text unchanged.
            int errno = obj.optInt("errno", 1);
            if (errno < 0) {
                status = "stop: " + errno;
            }
        }

        if (status != null) {
            updateStatusView(status);
        }

        return true;
    }


    /**
     * Resets the watchdog before asking TVCore to start the address: MAX_VALUE blocks restarts
     * until startPlayback sets a real deadline, and zeroing the counters keeps old onInfo values
     * from stopping the new stream.
     */
    private void startChannel(String address) {
        stopPlayback();
        mMPCheckTime = Long.MAX_VALUE;
        mBuffer = 0;
        mTmPlayerConn = 0;
        mTVCore.start(address);
    }

    private void checkPlayer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs on the UI thread, so stopPlayback's runnable executes inline and the
                // player is already idle when its state is read below. E.g. hls_last_conn 25 with
                // buffer 60 stops playback, and if the deadline in mMPCheckTime has passed, the
                // same pass prepares it again.
                if (mTmPlayerConn > 20 && mBuffer > 50) {
                    stopPlayback();
                }
                if (System.nanoTime() > mMPCheckTime) {
                    int playbackState = player.getPlaybackState();
                    if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                        startPlayback();
                    }
                }
            }
        });
    }

    private void stopPlayback() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Certifique-se de que 'player' é a instância do seu player ExoPlayer.
                player.stop();
            }
        });
    }


    private void startPlayback() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Atualizar o tempo para 10 segundos no futuro a partir de agora
                mMPCheckTime = System.nanoTime() + MP_START_CHECK_INTERVAL;


                // Iniciar a reprodução da mídia
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ActivityFullScreenPlayer.this, "TVBUS");
                // TsExtractor.FACTORY makes the source parse the stream as MPEG-TS only; the data
                // source sends TVBUS as user agent.
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, TsExtractor.FACTORY)
                        .createMediaSource(MediaItem.fromUri(Uri.parse(playbackUrl)));

                // prepare replaces any earlier source, so a restart from checkPlayer reuses the
                // same player instance.
                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
            }
        });
    }

    private void initExoPlayer() {
        PlayerView playerView = findViewById(R.id.exoplayer_view);
        playerView.requestFocus();
        playerView.setControllerAutoShow(false);
        playerView.setUseController(false);
        // Keeping the screen on is left to the wake lock from onCreate rather than the view.
        playerView.setKeepScreenOn(false);
        // Configurações personalizadas de buffer
        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
        loadControlBuilder.setBufferDurationsMs(
                2000,   // Duração mínima do buffer: 2 segundos
                15000,  // Duração máxima do buffer: 15 segundos
                500,    // Início ao atingir: 0.5 segundos de buffer
                0       // Buffer após rebuffer: 0 segundos
        );
        DefaultLoadControl loadControl = loadControlBuilder.build();

        // Inicialize o ExoPlayer
        player = new SimpleExoPlayer.Builder(this)
                .setLoadControl(loadControl)
                .build();

        player.addListener(new Player.Listener() {
            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                // Nouvelle taille video
            }

            @Override
            public void onRenderedFirstFrame() {
                // From the first frame on, the deadline is now, so any idle or ended state seen by
                // checkPlayer restarts at once instead of after the 10 s grace.
                mMPCheckTime = System.nanoTime();
            }

        });

        // Associar o ExoPlayer ao PlayerView
        playerView.setPlayer(player);
    }
}
