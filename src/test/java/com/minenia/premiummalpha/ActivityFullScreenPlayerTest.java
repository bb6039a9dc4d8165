package com.minenia.premiummalpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.ui.PlayerView;
import com.tvbus.engine.TVListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ActivityFullScreenPlayerTest {
    @Rule
    public final Backend backend = new Backend();
    private ActivityController<ActivityFullScreenPlayer> controller;
    private ActivityFullScreenPlayer activity;
    private Player player;

    @Before
    public void setUp() throws Exception {
        // Nada de mídia: só um extrator MPEG-TS fixo o lê sem reconhecer o formato antes
        backend.extras.put("/stream/jogo1", "nada");
        // Only the scheme changes, so the first test can expect the player on the http form of the
        // very same URL.
        String endereco = backend.server.url("/stream/jogo1").toString().replace("http://", "tvbus://");
        controller = Robolectric.buildActivity(ActivityFullScreenPlayer.class,
                new Intent().putExtra("address", endereco)).setup();
        activity = controller.get();
        // Every assertion reads the player instance that the activity built during setup().
        player = ((PlayerView) activity.findViewById(R.id.exoplayer_view)).getPlayer();
    }

    private String uri() {
        return player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.text_status)).getText().toString();
    }

    @Test
    public void tocaOHttpDoTVCoreComoMpegTs() throws Exception {
        assertEquals(backend.server.url("/stream/jogo1").toString(), uri());
        // Waits up to ten seconds for the first request the server recorded, which must carry the
        // TVBUS user agent.
        RecordedRequest pedido = backend.server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/stream/jogo1", pedido.getPath());
        assertEquals("TVBUS", pedido.getHeader("User-Agent"));
        // The error arrives on ExoPlayer's own thread, so esperar polls while advancing the main
        // looper.
        Backend.esperar(() -> player.getPlayerError() != null);
        assertFalse(player.getPlayerError().getCause() instanceof UnrecognizedInputFormatException);
    }

    @Test
    public void sairSoltaOWakeLockELiberaOPlayer() throws Exception {
        PowerManager.WakeLock trava = ShadowPowerManager.getLatestWakeLock();
        // The wake lock is already held once setup() has run.
        assertTrue(trava.isHeld());
        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertFalse(trava.isHeld());
        // liberado joins the playback thread for up to five seconds and passes only if that thread
        // has ended.
        assertTrue(Backend.liberado(player));
    }

    @Test
    public void regrasDoListener() throws Exception {
        TVListener listener = ChannelsActivityTest.motor();

        // Stopping first leaves the player idle, so a rejected payload can be told apart from a
        // new load.
        player.stop();
        listener.onPrepared("{}");
        listener.onPrepared("nada");
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        // Only a payload with an http field loads that URL, which takes the player to buffering.
        listener.onPrepared("{\"http\":\"http://127.0.0.1:1/outro\"}");
        assertEquals("http://127.0.0.1:1/outro", uri());
        assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());

        listener.onInfo("{\"buffer\":37,\"download_rate\":250000}");
        // A download_rate of 250000 is shown as 2000K (250000 × 8 / 1000), after the buffer value
        // and two spaces.
        assertEquals("37  2000K", status());
        listener.onInited("{\"tvcore\":1}");
        assertEquals("Init error!", status());
        listener.onInited("{\"tvcore\":0}");
        assertEquals("Ready to go!", status());
        listener.onStop("{\"errno\":-3}");
        assertEquals("stop: -3", status());
        // A zero errno leaves the previous stop message in place.
        listener.onStop("{\"errno\":0}");
        assertEquals("stop: -3", status());
    }
}
