package com.minenia.premiummalpha;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Servidor dos testes: responde com os dados de stubs/backend/data, como o backend substituto, e
 * grava as configurações dos substitutos (stubs/settings.json) apontando para ele. Usado como
 * regra (@Rule): sobe antes de cada teste e para depois.
 */
public class Backend extends ExternalResource {
    private static final Map<String, String> CHAVES = new HashMap<>();
    static {
        CHAVES.put("vod_info", "vod_id");
        CHAVES.put("series_info", "series_id");
        CHAVES.put("vods_streams", "category_id");
        CHAVES.put("series_streams", "category_id");
    }

    /** O que /stream/ responde, do mesmo gerador do backend substituto (stubs/backend/server.py). */
    private static byte[] ts;

    public final MockWebServer server = new MockWebServer();
    /** Respostas fixas por caminho, antes dos dados de stubs/. */
    public final Map<String, String> extras = new HashMap<>();
    /** Atraso do corpo de cada resposta, em ms. */
    public volatile long demora;

    @Override
    protected void before() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return responder(request.getRequestUrl()).setBodyDelay(demora, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        String settings = ler(new File("stubs/settings.json")).replace("http://127.0.0.1:8089/", server.url("/").toString());
        File arquivo = File.createTempFile("settings", ".json");
        Files.write(arquivo.toPath(), settings.getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.settings", arquivo.getPath());
        registrarSom();
    }

    /** MediaPlayer.create(context, R.raw.page_change) dá um player, como num aparelho. */
    public static void registrarSom() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.minenia.premiummalpha/" + R.raw.page_change),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Roda a thread principal até a condição valer (as respostas chegam em outras threads); o
     * relógio do Robolectric anda junto, para os loopers de fundo (ExoPlayer) seguirem.
     */
    public static void esperar(Callable<Boolean> condicao) throws Exception {
        for (int i = 0; i < 200 && !condicao.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private MockResponse responder(HttpUrl url) throws Exception {
        String caminho = url.encodedPath();
        if (extras.containsKey(caminho)) {
            return new MockResponse().setBody(extras.get(caminho));
        }
        if (caminho.startsWith("/stream/")) {
            return new MockResponse().setHeader("Content-Type", "video/mp2t").setBody(new Buffer().write(ts()));
        }
        String nome = caminho.substring(1);
        File arquivo = new File("stubs/backend/data/" + nome + ".json");
        if (!arquivo.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        String corpo = ler(arquivo);
        if (CHAVES.containsKey(nome)) {
            Object item = new JSONObject(corpo).opt(url.queryParameter(CHAVES.get(nome)));
            if (item == null) {
                return new MockResponse().setResponseCode(404);
            }
            corpo = item.toString();
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(corpo);
    }

    static synchronized byte[] ts() throws Exception {
        if (ts == null) {
            Process python = new ProcessBuilder("python3", "-c", "import sys, server; sys.stdout.buffer.write(server.TS)")
                    .directory(new File("stubs/backend")).start();
            ts = new Buffer().readFrom(python.getInputStream()).readByteArray();
        }
        return ts;
    }

    /** Configurações só com a senha das categorias adultas ("senha_adultos"); null: sem a chave. */
    static void senhaAdultos(String senha) throws Exception {
        JSONObject remoteconfig = senha == null ? new JSONObject() : new JSONObject().put("senha_adultos", senha);
        File arquivo = File.createTempFile("settings", ".json");
        Files.write(arquivo.toPath(), new JSONObject().put("remoteconfig", remoteconfig).toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.settings", arquivo.getPath());
    }

    /** Se o player foi liberado: a thread de reprodução dele termina. */
    static boolean liberado(Player player) throws Exception {
        Thread reproducao = ((SimpleExoPlayer) player).getPlaybackLooper().getThread();
        reproducao.join(5000);
        return !reproducao.isAlive();
    }

    static String ler(File arquivo) throws Exception {
        return new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8);
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
