/*
 * Builds a TV-style series dashboard. On creation it wires the top navigation tabs, then fetches a
 * JSON document whose URL comes from Firebase Remote Config. When the document arrives, it fills
 * four poster slots from the first four series in the list. Focusing a poster plays a short sound
 * and replaces the screen background with that series' backdrop through loadImageAsBackground, and
 * clicking one of the first three posters opens the detail screen with the series id stored on the
 * view. The shared requestQueue is created in onCreate, receives the request only after every tab
 * listener is set, and is cancelled in onDestroy. The settings tab wipes preferences and cache
 * through deleteDir and then ends the process.
 */
package com.minenia.premiummalpha;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

import org.json.JSONObject;

public class SeriesDash extends AppCompatActivity {

    private static final String TAG = "seriesdash";
    /**
     * Owned by this activity: created once in onCreate and cancelled in onDestroy, so a response
     * still pending when the screen closes is dropped instead of touching views of a destroyed
     * activity.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seriesdash);
        // Keeps the display from sleeping while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TextView seriesTextView = findViewById(R.id.series);
        // Initial D-pad focus starts on the series tab instead of whichever view the framework
        // would pick first.
        seriesTextView.requestFocus();
        TextView inicioTextView = findViewById(R.id.inicio);
        TextView canaisTextView = findViewById(R.id.canais);
        TextView canaisiptv = findViewById(R.id.canaisiptv);
        TextView filmesTextView = findViewById(R.id.filmes);
        TextView jogosTextView = findViewById(R.id.jogos);
        TextView configTextView = findViewById(R.id.config);
        // The same singleton is shared across the app; its settings below are applied
        // asynchronously and only limit how often a fetch may hit the server.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)  // Definir o intervalo mínimo para a recuperação de valores (em segundos)
                .build();
        config.setConfigSettingsAsync(configSettings);
        requestQueue = Volley.newRequestQueue(this);
        // No fetch or activate is started here, so getString returns whatever value the singleton
        // already holds under "seriesdash" at this moment, and that value becomes the request URL.
        String url = config.getString("seriesdash");
        // Criar a requisição GET usando JsonObjectRequest
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Converts the org.json object to its string form so Gson can map it onto
                        // SerieResponse; JSON fields with no matching member are skipped and
                        // members with no JSON field keep their Java defaults.
                        Gson gson = new Gson();
                        SerieResponse serieResponse = gson.fromJson(response.toString(), SerieResponse.class);
                        // The code below needs at least four entries: get(0) through get(3) throw
                        // IndexOutOfBoundsException on a shorter list, and a null list throws
                        // NullPointerException. Either way the exception happens inside this
                        // callback, after any earlier posters were loaded but before any listener
                        // is attached.
                        List<Series> serie = serieResponse.getSeries();

                        ImageView imageView = findViewById(R.id.serieImage);
                        ImageView imageView2 = findViewById(R.id.serieImage2);
                        ImageView imageView3 = findViewById(R.id.serieImage3);
                        ImageView imageView4 = findViewById(R.id.serieImage4);

                        // Slot N always shows the image of serie.get(N-1), and the focus and click
                        // listeners below use the same index, so poster, backdrop and id stay
                        // matched.
                        Glide.with(SeriesDash.this).load(serie.get(0).getImagem()).into(imageView);
                        Glide.with(SeriesDash.this).load(serie.get(1).getImagem()).into(imageView2);
                        Glide.with(SeriesDash.this).load(serie.get(2).getImagem()).into(imageView3);
                        Glide.with(SeriesDash.this).load(serie.get(3).getImagem()).into(imageView4);

                        // Fires on both gaining and losing focus. The sound plays on every change,
                        // so moving from one poster to the next plays it once for the poster left
                        // and once for the poster entered. The backdrop is swapped only for the
                        // poster that gains focus.
                        imageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {

                                // Each event creates a fresh MediaPlayer that releases itself in
                                // its completion callback, so overlapping sounds each own a
                                // separate player.
                                MediaPlayer mp = MediaPlayer.create(SeriesDash.this, R.raw.page_change); // mp é o nome do seu MediaPlayer
                                mp.start();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        mediaPlayer.release();
                                    }
                                });
                                if (hasFocus) {
                                    String back = serie.get(0).getBack();
                                    loadImageAsBackground(SeriesDash.this, back);

                                }
                            }
                        });

                        // Same focus behaviour as the first poster, bound to list index 1.
                        imageView2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {

                                MediaPlayer mp = MediaPlayer.create(SeriesDash.this, R.raw.page_change); // mp é o nome do seu MediaPlayer
                                mp.start();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        mediaPlayer.release();
                                    }
                                });
                                if (hasFocus) {
                                    String back = serie.get(1).getBack();
                                    loadImageAsBackground(SeriesDash.this, back);

                                }
                            }
                        });

                        // Same focus behaviour, bound to list index 2.
                        imageView3.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {

                                MediaPlayer mp = MediaPlayer.create(SeriesDash.this, R.raw.page_change); // mp é o nome do seu MediaPlayer
                                mp.start();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        mediaPlayer.release();
                                    }
                                });
                                if (hasFocus) {
                                    String back = serie.get(2).getBack();
                                    loadImageAsBackground(SeriesDash.this, back);

                                }
                            }
                        });

                        // Same focus behaviour, bound to list index 3; this slot also gets a
                        // backdrop even though its click does something different.
                        imageView4.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {

                                MediaPlayer mp = MediaPlayer.create(SeriesDash.this, R.raw.page_change); // mp é o nome do seu MediaPlayer
                                mp.start();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        mediaPlayer.release();
                                    }
                                });
                                if (hasFocus) {
                                    String back = serie.get(3).getBack();
                                    loadImageAsBackground(SeriesDash.this, back);

                                }
                            }
                        });

                        // The series id travels on the view itself as its tag, and the click
                        // listener reads it back from the clicked view rather than capturing the
                        // list.
                        imageView.setTag(serie.get(0).getId());
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                MediaPlayer mp = MediaPlayer.create(SeriesDash.this, R.raw.page_change); // mp é o nome do seu MediaPlayer
                                mp.start();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        mediaPlayer.release();
                                    }
                                });
                                // The (int) cast unboxes the tag as an Integer, so it depends on
                                // setTag above storing an int id; any other tag type throws
                                // ClassCastException here. The id is then passed to
                                // SerieDetailActivity under "series_id".
                                int id = (int) view.getTag();
                                // Criar um Intent para iniciar a próxima activity
                                Intent intent = new Intent(SeriesDash.this, SerieDetailActivity.class);

                                // Adicionar informações ao Intent, se necessário
                                intent.putExtra("series_id", id);

                                // Iniciar a próxima activity
                                startActivity(intent);

                            }
                        });

                        // Second poster: same tag-and-open pattern with the id of list index 1.
                        imageView2.setTag(serie.get(1).getId());
                        imageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                MediaPlayer mp = MediaPlayer.create(SeriesDash.this, R.raw.page_change); // mp é o nome do seu MediaPlayer
                                mp.start();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        mediaPlayer.release();
                                    }
                                });
                                int id = (int) view.getTag();
                                // Criar um Intent para iniciar a próxima activity
                                Intent intent = new Intent(SeriesDash.this, SerieDetailActivity.class);

                                // Adicionar informações ao Intent, se necessário
                                intent.putExtra("series_id", id);

                                // Iniciar a próxima activity
                                startActivity(intent);

                            }
                        });

                        // Third poster: same pattern with the id of list index 2.
                        imageView3.setTag(serie.get(2).getId());
                        imageView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                MediaPlayer mp = MediaPlayer.create(SeriesDash.this, R.raw.page_change); // mp é o nome do seu MediaPlayer
                                mp.start();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        mediaPlayer.release();
                                    }
                                });
                                int id = (int) view.getTag();
                                // Criar um Intent para iniciar a próxima activity
                                Intent intent = new Intent(SeriesDash.this, SerieDetailActivity.class);

                                // Adicionar informações ao Intent, se necessário
                                intent.putExtra("series_id", id);

                                // Iniciar a próxima activity
                                startActivity(intent);

                            }
                        });

                        // The fourth slot gets no tag and opens no detail page. Its image and
                        // backdrop come from serie.get(3), but clicking it starts SeriesActivity
                        // with no extras.
                        imageView4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                MediaPlayer mp = MediaPlayer.create(SeriesDash.this, R.raw.page_change); // mp é o nome do seu MediaPlayer
                                mp.start();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        mediaPlayer.release();
                                    }
                                });
                                Intent intent = new Intent(SeriesDash.this, SeriesActivity.class);

                                // Iniciar a próxima activity
                                startActivity(intent);

                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    // Network errors, and responses that Volley cannot parse as a JSON object,
                    // arrive here and are ignored, so the poster views stay as the layout defines
                    // them and have no listeners.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        // Each navigation tab plays the same sound and starts its target activity without
        // finishing this one.
        inicioTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MediaPlayer mp = MediaPlayer.create(SeriesDash.this, R.raw.page_change); // mp é o nome do seu MediaPlayer
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.release();
                    }
                });
                // Criar um Intent para iniciar a próxima activity
                Intent intent = new Intent(SeriesDash.this, ActivityDash.class);

                // Iniciar a próxima activity
                startActivity(intent);

            }
        });

        // Same pattern as the home tab, targeting ChannelsActivity.
        canaisTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MediaPlayer mp = MediaPlayer.create(SeriesDash.this, R.raw.page_change); // mp é o nome do seu MediaPlayer
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.release();
                    }
                });
                // Criar um Intent para iniciar a próxima activity
                Intent intent = new Intent(SeriesDash.this, ChannelsActivity.class);

                // Iniciar a próxima activity
                startActivity(intent);

            }
        });

        // Same pattern, targeting ChannelsIPTVActivity.
        canaisiptv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MediaPlayer mp = MediaPlayer.create(SeriesDash.this, R.raw.page_change); // mp é o nome do seu MediaPlayer
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.release();
                    }
                });
                // Criar um Intent para iniciar a próxima activity
                Intent intent = new Intent(SeriesDash.this, ChannelsIPTVActivity.class);

                // Iniciar a próxima activity
                startActivity(intent);

            }
        });
        // Same pattern, targeting FilmesDash.
        filmesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MediaPlayer mp = MediaPlayer.create(SeriesDash.this, R.raw.page_change); // mp é o nome do seu MediaPlayer
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.release();
                    }
                });
                // Criar um Intent para iniciar a próxima activity
                Intent intent = new Intent(SeriesDash.this, FilmesDash.class);

                // Iniciar a próxima activity
                startActivity(intent);

            }
        });

        // Same pattern, targeting JogosActivity.
        jogosTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MediaPlayer mp = MediaPlayer.create(SeriesDash.this, R.raw.page_change); // mp é o nome do seu MediaPlayer
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.release();
                    }
                });
                // Criar um Intent para iniciar a próxima activity
                Intent intent = new Intent(SeriesDash.this, JogosActivity.class);

                // Iniciar a próxima activity
                startActivity(intent);

            }
        });

        // The settings tab does not open a screen; it resets stored app data and ends the process.
        configTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the "MyPrefs" file first, then deletes the cache directory and the whole
                // shared_prefs directory, which holds every preference file of the app, not only
                // MyPrefs.
                SharedPreferences preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Limpar todas as preferências
                editor.clear();
                // commit writes synchronously, unlike apply, so the cleared file is on disk before
                // System.exit below ends the process.
                editor.commit(); // Salvar as alterações
                try {
                    // deleteDir signals failure by returning false, not by throwing. Its results
                    // are ignored here, and the catch only handles exceptions thrown during
                    // deletion.
                    deleteDir(getCacheDir());
                    File directory = new File(getApplicationInfo().dataDir, "shared_prefs");
                    deleteDir(directory);
                } catch (Exception e) { e.printStackTrace();}
                // finishAffinity closes the activities of this task before System.exit(0) ends the
                // process, so the next launch starts a new process with the cleared data.
                finishAffinity();
                System.exit(0);
            }
        });

        // Queued last, after every tab listener is set. Volley delivers the response on the main
        // thread, where the poster callbacks above may touch views.
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Respostas que chegariam depois da tela fechada são canceladas
        requestQueue.cancelAll(request -> true);
    }

    /**
     * Static, so any AppCompatActivity can reuse it. The activity's layout must contain
     * R.id.dash_layout: if it does not, dashLayout is null and the callback throws when the image
     * arrives. Color.argb(180, 0, 0, 0) lays black at alpha 180 of 255 (about 71 percent) over the
     * image, darkening it. Each call starts a new Glide load tied to the activity's lifecycle.
     */
    static void loadImageAsBackground(AppCompatActivity activity, String imageUrl) {
        ConstraintLayout dashLayout = activity.findViewById(R.id.dash_layout);

        // Carrega e aplica a imagem como plano de fundo usando o Glide
        Glide.with(activity)
                .load(imageUrl)
                .apply(new RequestOptions().transform(new ColorFilterTransformation(Color.argb(180, 0, 0, 0))))
                .into(new CustomTarget<Drawable>() {
                    // A CustomTarget is used because the result becomes a layout background
                    // instead of being shown in an ImageView.
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // Define o plano de fundo do ConstraintLayout
                        dashLayout.setBackground(resource);
                    }

                    // Nothing is undone when Glide clears the load, so the layout keeps the last
                    // backdrop that was set.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Deletes depth first: for a directory holding a.txt and sub/b.txt, it removes a.txt, then
     * b.txt, then sub, then the directory itself. Returns true only when every step succeeded.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // Children are visited in the order dir.list() returns them, each through a recursive
            // call that handles both files and nested directories.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                // The first failure stops the walk and returns false, leaving later siblings and
                // the directory itself on disk.
                if (!success) {
                    return false;
                }
            }
            // Deleted only after its contents, because File.delete removes a directory only when
            // it is empty.
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            // Null, or a path that is neither an existing file nor a directory (for example one
            // already deleted), yields false.
            return false;
        }
    }
}
