/*
 * Robolectric tests drive VideoPlayerActivity against the Backend rule's mock server, which serves
 * a transport stream at /stream/movie/5. Each test starts with a saved resume position of 100 000
 * ms for stream 5 and waits until the player is ready and playing. It then presses D-pad keys, or
 * moves the activity through pause and resume. It checks the player position, playWhenReady, the
 * time label, the latest toast and the position written back to "video_prefs".
 */
package com.minenia.premiummalpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Rule
    public Backend backend = new Backend();
    private SharedPreferences prefs;
    private ActivityController<VideoPlayerActivity> c;
    private Player p;
    /** O tempo mostrado no primeiro passo do progresso, antes de o player saber a duração. */
    private String tempoAntesDaDuracao;

    @Before
    public void setUp() throws Exception {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("video_prefs", Context.MODE_PRIVATE);
        // commit() writes before setup() creates the activity, which resumes from this value: 100
        // 000 ms is the 00:01:40 that the first label shows.
        prefs.edit().putLong("position_5", 100000).commit();
        // The stream_id 5 pairs with the "position_5" key that the pause assertions read back, and
        // the URL points at the mock server's /stream/ path.
        Intent intent = new Intent().putExtra("video_url", backend.server.url("/stream/movie/5").toString()).putExtra("stream_id", 5);
        c = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        // The player is taken from the PlayerView, so the tests act on the same instance the
        // activity drives.
        p = ((PlayerView) c.get().findViewById(R.id.player_view)).getPlayer();
        // Read right after setup, before the stream's duration is known, so the right side still
        // reads 00:00:00.
        tempoAntesDaDuracao = tempo().getText().toString();
        // O botão tem o foco (requestFocus no layout), mas a sombra do Robolectric não o vê
        shadowOf(c.get()).setCurrentFocus(c.get().findViewById(R.id.button_play_pause));
        // Playback is prepared on ExoPlayer's own thread; esperar advances the clock in 50 ms
        // steps, up to 200 × 50 ms = 10 s, until it reports READY and playing.
        Backend.esperar(() -> p.getPlaybackState() == Player.STATE_READY && p.isPlaying());
    }

    private TextView tempo() {
        return c.get().findViewById(R.id.text_duration);
    }

    /** Aperta e solta a tecla. */
    private void tecla(int codigo) {
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, codigo));
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, codigo));
        // Idling the main looper runs whatever the key handlers posted to the main thread before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void retomaAndaVoltaDezSegundosESalva() throws Exception {
        assertEquals("00:01:40  -  00:00:00", tempoAntesDaDuracao);
        long inicio = p.getCurrentPosition();
        // The position may already have moved a little past the resume point by this read, so a 1
        // s window above 100 000 is accepted.
        assertTrue(String.valueOf(inicio), inicio >= 100000 && inicio < 101000);
        // More than a second of progress shows that playback really advances from the resumed
        // point.
        Backend.esperar(() -> p.getCurrentPosition() > inicio + 1000);
        long antes = p.getCurrentPosition();
        assertTrue(antes > inicio + 1000);
        tecla(KeyEvent.KEYCODE_DPAD_LEFT);
        // With the controls visible, left seeks back 10 000 ms; the 200 ms tolerance covers
        // playback between reading antes and the seek.
        assertEquals(antes - 10000, p.getCurrentPosition(), 200);
        assertEquals("-10s", ShadowToast.getTextOfLatestToast());
        c.pause();
        // Pausing the activity writes the current position under "position_5".
        assertEquals(p.getCurrentPosition(), prefs.getLong("position_5", -1), 200);
        p.seekTo(3000);
        tecla(KeyEvent.KEYCODE_DPAD_LEFT);
        // From 3000 a 10 s step back would give −7000; the expected 0 shows the seek is held at
        // the start of the stream.
        assertEquals(0, p.getCurrentPosition());
    }

    /** Sair da tela para a reprodução na posição salva; ao voltar, ela e o progresso seguem. */
    @Test
    public void telaPausadaParaEVoltaATocar() throws Exception {
        c.pause();
        assertFalse(p.getPlayWhenReady());
        assertEquals(prefs.getLong("position_5", -1), p.getCurrentPosition(), 200);
        c.resume();
        assertTrue(p.getPlayWhenReady());
        String antes = tempo().getText().toString();
        // The label changes only if progress updates started again after resume.
        Backend.esperar(() -> !tempo().getText().toString().equals(antes));
        assertFalse(antes.equals(tempo().getText().toString()));
    }

    @Test
    public void centroPausaERetomaEControlesSomem() throws Exception {
        tecla(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(p.getPlayWhenReady());
        // isPlaying follows playWhenReady only after the change passes through the playback
        // thread, hence the wait.
        Backend.esperar(() -> !p.isPlaying());
        assertFalse(p.isPlaying());
        tecla(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(p.getPlayWhenReady());
        Backend.esperar(() -> p.isPlaying());
        assertTrue(p.isPlaying());

        // Five seconds of main-looper time with no keys lets the controls hide; the label then
        // shows a position of 00:01:4x against the stream's 2-minute duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String tempo = tempo().getText().toString();
        assertTrue(tempo, tempo.startsWith("00:01:4") && tempo.endsWith("  -  00:02:00"));
        assertEquals(View.GONE, c.get().findViewById(R.id.seek_bar).getVisibility());
        // Com os controles escondidos a seta não pula
        long antes = p.getCurrentPosition();
        tecla(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(antes, p.getCurrentPosition(), 200);
        // Com os controles escondidos o centro só os mostra; o aperto seguinte pausa
        tecla(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.seek_bar).getVisibility());
        assertTrue(p.getPlayWhenReady());
        tecla(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(p.getPlayWhenReady());
    }
}
