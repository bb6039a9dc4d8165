/*
 * Robolectric tests for ActivityDash, run against the Backend rule's server. One follows the flow
 * from the category list to the channel list to the player preview. The other clicks each menu
 * item and the player view and checks which activity starts. The item helper waits for the
 * adapter, then forces measure and layout so view holders exist.
 */
package com.minenia.premiummalpha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityDashTest {
    @Rule
    public final Backend backend = new Backend();

    /** A linha pos da lista, depois do layout. */
    static View item(RecyclerView rv, int pos) throws Exception {
        // Polls until the adapter has more than pos rows, because the lists are filled by
        // asynchronous network callbacks.
        Backend.esperar(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > pos);
        // An explicit measure and layout at 1920x4000 binds the rows, so
        // findViewHolderForAdapterPosition returns a holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1920, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Cada item do menu abre a sua tela. */
    static void abreTelas(Activity a, int[] ids, Class<?>... telas) {
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            // getNextStartedActivity consumes each started intent, so every click is checked
            // against its own screen, in order.
            assertEquals(telas[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void mostraCategoriasECanaisETocaOCanal() throws Exception {
        ActivityDash activity = Robolectric.buildActivity(ActivityDash.class).setup().get();
        RecyclerView categorias = activity.findViewById(R.id.recyclerViewCanais);
        RecyclerView canais = activity.findViewById(R.id.recyclerViewDetalhesCanais);
        // Row 1 of the categories: the test data yields three, with Notícias second.
        View noticias = item(categorias, 1);
        assertEquals(3, categorias.getAdapter().getItemCount());
        assertEquals("Notícias", texto(noticias, R.id.textViewCanalName));

        // Clicking the category swaps in a channel adapter that holds only the channels whose
        // category_id matched.
        noticias.performClick();
        View informa = item(canais, 1);
        assertEquals(2, canais.getAdapter().getItemCount());
        assertEquals("Jornal Contínuo", texto(item(canais, 0), R.id.textViewDetalheName));
        assertEquals("Informa Já", texto(informa, R.id.textViewDetalheName));

        informa.performClick();
        Player player = ((PlayerView) activity.findViewById(R.id.exoplayer_view)).getPlayer();
        // The preview URL is the server's base_stream_url followed by stream_id 505, and after
        // prepare with playWhenReady the player is buffering.
        assertEquals(backend.server.url("/stream/live/505").toString(),
                player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());
        assertEquals(505, activity.getCurrentPlayingChannel().getStream_id());
    }

    @Test
    public void menuEPlayerAbremAsTelas() {
        ActivityDash activity = Robolectric.buildActivity(ActivityDash.class).setup().get();
        abreTelas(activity, new int[]{R.id.series, R.id.filmes, R.id.canais, R.id.canaisiptv, R.id.jogos, R.id.exoplayer_view},
                SeriesDash.class, FilmesDash.class, ChannelsActivity.class, ChannelsIPTVActivity.class,
                JogosActivity.class, CanaisActivity.class);
    }
}
