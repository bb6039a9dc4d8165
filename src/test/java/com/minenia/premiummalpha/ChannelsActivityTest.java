/*
 * Tests ChannelsActivity against a local HTTPS server that the app reaches through an HTTP proxy,
 * using channel and EPG data built around the current time. A Robolectric shadow of
 * retrofit2.Platform posts Retrofit callbacks to the main looper, so no response arrives until the
 * test idles it through rodar or Backend.esperar. setUp forces UTC. tearDown restores the saved
 * time zone and proxy selector and stops the server opened by abrirServidor. Its static helpers
 * for row lookup, row texts, frames, the playing URL and the TVCore listener are also used by
 * CanaisActivityTest and ActivityFullScreenPlayerTest.
 */
package com.minenia.premiummalpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.tvbus.engine.TVCore;
import com.tvbus.engine.TVListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * instrumentedPackages makes Robolectric load retrofit2 through its instrumenting class loader,
 * which the RetrofitNoAparelho shadow needs in order to take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp", instrumentedPackages = "retrofit2", shadows = ChannelsActivityTest.RetrofitNoAparelho.class)
public class ChannelsActivityTest {
    /** Como num aparelho (java.vm.name "Dalvik"), o Retrofit entrega as respostas na thread principal. */
    @Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
    public static class RetrofitNoAparelho {
        @Implementation
        protected Executor defaultCallbackExecutor() {
            // Each callback is posted to a main-looper Handler and runs only when the test idles
            // that looper.
            return new Handler(Looper.getMainLooper())::post;
        }
    }

    /**
     * These are captured when the class loads, before any test replaces them, so tearDown can put
     * them back.
     */
    private static final ProxySelector ORIGINAL = ProxySelector.getDefault();
    private static final TimeZone FUSO = TimeZone.getDefault();
    private MockWebServer server;
    private ActivityController<ChannelsActivity> c;
    private ChannelsActivity a;
    private RecyclerView cats, canais, epg;

    /** Início do dia d (relativo a hoje) mais h horas, no fuso do aparelho. */
    static long dia(int d, int h) {
        // Takes today's year, month and day at hour h in the default time zone, then adds d days,
        // so Calendar handles month and year rollover; for example, dia(-1, 22) is 22:00
        // yesterday.
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), h, 0, 0);
        c.add(Calendar.DAY_OF_MONTH, d);
        return c.getTimeInMillis();
    }

    static String data(long t, String formato) {
        return new SimpleDateFormat(formato, Locale.getDefault()).format(t);
    }

    /** Evento do EPG com os horários em UTC, como o servidor manda. */
    static String ev(String nome, long inicio, long fim) {
        // Formatting in UTC with a literal Z keeps these strings independent of the time zone a
        // test sets.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The string is built with single quotes, which dados turns into double quotes, so a name
        // must not contain a quote.
        return "{'name':'" + nome + "','time':'" + f.format(inicio) + "','endTime':'" + f.format(fim) + "'}";
    }

    /** EPG fora de ordem: amanhã, hoje (no ar agora) e ontem. */
    static String dados() {
        // The events are listed as tomorrow, today, yesterday. Ao Vivo runs from today's midnight
        // until an hour from now, so it is on air whenever the test runs.
        String epg = ev("Amanha", dia(1, 1), dia(1, 2)) + "," + ev("Ao Vivo", dia(0, 0), System.currentTimeMillis() + 3600000)
                + "," + ev("Ontem", dia(-1, 22), dia(-1, 23));
        // The four channels cover the tested cases: Bravo has an http address and the only EPG,
        // Alfa a tvbus address, Charlie an empty one, and Delta sits in Adultos with id 9.
        return ("{'data':[{'ID':1,'name':'Bravo','address':'http://canal.invalid/1','id_categoria':3,'categoria':'Filmes','epg':[" + epg + "]},"
                + "{'ID':2,'name':'Alfa','address':'tvbus://alfa','id_categoria':2,'categoria':'Esportes'},"
                + "{'ID':3,'name':'Charlie','address':'','id_categoria':2,'categoria':'Esportes'},"
                + "{'ID':4,'name':'Delta','address':'http://canal.invalid/4','id_categoria':9,'categoria':'Adultos'}]}").replace('\'', '"');
    }

    /** Túnel HTTPS: o nome fixo do código chega aqui pelo proxy, com o certificado de teste. */
    static MockWebServer tunel(String caminho, String corpo) throws Exception {
        // The store named as the JVM trust store is loaded again as a key store, so the server
        // presents a certificate the client already trusts.
        char[] senha = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, senha);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, senha);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        MockWebServer server = new MockWebServer();
        // The second argument makes the server first act as a plain HTTP proxy and switch to TLS
        // after a CONNECT.
        server.useHttps(ssl.getSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse peek() {
                // A CONNECT must be answered with UPGRADE_TO_SSL_AT_END so that the same
                // connection then carries the TLS handshake.
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override
            public MockResponse dispatch(RecordedRequest r) {
                if (r.getMethod().equals("CONNECT")) {
                    return peek();
                }
                // Only the exact path given gets the body; any other request inside the tunnel
                // gets 404.
                return r.getPath().equals(caminho) ? new MockResponse().setBody(corpo) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.getHostName(), server.getPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only hosts ending in .example, such as api.tv-backend.example, go through the
                // proxy; the canal.invalid addresses get NO_PROXY.
                return Collections.singletonList(uri.getHost().endsWith(".example") ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        return server;
    }

    /** Aparelho em UTC, salvo onde o teste escolhe outro fuso. */
    @Before
    public void setUp() {
        // Each test starts in UTC; a test that wants another zone sets it before opening the
        // activity.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(FUSO);
        ProxySelector.setDefault(ORIGINAL);
        server.shutdown();
    }

    /** Roda a thread principal, com os quadros de layout do Choreographer. */
    static void rodar() {
        // Advancing the clock by 100 ms, rather than only idling, lets the Choreographer's frame
        // callbacks run, and those lay out new rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static View linha(RecyclerView rv, int i) {
        // A holder exists only for a row that is bound and laid out; any other position gives null
        // here.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static List<String> nomes(RecyclerView rv, int id) {
        List<String> r = new ArrayList<>();
        // Reads every adapter item, so every row must be on screen, and the large screen qualifier
        // gives the room.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            r.add(texto(linha(rv, i), id));
        }
        return r;
    }

    static String tocando(android.app.Activity a) {
        Player p = ((PlayerView) a.findViewById(R.id.exoplayer_view)).getPlayer();
        // Null when the player holds no media item, meaning nothing has been sent to play.
        return p.getMediaItemCount() == 0 ? null : p.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private void abrir() throws Exception {
        // Each call builds a new activity and overwrites c and a, and the esperar wait is bounded
        // at 200 polls of 50 ms.
        c = Robolectric.buildActivity(ChannelsActivity.class).setup();
        a = c.get();
        cats = a.findViewById(R.id.recycler_view);
        canais = a.findViewById(R.id.recycler_view_channels);
        epg = a.findViewById(R.id.recycler_view_epg);
        Backend.esperar(() -> cats.getAdapter() != null);
        rodar();
        // Opens the first category, De A à Z, so the channel list holds every channel.
        linha(cats, 0).performClick();
        rodar();
    }

    private void abrirServidor() throws Exception {
        // The activity asks for this fixed path on the proxied host, and the body returned is the
        // JSON from dados.
        server = tunel("/cache/alpha/channels/5f8dd931978ef40abef4ab92", dados());
        abrir();
    }

    @Test
    public void carregaCategoriasECanaisComProgramaAtual() throws Exception {
        // Aparelho em UTC+3: o programa atual vem do EPG em UTC
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        abrirServidor();
        // The first request the server sees is the CONNECT for the tunnel, naming the host and
        // port 443.
        assertEquals("CONNECT api.tv-backend.example:443 HTTP/1.1", server.takeRequest().getRequestLine());
        // The server's categories appear as Esportes, Filmes, Adultos, matching id_categoria 2, 3,
        // 9 rather than the order of the data.
        assertEquals(Arrays.asList("De A à Z", "PREFERIDOS", "Esportes", "Filmes", "Adultos"), nomes(cats, R.id.category_name));
        // Channels are listed by name, not by ID.
        assertEquals(Arrays.asList("Alfa", "Bravo", "Charlie", "Delta"), nomes(canais, R.id.textViewChannel));
        // Ao Vivo began at local midnight in UTC+3, which is 21:00 UTC the day before, and still
        // counts as current; channels without EPG show the placeholder.
        assertEquals(Arrays.asList("Programaçao indisponivel", "Ao Vivo", "Programaçao indisponivel", "Programaçao indisponivel"),
                nomes(canais, R.id.currentProgram));
    }

    @Test
    public void categoriaAdultaPedeSenha() throws Exception {
        Backend.senhaAdultos("4321");
        abrirServidor();
        // Row 4 is Adultos, and the click shows the password dialog at once, without running the
        // looper.
        linha(cats, 4).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText senha = d.findViewById(R.id.passwordEditText);
        senha.setText("0000");
        d.findViewById(R.id.submitPasswordButton).performClick();
        assertEquals("Senha incorreta!", senha.getError());
        assertTrue(d.isShowing());
        d.findViewById(R.id.cancelButton).performClick();
        assertFalse(d.isShowing());
        rodar();
        // Cancelling keeps the previous list, which is all four channels of De A à Z.
        assertEquals(4, canais.getAdapter().getItemCount());

        linha(cats, 4).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.passwordEditText)).setText("4321");
        d.findViewById(R.id.submitPasswordButton).performClick();
        rodar();
        assertEquals(Arrays.asList("Delta"), nomes(canais, R.id.textViewChannel));

        linha(cats, 2).performClick();
        rodar();
        // Esportes needs no password, so no new dialog appears and the latest one is still the
        // earlier one.
        assertEquals(d, ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("Alfa", "Charlie"), nomes(canais, R.id.textViewChannel));
    }

    @Test
    public void focoMostraEpgPorDia() throws Exception {
        abrirServidor();
        // Focusing Bravo, the only channel with EPG, fills the EPG list.
        assertTrue(linha(canais, 1).requestFocus());
        rodar();
        String f = "yyyy-MM-dd";
        // Days are shown in date order (yesterday, today, tomorrow), even though the data lists
        // tomorrow first.
        assertEquals(Arrays.asList(data(dia(-1, 22), f), data(dia(0, 0), f), data(dia(1, 1), f)), nomes(epg, R.id.day_header));
        // Only today's day starts open.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE), abertos());
        RecyclerView hoje = linha(epg, 1).findViewById(R.id.events_recycler_view);
        assertEquals(Arrays.asList("Ao Vivo"), nomes(hoje, R.id.epg_event_name));
        // On this screen, unlike with the bare adapter in AdaptadoresTest, opening yesterday
        // closes today.
        linha(epg, 0).findViewById(R.id.day_header).performClick();
        rodar();
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), abertos());
    }

    private List<Integer> abertos() {
        List<Integer> r = new ArrayList<>();
        for (int i = 0; i < epg.getAdapter().getItemCount(); i++) {
            r.add(linha(epg, i).findViewById(R.id.events_recycler_view).getVisibility());
        }
        return r;
    }

    @Test
    public void selecionarTocaPorExoPlayerOuTVCore() throws Exception {
        abrirServidor();
        TVListener motor = motor();
        // A prepared callback that arrives before any channel is chosen loads nothing.
        motor.onPrepared("{}");
        assertNull(tocando(a));

        linha(canais, 2).performClick();
        // Charlie's empty address is refused with a toast instead of being played.
        assertEquals("Canal Indisponivel", ShadowToast.getTextOfLatestToast());
        assertNull(tocando(a));

        linha(canais, 1).performClick();
        // An http address goes to the player unchanged, hides the categories and shows the banner
        // with the channel name.
        assertEquals("http://canal.invalid/1", tocando(a));
        assertEquals(View.GONE, cats.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.infoBanner).getVisibility());
        assertEquals("Bravo", texto(a.findViewById(R.id.infoBanner), R.id.channelName));

        linha(canais, 0).performClick();
        assertEquals("http://alfa", tocando(a));
        TextView status = a.findViewById(R.id.text_status);
        motor.onInfo("{\"download_rate\":250000}");
        // Here a download_rate of 250000 shows as 0.25 Mbps (250000 / 1000000), after two spaces.
        assertEquals("  0.25 Mbps", status.getText().toString());
        motor.onStop("{\"errno\":0}");
        // errno 0 leaves the status unchanged; only a nonzero errno replaces it.
        assertEquals("  0.25 Mbps", status.getText().toString());
        motor.onStop("{\"errno\":-3}");
        assertEquals("stop: -3", status.getText().toString());

        conexaoParadaSoParaOPlayer(a, motor);
    }

    /** O listener que a tela deu ao TVCore. */
    static TVListener motor() throws Exception {
        // Reads the private listener field of the TVCore singleton by reflection.
        Field f = TVCore.class.getDeclaredField("listener");
        f.setAccessible(true);
        return (TVListener) f.get(TVCore.getInstance());
    }

    /** Conexão parada com buffer cheio: só o player para; o TVCore segue com o stream local. */
    static void conexaoParadaSoParaOPlayer(android.app.Activity a, TVListener motor) {
        List<String> chamadasDoTVCore = new ArrayList<>();
        // Installs a proxy listener on TVCore that records each callback name before passing it on
        // to the activity's listener, so any callback TVCore delivers in reaction to the onInfo
        // below is caught.
        TVCore.getInstance().setTVListener((TVListener) java.lang.reflect.Proxy.newProxyInstance(TVListener.class.getClassLoader(),
                new Class<?>[]{TVListener.class}, (p, m, args) -> {
                    chamadasDoTVCore.add(m.getName());
                    return m.invoke(motor, args);
                }));
        // onInfo is called on the activity's listener directly, not through the proxy, so the
        // recorded list holds only calls coming from TVCore.
        motor.onInfo("{\"hls_last_conn\":20,\"buffer\":60}");
        assertEquals(Player.STATE_IDLE, ((PlayerView) a.findViewById(R.id.exoplayer_view)).getPlayer().getPlaybackState());
        // The player must be idle, and TVCore must have delivered no callback.
        assertEquals(new ArrayList<String>(), chamadasDoTVCore);
    }

    @Test
    public void favoritoFicaAposReiniciar() throws Exception {
        abrirServidor();
        assertTrue(linha(canais, 1).performLongClick());
        rodar();
        assertEquals(View.VISIBLE, linha(canais, 1).findViewById(R.id.star_icon).getVisibility());
        // Favorites are stored as ids, each followed by a comma, here "1,".
        assertEquals("1,", a.getSharedPreferences("favorites", Context.MODE_PRIVATE).getString("favorites_ids", null));

        // The second activity reads the favorites the first one saved.
        abrir();
        linha(cats, 1).performClick();
        rodar();
        assertEquals(Arrays.asList("Bravo"), nomes(canais, R.id.textViewChannel));
        assertEquals(View.VISIBLE, linha(canais, 0).findViewById(R.id.star_icon).getVisibility());

        linha(cats, 0).performClick();
        rodar();
        assertTrue(linha(canais, 0).performLongClick());
        assertTrue(linha(canais, 2).performLongClick());
        desfavoritarNosPreferidos(cats, canais);
    }

    /** Com Bravo, Alfa e Charlie favoritos: nos PREFERIDOS, desfavoritar tira a linha e as outras sobem. */
    static void desfavoritarNosPreferidos(RecyclerView cats, RecyclerView canais) {
        linha(cats, 1).performClick();
        rodar();
        // PREFERIDOS lists favorites in the order they were marked, not by name.
        assertEquals(Arrays.asList("Bravo", "Alfa", "Charlie"), nomes(canais, R.id.textViewChannel));
        assertTrue(linha(canais, 0).performLongClick());
        rodar();
        // Removing the first favorite drops its row, and the others move up without the category
        // being reopened.
        assertEquals(Arrays.asList("Alfa", "Charlie"), nomes(canais, R.id.textViewChannel));
    }

    @Test
    public void voltarEscondeAvisaEPerguntaAntesDeSair() throws Exception {
        abrirServidor();
        a.onBackPressed();
        // The first back press hides the channel list as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, canais.getVisibility());
        a.onBackPressed();
        assertEquals("Pressione novamente para sair", ShadowToast.getTextOfLatestToast());
        // The second press only shows the toast and starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSim).performClick();
        // The third press asks for confirmation, and confirming starts ActivityDash.
        assertEquals(ActivityDash.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Player player = ((PlayerView) a.findViewById(R.id.exoplayer_view)).getPlayer();
        c.pause().stop().destroy();
        assertTrue(Backend.liberado(player));
    }
}
