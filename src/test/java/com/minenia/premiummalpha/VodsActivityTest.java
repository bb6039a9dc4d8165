package com.minenia.premiummalpha;

import static com.minenia.premiummalpha.SeriesActivityTest.item;
import static com.minenia.premiummalpha.SeriesActivityTest.texto;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VodsActivityTest {
    @Rule
    public final Backend backend = new Backend();
    private VodsActivity a;
    private RecyclerView categorias, filmes;

    @Before
    public void setUp() throws Exception {
        a = Robolectric.buildActivity(VodsActivity.class).setup().get();
        categorias = a.findViewById(R.id.recyclerViewCategories);
        filmes = a.findViewById(R.id.recyclerViewMovies);
        Backend.esperar(() -> categorias.getAdapter() != null);
    }

    private void categoria(int pos, int n) throws Exception {
        filmes.setAdapter(null);
        item(categorias, pos).performClick();
        Backend.esperar(() -> filmes.getAdapter() != null && filmes.getAdapter().getItemCount() == n);
        assertEquals(n, filmes.getAdapter().getItemCount());
    }

    @Test
    public void categoriaListaFilmesEToqueAbreDetalhe() throws Exception {
        assertEquals(3, categorias.getAdapter().getItemCount());
        assertEquals("Favoritos", texto(categorias, 0, R.id.category_name));
        assertEquals("Comédia", texto(categorias, 2, R.id.category_name));
        categoria(2, 4);
        assertEquals("Casamento em Apuros", texto(filmes, 0, R.id.movieName));
        item(filmes, 3).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(108, i.getIntExtra("stream_id", -1));
    }

    /** Os canais favoritos (ChannelsActivity) dividem o arquivo "favorites" com os filmes. */
    @Test
    public void favoritosConvivemComCanaisFavoritos() throws Exception {
        SharedPreferences prefs = a.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        prefs.edit().putString("favorites_ids", "7,12,").commit();
        categoria(1, 4);
        item(filmes, 1).performLongClick();
        assertEquals("Filme Adicionado aos favoritos", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, item(filmes, 1).findViewById(R.id.favoriteStar).getVisibility());
        assertEquals(View.GONE, item(filmes, 0).findViewById(R.id.favoriteStar).getVisibility());
        categoria(0, 1);
        assertEquals("Fuga no Porto", texto(filmes, 0, R.id.movieName));
        item(filmes, 0).performLongClick();
        assertEquals("Filme Removido dos favoritos", ShadowToast.getTextOfLatestToast());
        categoria(0, 0);
        assertEquals("7,12,", prefs.getString("favorites_ids", null));
    }
}
