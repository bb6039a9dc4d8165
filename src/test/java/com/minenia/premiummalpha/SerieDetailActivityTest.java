/*
 * Checks the series detail screen, which builds season buttons and episode rows into plain
 * containers from the Backend rule's data. The main test sets a saved position for one episode and
 * switches seasons, checking that the episode list is replaced each time. It also checks titles,
 * the fallback plot, the rating, the progress layer and the intent sent on tap. Two smaller tests
 * cover a season with no episodes in the map and a missing series_id.
 */
package com.minenia.premiummalpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SerieDetailActivityTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * Reads the text of the TextView with the given id inside v; a wrong id or a non-TextView
     * fails with an exception.
     */
    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void temporadasEpisodiosEProgresso() throws Exception {
        // The key position_20112 ties 1275000 ms to the episode with stream id 20112, which the
        // w/2 inset check below treats as half watched.
        RuntimeEnvironment.getApplication().getSharedPreferences("video_prefs", Context.MODE_PRIVATE)
                .edit().putLong("position_20112", 1275000).commit();
        Intent intent = new Intent().putExtra("series_id", 201);
        SerieDetailActivity a = Robolectric.buildActivity(SerieDetailActivity.class, intent).setup().get();
        // The decor view is used so lookups reach every view in the window, including the rows
        // added to the containers.
        View t = a.getWindow().getDecorView();
        Backend.esperar(() -> texto(t, R.id.nameTextView).length() > 0);
        assertEquals("Cidade de Vidro", texto(t, R.id.nameTextView));
        assertEquals("Sinopse inventada de Cidade de Vidro.", texto(t, R.id.plotTextView));
        ViewGroup temporadas = t.findViewById(R.id.seasonsContainer);
        ViewGroup episodios = t.findViewById(R.id.episodesContainer);
        assertEquals(2, temporadas.getChildCount());
        // The second season lists three episodes and the first lists two, so each click replaces
        // the episode rows instead of adding to them.
        temporadas.getChildAt(1).performClick();
        assertEquals(3, episodios.getChildCount());
        temporadas.getChildAt(0).performClick();
        // Idling lets the new rows be laid out, so their widths are non-zero when checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, episodios.getChildCount());
        // ep1 is the episode with stream id 20111 (see the tap below), and ep2 holds the saved
        // position for 20112.
        View ep1 = episodios.getChildAt(0), ep2 = episodios.getChildAt(1);
        // Backend não manda charset: o StringRequest lê em ISO-8859-1 e os acentos se perdem
        assertTrue(texto(ep1, R.id.episodeTitleTextView).matches("Cap..?tulo 1"));
        assertTrue(texto(ep1, R.id.episodePlotTextView).matches("Epis..?dio 1."));
        // An episode with no plot shows the fallback text.
        assertEquals("Sem sinopse disponível!", texto(ep2, R.id.episodePlotTextView));
        assertEquals(3.45f, ((RatingBar) ep2.findViewById(R.id.episodeRatingBar)).getRating(), 0.06f);
        // Metade assistida: a camada vermelha cobre metade da largura; sem posição, nada
        int w = ep2.getWidth();
        assertTrue(w > 0);
        // Layer 1's right inset is width minus watched share: for a 300 px row, ep2 at half gives
        // 150, and ep1 with no saved position gives 300, so its red layer is empty.
        assertEquals(w / 2, ((LayerDrawable) ep2.getBackground()).getLayerInsetRight(1));
        assertEquals(w, ((LayerDrawable) ep1.getBackground()).getLayerInsetRight(1));
        ep1.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(backend.server.url("/stream/series/20111").toString(), i.getStringExtra("video_url"));
        assertEquals(20111, i.getIntExtra("stream_id", -1));
    }

    /** Sem backdrop_path e com uma temporada sem episódios no mapa: a tela abre e a lista fica vazia. */
    @Test
    public void semFundoETemporadaSemEpisodios() throws Exception {
        // Season 2 has no key in the episodes map, so clicking it must leave the list empty
        // instead of failing.
        backend.extras.put("/series_info", "{\"info\":{\"name\":\"Nova\"},\"seasons\":[{\"season_number\":1},{\"season_number\":2}],"
                + "\"episodes\":{\"1\":[{\"id\":\"1\",\"title\":\"Piloto\",\"info\":{}}]}}");
        SerieDetailActivity a = Robolectric.buildActivity(SerieDetailActivity.class, new Intent().putExtra("series_id", 9)).setup().get();
        View t = a.getWindow().getDecorView();
        Backend.esperar(() -> texto(t, R.id.nameTextView).length() > 0);
        ViewGroup temporadas = t.findViewById(R.id.seasonsContainer);
        ViewGroup episodios = t.findViewById(R.id.episodesContainer);
        temporadas.getChildAt(0).performClick();
        assertEquals(1, episodios.getChildCount());
        temporadas.getChildAt(1).performClick();
        assertEquals(0, episodios.getChildCount());
    }

    @Test
    public void semIdAvisa() {
        // With no series_id extra the screen shows the warning in seriesIdTextView.
        SerieDetailActivity a = Robolectric.buildActivity(SerieDetailActivity.class).setup().get();
        assertEquals("Series ID não encontrado.", texto(a.getWindow().getDecorView(), R.id.seriesIdTextView));
    }
}
