/*
 * Tests CanaisActivity on a 1280×720 dp screen against the Backend rule's data, reusing the row
 * and player helpers of ChannelsActivityTest. setUp waits until the category list has an adapter,
 * then runs a few frames so the rows are laid out. Each test then clicks or long-clicks rows. It
 * checks the visibility of the lists, the favorite preference and the URL the player was given.
 */
package com.minenia.premiummalpha;

import static com.minenia.premiummalpha.ChannelsActivityTest.linha;
import static com.minenia.premiummalpha.ChannelsActivityTest.nomes;
import static com.minenia.premiummalpha.ChannelsActivityTest.rodar;
import static com.minenia.premiummalpha.ChannelsActivityTest.tocando;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class CanaisActivityTest {
    @Rule
    public final Backend backend = new Backend();
    private ActivityController<CanaisActivity> c;
    private CanaisActivity a;
    private RecyclerView cats, canais;

    @Before
    public void setUp() throws Exception {
        c = Robolectric.buildActivity(CanaisActivity.class).setup();
        a = c.get();
        cats = a.findViewById(R.id.recyclerViewCanais);
        canais = a.findViewById(R.id.recyclerViewDetalhesCanais);
        // The category adapter is set only once the backend's answer arrives, so this waits for it
        // before any row is looked up.
        Backend.esperar(() -> cats.getAdapter() != null);
        rodar();
    }

    /**
     * Clicking loads the channel rows, which exist only after rodar runs the layout frames.
     */
    private void categoria(int i) {
        linha(cats, i).performClick();
        rodar();
    }

    @Test
    public void categoriasECanaisTocamEEscondemAsListas() {
        assertEquals(Arrays.asList("FAVORITOS", "TODOS", "Esportes", "Notícias", "Infantil"), nomes(cats, R.id.textViewCanalName));
        categoria(1);
        assertEquals(Arrays.asList("Arena Esporte 1", "Arena Esporte 2", "Desenho Mania", "Informa Já", "Jornal Contínuo",
                "Placar 24h", "Turma Miúda"), nomes(canais, R.id.textViewDetalheName));
        categoria(2);
        assertEquals(Arrays.asList("Arena Esporte 1", "Arena Esporte 2", "Placar 24h"), nomes(canais, R.id.textViewDetalheName));
        // A first click plays the channel and keeps the lists open; clicking the same row again
        // hides both lists.
        linha(canais, 2).performClick();
        assertEquals(backend.server.url("/stream/live/503").toString(), tocando(a));
        assertEquals(View.VISIBLE, canais.getVisibility());
        linha(canais, 2).performClick();
        assertEquals(View.GONE, canais.getVisibility());
        assertEquals(View.GONE, cats.getVisibility());
    }

    @Test
    public void toqueLongoMarcaFavorito() {
        categoria(2);
        View estrela = linha(canais, 0).findViewById(R.id.imageViewFavoriteStar);
        assertEquals(View.GONE, estrela.getVisibility());
        assertTrue(linha(canais, 0).performLongClick());
        rodar();
        assertEquals(View.VISIBLE, linha(canais, 0).findViewById(R.id.imageViewFavoriteStar).getVisibility());
        // The favorite is kept in favorites_prefs as a boolean keyed by the channel's id.
        assertTrue(a.getSharedPreferences("favorites_prefs", Context.MODE_PRIVATE).getBoolean("501", false));
        // A long click only marks the favorite and starts no playback.
        assertNull(tocando(a));
        categoria(0);
        assertEquals(Arrays.asList("Arena Esporte 1"), nomes(canais, R.id.textViewDetalheName));
    }

    @Test
    public void voltarEscondeMostraESai() throws Exception {
        // Each back press does one step: the first hides the categories, the second shows both
        // lists, the third hides the channels, and only the fourth finishes.
        a.onBackPressed();
        assertEquals(View.GONE, cats.getVisibility());
        a.onBackPressed();
        assertEquals(View.VISIBLE, cats.getVisibility());
        assertEquals(View.VISIBLE, canais.getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, canais.getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Player player = ((PlayerView) a.findViewById(R.id.exoplayer_view)).getPlayer();
        c.pause().stop().destroy();
        assertTrue(Backend.liberado(player));
    }
}
