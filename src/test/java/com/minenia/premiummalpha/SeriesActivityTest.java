/*
 * Checks the series list screen: categories on one RecyclerView and a grid of series on another,
 * filled from the Backend rule. setUp builds the activity and waits for the categories, and
 * categoria switches the category and waits for the grid to hold an exact count. The tests cover
 * opening a detail and adding and removing favourites with a long press. Another test hands a
 * two-cover SerieAdapter to the shared check for recycled rows showing the right cover.
 */
package com.minenia.premiummalpha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeriesActivityTest {
    @Rule
    public final Backend backend = new Backend();
    /**
     * These fields are set anew in setUp before each test and shared by the helpers below.
     */
    private SeriesActivity a;
    private RecyclerView categorias, series;

    @Before
    public void setUp() throws Exception {
        a = Robolectric.buildActivity(SeriesActivity.class).setup().get();
        categorias = a.findViewById(R.id.recyclerViewCategories);
        series = a.findViewById(R.id.recyclerViewSeries);
        Backend.esperar(() -> categorias.getAdapter() != null);
    }

    /** Toca a categoria e espera a grade com n séries. */
    private void categoria(int pos, int n) throws Exception {
        // The adapter is cleared first, so the wait cannot be met by the previous category's grid
        // when it has the same count.
        series.setAdapter(null);
        item(categorias, pos).performClick();
        Backend.esperar(() -> series.getAdapter() != null && series.getAdapter().getItemCount() == n);
        assertEquals(n, series.getAdapter().getItemCount());
    }

    /**
     * RecyclerView returns no holder for a position that has not been laid out, so the main looper
     * is idled first; a position off screen still fails here.
     */
    static View item(RecyclerView rv, int pos) {
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String texto(RecyclerView rv, int pos, int id) {
        return ((TextView) item(rv, pos).findViewById(id)).getText().toString();
    }

    @Test
    public void categoriaListaSeriesEToqueAbreDetalhe() throws Exception {
        // The sample data gives three categories, with Favoritos first and Suspense third.
        assertEquals(3, categorias.getAdapter().getItemCount());
        assertEquals("Favoritos", texto(categorias, 0, R.id.category_name));
        assertEquals("Suspense", texto(categorias, 2, R.id.category_name));
        // The third category lists four series; the second of them must open SerieDetailActivity
        // with series_id 206.
        categoria(2, 4);
        assertEquals("Sinal Perdido", texto(series, 0, R.id.serieName));
        item(series, 1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SerieDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(206, i.getIntExtra("series_id", -1));
    }

    @Test
    public void pressaoLongaAlternaFavorito() throws Exception {
        categoria(1, 4);
        // A long press adds the third series to the favourites, and only that row shows the star
        // afterwards.
        item(series, 2).performLongClick();
        assertEquals("Série Adicionada aos favoritos", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, item(series, 2).findViewById(R.id.favoriteStar).getVisibility());
        assertEquals(View.GONE, item(series, 1).findViewById(R.id.favoriteStar).getVisibility());
        // The Favoritos category then holds exactly that series; a long press removes it, and the
        // grid must become empty.
        categoria(0, 1);
        assertEquals("Os Faroleiros", texto(series, 0, R.id.serieName));
        item(series, 0).performLongClick();
        assertEquals("Série Removida dos favoritos", ShadowToast.getTextOfLatestToast());
        categoria(0, 0);
    }

    @Test
    public void linhaReaproveitadaMostraCapaDaSerieAtual() throws Exception {
        // Two series with distinct cover paths on the mock server let the shared check tell
        // whether a reused row shows the current series' cover.
        List<Serie> l = new ArrayList<>();
        for (String s : new String[] {"/a.png", "/b.png"}) {
            Serie serie = new Serie();
            serie.setCover(backend.server.url(s).toString());
            l.add(serie);
        }
        VodsActivityTest.linhaReaproveitada(backend, a, new SerieAdapter(l, null), h -> h.serieImage);
    }
}
