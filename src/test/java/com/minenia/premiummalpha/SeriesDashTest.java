/*
 * Checks the series dashboard and holds the helpers that FilmesDashTest reuses. apontar serves a
 * stub JSON with its image host rewritten to the Backend server, and pedidos waits until given
 * paths have been requested. resetar clicks config while System.exit is blocked, and confereReset
 * checks that the click clears MyPrefs, finishes the screen and exits with 0. The tests check that
 * posters open details or the list, that focus loads a backdrop, and that the menu opens the other
 * screens.
 */
package com.minenia.premiummalpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SeriesDashTest {
    /**
     * Poster view ids in slot order; the first three open details and the fourth opens the full
     * list, in both dashboard tests.
     */
    static final int[] POSTERES = {R.id.serieImage, R.id.serieImage2, R.id.serieImage3, R.id.serieImage4};
    @Rule
    public final Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        apontar(backend, "seriesdash");
    }

    /** Serve os dados de stubs com as imagens apontando para o Backend. */
    static void apontar(Backend b, String nome) throws Exception {
        // For nome "seriesdash" this reads stubs/backend/data/seriesdash.json relative to the
        // working directory, swaps the fixed local host prefix for the mock server's base URL, and
        // serves it at "/seriesdash".
        b.extras.put("/" + nome, Backend.ler(new File("stubs/backend/data/" + nome + ".json"))
                .replace("http://127.0.0.1:8089/", b.server.url("/").toString()));
    }

    /** Espera até o Backend receber todos os caminhos. */
    static void pedidos(Backend b, String... caminhos) throws Exception {
        // The seen paths are kept outside the condition, so they add up over repeated checks;
        // requests taken here are used up, so a later call only sees new ones.
        Set<String> vistos = new HashSet<>();
        List<String> esperados = Arrays.asList(caminhos);
        Backend.esperar(() -> {
            RecordedRequest r;
            // The 1 ms timeout makes each drain return at once when nothing is queued, so the
            // condition can be checked again.
            while ((r = b.server.takeRequest(1, TimeUnit.MILLISECONDS)) != null) {
                vistos.add(r.getPath());
            }
            return vistos.containsAll(esperados);
        });
        // The message prints every path seen, so a failure shows which requests arrived.
        assertTrue(vistos + "", vistos.containsAll(esperados));
    }

    /** Clica em config com System.exit barrado; devolve o status da saída. */
    static int resetar(Activity a) {
        // -1 stays as the result when the click never calls System.exit.
        final int[] status = {-1};
        SecurityManager anterior = System.getSecurityManager();
        // The empty checkPermission lets every other permission check pass, while checkExit
        // records the status and throws, so System.exit unwinds into the catch instead of ending
        // the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit");
            }
        });
        try {
            a.findViewById(R.id.config).performClick();
        } catch (SecurityException e) {
            // a saída foi barrada
        } finally {
            // The previous manager is restored in finally, so later code is not left under the
            // exit block.
            System.setSecurityManager(anterior);
        }
        return status[0];
    }

    /** Reset: MyPrefs limpo, telas fechadas, processo encerrado com 0. */
    static void confereReset(Activity a) {
        // A value is written first so that its removal by the reset can be seen.
        a.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("userName", "ana").commit();
        assertEquals(0, resetar(a));
        assertFalse(a.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).contains("userName"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void posteresAbremAsSeriesEFocoPoeOFundo() throws Exception {
        SeriesDash activity = Robolectric.buildActivity(SeriesDash.class).setup().get();
        pedidos(backend, "/img/poster/201.png", "/img/poster/202.png", "/img/poster/205.png", "/img/poster/206.png");
        // Slot i maps to ids[i]: 201, 202, then 205.
        int[] ids = {201, 202, 205};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(POSTERES[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(SerieDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(ids[i], intent.getIntExtra("series_id", 0));
        }
        ActivityDashTest.abreTelas(activity, new int[]{POSTERES[3]}, SeriesActivity.class);

        // Focusing the third poster, id 205, must request /img/back/205.png.
        activity.findViewById(POSTERES[2]).requestFocus();
        pedidos(backend, "/img/back/205.png");
    }

    @Test
    public void menuAbreAsTelasEConfigReseta() {
        SeriesDash activity = Robolectric.buildActivity(SeriesDash.class).setup().get();
        ActivityDashTest.abreTelas(activity, new int[]{R.id.inicio, R.id.filmes, R.id.canais, R.id.canaisiptv, R.id.jogos},
                ActivityDash.class, FilmesDash.class, ChannelsActivity.class, ChannelsIPTVActivity.class, JogosActivity.class);
        confereReset(activity);
    }
}
