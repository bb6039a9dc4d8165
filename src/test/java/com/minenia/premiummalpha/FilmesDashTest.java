/*
 * Checks the movies dashboard against the stub JSON, which SeriesDashTest.apontar rewrites so that
 * image URLs point at the Backend rule's server. The poster test waits for four poster downloads.
 * It checks that the first three posters open MovieDetailActivity with their stream ids, that the
 * fourth opens VodsActivity, and that focus loads a backdrop. The menu test opens every other
 * screen and runs the shared reset check.
 */
package com.minenia.premiummalpha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilmesDashTest {
    @Rule
    public final Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        // The payload must be registered before any activity is built, because the dashboard
        // requests it during setup.
        SeriesDashTest.apontar(backend, "filmesdash");
    }

    @Test
    public void posteresAbremOsFilmesEFocoPoeOFundo() throws Exception {
        FilmesDash activity = Robolectric.buildActivity(FilmesDash.class).setup().get();
        SeriesDashTest.pedidos(backend, "/img/poster/101.png", "/img/poster/102.png", "/img/poster/105.png", "/img/poster/106.png");
        // Slot i maps to ids[i], so the first poster must carry stream id 101, the second 102 and
        // the third 105.
        int[] ids = {101, 102, 105};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(SeriesDashTest.POSTERES[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(MovieDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(ids[i], intent.getIntExtra("stream_id", 0));
        }
        ActivityDashTest.abreTelas(activity, new int[]{SeriesDashTest.POSTERES[3]}, VodsActivity.class);

        // Focusing the second poster, whose id is 102, must trigger a download of
        // /img/back/102.png, which the next call waits for.
        activity.findViewById(SeriesDashTest.POSTERES[1]).requestFocus();
        SeriesDashTest.pedidos(backend, "/img/back/102.png");
    }

    @Test
    public void menuAbreAsTelasEConfigReseta() {
        FilmesDash activity = Robolectric.buildActivity(FilmesDash.class).setup().get();
        ActivityDashTest.abreTelas(activity, new int[]{R.id.inicio, R.id.series, R.id.canais, R.id.canaisiptv, R.id.jogos},
                ActivityDash.class, SeriesDash.class, ChannelsActivity.class, ChannelsIPTVActivity.class, JogosActivity.class);
        SeriesDashTest.confereReset(activity);
    }
}
