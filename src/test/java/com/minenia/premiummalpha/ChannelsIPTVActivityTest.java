package com.minenia.premiummalpha;

import static com.minenia.premiummalpha.ChannelsActivityTest.linha;
import static com.minenia.premiummalpha.ChannelsActivityTest.rodar;
import static com.minenia.premiummalpha.ChannelsActivityTest.tocando;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ProxySelector;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp", instrumentedPackages = "retrofit2", shadows = ChannelsActivityTest.RetrofitNoAparelho.class)
public class ChannelsIPTVActivityTest {
    @Test
    public void carregaListaETocaCanal() throws Exception {
        ProxySelector original = ProxySelector.getDefault();
        MockWebServer server = ChannelsActivityTest.tunel("/cache/hibridy/output", ChannelsActivityTest.dados());
        try {
            ChannelsIPTVActivity a = Robolectric.buildActivity(ChannelsIPTVActivity.class).setup().get();
            RecyclerView cats = a.findViewById(R.id.recycler_view);
            Backend.esperar(() -> cats.getAdapter() != null);
            rodar();
            assertEquals("CONNECT api.iptv-service.example:443 HTTP/1.1", server.takeRequest().getRequestLine());
            assertEquals(5, cats.getAdapter().getItemCount());
            linha(cats, 0).performClick();
            rodar();
            linha(a.findViewById(R.id.recycler_view_channels), 0).performClick();
            assertEquals("http://canal.invalid/1", tocando(a));
        } finally {
            ProxySelector.setDefault(original);
            server.shutdown();
        }
    }
}
