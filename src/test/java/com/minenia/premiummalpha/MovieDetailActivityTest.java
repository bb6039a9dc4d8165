/*
 * Checks the movie detail screen against the Backend rule's data. The tests cover the title, the
 * year and duration line, the rating and the watched-progress layer on the play button. They also
 * cover the intent the play button sends, the back button and two edge cases: no stream id at all,
 * and an empty duration. The last test destroys the screen before a slowed reply arrives and
 * checks the late reply changes nothing.
 */
package com.minenia.premiummalpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailActivityTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void mostraFilmeProgressoETocaOuVolta() throws Exception {
        // Metade de 01:35:00 já assistida
        RuntimeEnvironment.getApplication().getSharedPreferences("video_prefs", Context.MODE_PRIVATE)
                .edit().putLong("position_102", 2850000).commit();
        // Stream id 102 matches the saved key position_102, and 2850000 ms is 47.5 minutes, which
        // is half of 01:35:00 (5700000 ms).
        Intent intent = new Intent().putExtra("stream_id", 102);
        MovieDetailActivity a = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        TextView nome = a.findViewById(R.id.movieNameTextView);
        // The wait covers the network reply, and idling the main looper then runs the UI work it
        // posted, so layout and widths are ready for the checks.
        Backend.esperar(() -> nome.length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fuga no Porto", nome.getText().toString());
        assertTrue(nome.isShown());
        assertEquals("Ano 2016 | Duração: 01:35:00",
                ((TextView) a.findViewById(R.id.yearAndDurationTextView)).getText().toString());
        // The tolerance of 0.06 lets the bar's stepped rating count as 3.4.
        assertEquals(3.4f, ((RatingBar) a.findViewById(R.id.ratingBar)).getRating(), 0.06f);
        Button play = a.findViewById(R.id.botaoplay);
        int w = play.getWidth();
        assertTrue(w > 0);
        // With half watched, layer 1 is inset from the right by half the button width, so it
        // covers the left half; for a 400 px button the inset is 200.
        assertEquals(w / 2, ((LayerDrawable) play.getBackground()).getLayerInsetRight(1));
        play.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), i.getComponent().getClassName());
        // The video URL is built on the mock server's base, so it must equal that server's URL for
        // /stream/movie/102.
        assertEquals(backend.server.url("/stream/movie/102").toString(), i.getStringExtra("video_url"));
        assertEquals(102, i.getIntExtra("stream_id", -1));
        a.findViewById(R.id.botaovoltar).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void semIdAvisa() {
        // With no stream_id extra the screen shows the warning text, and the play button still
        // starts VideoPlayerActivity.
        MovieDetailActivity a = Robolectric.buildActivity(MovieDetailActivity.class).setup().get();
        assertEquals("Stream ID não encontrado.",
                ((TextView) a.findViewById(R.id.streamIdTextView)).getText().toString());
        a.findViewById(R.id.botaoplay).performClick();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void duracaoVaziaNaoDerrubaATela() throws Exception {
        // This override of /vod_info sends an empty duration, so the label must end right after
        // "Duração: " with nothing added and without a crash.
        backend.extras.put("/vod_info", "{\"info\":{\"name\":\"Curta\",\"duration\":\"\"},\"movie_data\":{\"year\":\"2024\"}}");
        MovieDetailActivity a = Robolectric.buildActivity(MovieDetailActivity.class, new Intent().putExtra("stream_id", 7)).setup().get();
        TextView nome = a.findViewById(R.id.movieNameTextView);
        Backend.esperar(() -> nome.length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ano 2024 | Duração: ", ((TextView) a.findViewById(R.id.yearAndDurationTextView)).getText().toString());
    }

    /** A resposta que chega depois de a tela fechar é descartada. */
    @Test
    public void fecharAntesDaRespostaNaoDerruba() throws Exception {
        // The reply is held back so that the screen is destroyed before it arrives, and the
        // two-second sleep gives it time to come in.
        backend.demora = 1000;
        ActivityController<MovieDetailActivity> c = Robolectric.buildActivity(MovieDetailActivity.class,
                new Intent().putExtra("stream_id", 102)).setup();
        c.pause().stop().destroy();
        Thread.sleep(2000);
        // Idling runs any callback the late reply posted; one request proves the call was made,
        // and an empty name proves its result was discarded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, backend.server.getRequestCount());
        assertEquals("", ((TextView) c.get().findViewById(R.id.movieNameTextView)).getText().toString());
    }
}
