/*
 * Runs the IPTV channel screen end to end under Robolectric, on a 1280x720 screen qualifier, with
 * the Retrofit shadow from ChannelsActivityTest. A MockWebServer tunnel answers the cache path
 * with the shared sample data. The test loads the categories, opens the first one and long-presses
 * three channels. It then hands both lists to the shared unfavourite check, plays the first
 * channel and checks that the player is released after destroy. Helpers and data come from
 * ChannelsActivityTest, so changes there affect this test.
 */
package com.minenia.premiummalpha;

import static com.minenia.premiummalpha.ChannelsActivityTest.linha;
import static com.minenia.premiummalpha.ChannelsActivityTest.rodar;
import static com.minenia.premiummalpha.ChannelsActivityTest.tocando;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.ProxySelector;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp", instrumentedPackages = "retrofit2", shadows = ChannelsActivityTest.RetrofitNoAparelho.class)
public class ChannelsIPTVActivityTest {
    @Test
    public void carregaListaETocaCanal() throws Exception {
        // The default selector is saved before the tunnel is built, so the finally block can put
        // it back and no proxy set during the test leaks into later tests.
        ProxySelector original = ProxySelector.getDefault();
        MockWebServer server = ChannelsActivityTest.tunel("/cache/hibridy/output", ChannelsActivityTest.dados());
        try {
            ActivityController<ChannelsIPTVActivity> c = Robolectric.buildActivity(ChannelsIPTVActivity.class).setup();
            ChannelsIPTVActivity a = c.get();
            RecyclerView cats = a.findViewById(R.id.recycler_view);
            // The category adapter is set only after the data arrives, so the request and the item
            // count can be checked only after this wait and the follow-up rodar.
            Backend.esperar(() -> cats.getAdapter() != null);
            rodar();
            // A CONNECT line on port 443 means the client used the mock server as an HTTPS proxy
            // instead of reaching the host directly.
            assertEquals("CONNECT api.iptv-service.example:443 HTTP/1.1", server.takeRequest().getRequestLine());
            assertEquals(5, cats.getAdapter().getItemCount());
            linha(cats, 0).performClick();
            rodar();
            RecyclerView canais = a.findViewById(R.id.recycler_view_channels);
            for (int i = 0; i < 3; i++) {
                // performLongClick returns true only when a listener consumed the press, so each
                // of the first three channel rows must handle it.
                assertTrue(linha(canais, i).performLongClick());
            }
            ChannelsActivityTest.desfavoritarNosPreferidos(cats, canais);

            // The first category is opened again after the shared unfavourite check so the channel
            // list is rebuilt before the first channel is played.
            linha(cats, 0).performClick();
            rodar();
            linha(canais, 0).performClick();
            assertEquals("http://canal.invalid/1", tocando(a));
            ChannelsActivityTest.conexaoParadaSoParaOPlayer(a, ChannelsActivityTest.motor());
            // The player is taken before the activity is torn down, so liberado checks the same
            // instance the screen created.
            Player player = ((PlayerView) a.findViewById(R.id.exoplayer_view)).getPlayer();
            c.pause().stop().destroy();
            assertTrue(Backend.liberado(player));
        } finally {
            ProxySelector.setDefault(original);
            server.shutdown();
        }
    }
}
