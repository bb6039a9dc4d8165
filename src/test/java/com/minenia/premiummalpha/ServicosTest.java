/*
 * Checks the app-wide services. The test application must set up Firebase with the project id from
 * resources. The messaging service must post a notification only for a message that carries one.
 * MovieApiService must map a detail JSON through Retrofit and Gson, and the custom DNS on the
 * shared OkHttp client must resolve localhost the same way the JVM does.
 */
package com.minenia.premiummalpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class ServicosTest {

    @Test
    public void aplicacaoIniciaFirebase() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class declared in the manifest, so this also checks
        // that MyApplication is the registered one.
        assertTrue(app instanceof MyApplication);
        assertEquals(app.getString(R.string.project_id), FirebaseApp.getInstance().getOptions().getProjectId());
    }

    @Test
    public void notificacaoSoParaMensagemComNotificacao() {
        // create() runs the service's onCreate before messages are delivered.
        MyFirebaseMessagingService servico = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Bundle dados = new Bundle();
        dados.putString("chave", "valor");
        // A data-only message has no notification part, so nothing may be posted.
        servico.onMessageReceived(new RemoteMessage(dados));
        assertEquals(0, shadowOf(nm).size());

        Bundle b = new Bundle();
        // RemoteMessage reads the gcm.n keys as its notification part, and gcm.n.e set to 1 marks
        // the message as a notification message, so this one must post.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "Jogo hoje");
        b.putString("gcm.n.body", "Às 21h");
        servico.onMessageReceived(new RemoteMessage(b));
        List<Notification> todas = shadowOf(nm).getAllNotifications();
        assertEquals(1, todas.size());
        Notification n = todas.get(0);
        assertEquals("FCM_CHANNEL_ID", n.getChannelId());
        // The notification must use FCM_CHANNEL_ID, and that channel must exist in the manager.
        assertTrue(nm.getNotificationChannel("FCM_CHANNEL_ID") != null);
        assertEquals("Jogo hoje", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Às 21h", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void movieApiLeDetalhe() throws Exception {
        MockWebServer server = new MockWebServer();
        // backdrop_path is sent as a JSON array, so the model must hold it as a list; rating and
        // tmdb_id are numbers, year is a string.
        server.enqueue(new MockResponse().setBody("{\"info\":{\"name\":\"Filme\",\"backdrop_path\":[\"b.jpg\"],"
                + "\"duration\":\"01:45:30\",\"rating\":7.6,\"tmdb_id\":1},\"movie_data\":{\"year\":\"2020\",\"stream_id\":42}}"));
        server.start();
        try {
            MovieApiService api = new Retrofit.Builder().baseUrl(server.url("/"))
                    .addConverterFactory(GsonConverterFactory.create()).build().create(MovieApiService.class);
            // execute() runs the call on this thread, so the request is already recorded when
            // takeRequest reads it.
            MovieDetail d = api.getMovieDetails("42").execute().body();
            assertEquals("/movie/42", server.takeRequest().getPath());
            assertEquals("Filme", d.info.name);
            assertEquals("b.jpg", d.info.backdrop_path.get(0));
            assertEquals("01:45:30", d.info.duration);
            // A delta of 0 requires exactly 7.6.
            assertEquals(7.6, d.info.rating, 0);
            assertEquals(1, d.info.tmdb_id);
            assertEquals("2020", d.movie_data.year);
            assertEquals(42, d.movie_data.stream_id);
        } finally {
            server.shutdown();
        }
    }

    @Test
    @Config(application = MyDNSCustom.class)
    public void dnsResolveOProprioDominio() throws Exception {
        // The custom lookup must return the same addresses, in the same order, as the JVM resolver
        // for localhost.
        assertEquals(Arrays.asList(InetAddress.getAllByName("localhost")), MyDNSCustom.globalOkHttpClient.dns().lookup("localhost"));
    }
}
