/*
 * Robolectric tests for VodsActivity, whose category and movie lists are filled from the Backend
 * rule's stub data. They check the categories shown and that a tap on a movie opens
 * MovieDetailActivity with its stream_id. They check that long presses toggle movie favorites in
 * the "favorites" preferences file and leave the channel ids already stored there untouched. They
 * also check that a recycled row keeps the poster of its latest movie when an older image load
 * finishes late. That last check lives in a static helper that takes any adapter plus a function
 * reaching its ImageView.
 */
package com.minenia.premiummalpha;

import static com.minenia.premiummalpha.SeriesActivityTest.item;
import static com.minenia.premiummalpha.SeriesActivityTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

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
        // setUp returns only once the categories adapter is set, meaning the category response has
        // arrived.
        Backend.esperar(() -> categorias.getAdapter() != null);
    }

    private void categoria(int pos, int n) throws Exception {
        // Clearing the adapter first keeps the next wait from passing on the adapter left by the
        // previously chosen category.
        filmes.setAdapter(null);
        item(categorias, pos).performClick();
        // Waits for a new adapter and for the expected count n together; n may be 0, as after the
        // last favorite is removed.
        Backend.esperar(() -> filmes.getAdapter() != null && filmes.getAdapter().getItemCount() == n);
        assertEquals(n, filmes.getAdapter().getItemCount());
    }

    @Test
    public void categoriaListaFilmesEToqueAbreDetalhe() throws Exception {
        assertEquals(3, categorias.getAdapter().getItemCount());
        assertEquals("Favoritos", texto(categorias, 0, R.id.category_name));
        assertEquals("Comédia", texto(categorias, 2, R.id.category_name));
        // Index 2 (Comédia) holds four movies in the stub data; the fourth carries stream_id 108.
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
        // Preset with channel favorites in comma-terminated form, before any movie is favorited.
        prefs.edit().putString("favorites_ids", "7,12,").commit();
        categoria(1, 4);
        item(filmes, 1).performLongClick();
        assertEquals("Filme Adicionado aos favoritos", ShadowToast.getTextOfLatestToast());
        // Only the row that was long-pressed shows the star.
        assertEquals(View.VISIBLE, item(filmes, 1).findViewById(R.id.favoriteStar).getVisibility());
        assertEquals(View.GONE, item(filmes, 0).findViewById(R.id.favoriteStar).getVisibility());
        // The favorites category at index 0 now lists a single movie.
        categoria(0, 1);
        assertEquals("Fuga no Porto", texto(filmes, 0, R.id.movieName));
        item(filmes, 0).performLongClick();
        assertEquals("Filme Removido dos favoritos", ShadowToast.getTextOfLatestToast());
        // After the removal the favorites category is empty.
        categoria(0, 0);
        // The stored string is back to the channel ids alone, so adding and removing a movie left
        // them intact.
        assertEquals("7,12,", prefs.getString("favorites_ids", null));
    }

    @Test
    public void linhaReaproveitadaMostraPosterDoFilmeAtual() throws Exception {
        List<Movie> l = new ArrayList<>();
        for (String s : new String[] {"/a.png", "/b.png"}) {
            Movie m = new Movie();
            m.setStreamIcon(backend.server.url(s).toString());
            l.add(m);
        }
        // The two movies differ only in their poster path, which the dispatcher set in
        // linhaReaproveitada serves.
        linhaReaproveitada(backend, a, new MovieAdapter(l, null), h -> h.movieImage);
    }

    /**
     * Liga uma linha ao item 0 (/a.png, PNG em pé que só sai quando liberado) e religa a mesma
     * linha ao item 1 (/b.png, deitado, na hora). Quando a carga atrasada de A chega, a linha
     * tem que continuar com B. Outra linha com A diz quando essa carga foi entregue.
     */
    static <H extends RecyclerView.ViewHolder> void linhaReaproveitada(Backend backend, Context ctx,
            RecyclerView.Adapter<H> ad, Function<H, ImageView> imagem) throws Exception {
        // The latch holds the /a.png response until it is released, for at most 5 s.
        CountDownLatch lento = new CountDownLatch(1);
        // Blank images whose only difference is orientation, 20×40 against 40×20, compared later
        // as bitmap sizes.
        byte[] emPe = png(20, 40), deitado = png(40, 20);
        // Replaces the Backend dispatcher for the rest of the test: /a.png gets the portrait image
        // after the latch, and every other path gets the landscape one at once.
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                boolean a = r.getPath().equals("/a.png");
                if (a) lento.await(5, TimeUnit.SECONDS);
                return new MockResponse().setBody(new Buffer().write(a ? emPe : deitado));
            }
        });
        FrameLayout pai = new FrameLayout(ctx);
        H h = ad.onCreateViewHolder(pai, 0), outra = ad.onCreateViewHolder(pai, 0);
        ad.onBindViewHolder(h, 0);
        ad.onBindViewHolder(outra, 0);
        // h is rebound to item 1 while the load of A started for h is still held back.
        ad.onBindViewHolder(h, 1);
        // B is answered without delay, so the first drawable h shows is B.
        Backend.esperar(() -> imagem.apply(h).getDrawable() != null);
        String b = tamanho(imagem.apply(h));
        // Releasing the latch lets the delayed A responses go out.
        lento.countDown();
        // outra was bound only to item 0, so once it shows an image the delayed A response has
        // been delivered.
        Backend.esperar(() -> imagem.apply(outra).getDrawable() != null);
        // outra holds A and h held B, so different sizes show that A and B can be told apart.
        assertNotEquals(b, tamanho(imagem.apply(outra))); // A e B se distinguem pelo tamanho
        assertEquals(b, tamanho(imagem.apply(h)));
    }

    private static String tamanho(ImageView v) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        // Gives "width x height", for example "20x40" for A and "40x20" for B.
        return b.getWidth() + "x" + b.getHeight();
    }

    private static byte[] png(int largura, int altura) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes a blank RGB image; only its dimensions matter to the assertions.
        ImageIO.write(new BufferedImage(largura, altura, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
