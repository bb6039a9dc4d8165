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

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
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
    private SharedPreferences prefs;
    private ActivityController<VideoPlayerActivity> c;
    private Player p;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("video_prefs", Context.MODE_PRIVATE);
        prefs.edit().putLong("position_5", 60000).commit();
        Intent intent = new Intent().putExtra("video_url", "http://127.0.0.1:9/v").putExtra("stream_id", 5);
        c = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        p = ((PlayerView) c.get().findViewById(R.id.player_view)).getPlayer();
        // O botão tem o foco (requestFocus no layout), mas a sombra do Robolectric não o vê
        shadowOf(c.get()).setCurrentFocus(c.get().findViewById(R.id.button_play_pause));
    }

    /** Aperta e solta a tecla. */
    private void tecla(int codigo) {
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, codigo));
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, codigo));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void retomaVoltaDezSegundosESalva() {
        assertEquals(60000, p.getCurrentPosition());
        tecla(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(50000, p.getCurrentPosition());
        assertEquals("-10s", ShadowToast.getTextOfLatestToast());
        c.pause();
        assertEquals(50000, prefs.getLong("position_5", -1));
        p.seekTo(3000);
        tecla(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, p.getCurrentPosition());
    }

    @Test
    public void centroPausaEControlesSomem() {
        assertTrue(p.getPlayWhenReady());
        tecla(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(p.getPlayWhenReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, c.get().findViewById(R.id.seek_bar).getVisibility());
        // Com os controles escondidos a seta não pula
        tecla(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(60000, p.getCurrentPosition());
    }
}
