/*
 * Shows movie categories and a grid of movies. Category ids come from a Firestore document, and
 * the movie lists come from a JSON endpoint whose base address is read from Remote Config. Control
 * runs from onCreate to setupRemoteConfig, then to fetchCategories only after a successful config
 * fetch, then to updateCategoryUI. A category click goes to fetchMoviesForCategory, which either
 * reads local favorites or sends a Volley request, and both paths end in updateUI. A long press
 * toggles the movie in the "favorites" SharedPreferences file, keyed by stream id, with the
 * movie's Gson JSON as the value.
 */
package com.minenia.premiummalpha;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the long-click callback so that each MovieAdapter built in updateUI reports long
 * presses back here, passing this activity as the listener.
 */
public class VodsActivity extends AppCompatActivity implements MovieAdapter.OnMovieLongClickListener{
    private static final String TAG = "VodsActivity";

    private RecyclerView recyclerViewCategories;
    private RecyclerView recyclerViewMovies;
    private FirebaseFirestore db;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Prefix for movie list URLs, set only when Remote Config activates successfully; categories
     * are shown only after that, so any category click sees it set.
     */
    private String baseUrl;
    private RequestQueue requestQueue;
    /**
     * Replaced on every updateUI call, so toggleMovieInFavorites always notifies the adapter
     * currently on screen.
     */
    private MovieAdapter movieAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vods);

        recyclerViewCategories = findViewById(R.id.recyclerViewCategories);
        recyclerViewMovies = findViewById(R.id.recyclerViewMovies);

        db = FirebaseFirestore.getInstance();
        requestQueue = Volley.newRequestQueue(this);

        // Starts the loading chain; no categories appear until the config fetch completes, and if
        // it fails fetchCategories is never called.
        setupRemoteConfig();
    }

    private void setupRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A 3600-second minimum interval means fetchAndActivate reuses the cached config for up to
        // an hour instead of contacting the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            baseUrl = mFirebaseRemoteConfig.getString("vods_streams");
                            fetchCategories();
                        }
                    }
                });
    }

    private void fetchCategories() {
        db.collection("filmes").document("categorias")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document != null && document.exists()) {

                                // LinkedHashMap keeps insertion order, so "Favoritos" stays first
                                // and the Firestore fields follow in the order getData returns
                                // them. If the document also has a "Favoritos" field, its value
                                // overwrites the empty one but the entry keeps first position.
                                Map<String, String> categories = new LinkedHashMap<>();
                                categories.put("Favoritos", "");
                                for (Map.Entry<String, Object> entry : document.getData().entrySet()) {
                                    // The value is converted with toString, so a numeric field
                                    // such as 12 becomes the id "12" that is later appended to
                                    // baseUrl.
                                    categories.put(entry.getKey(), entry.getValue().toString());
                                }
                                updateCategoryUI(categories);
                            } else {
                                Log.w(TAG, "Documento não encontrado.");
                            }
                        } else {
                            Log.w(TAG, "Erro ao buscar documento.", task.getException());
                        }
                    }
                });
    }

    /**
     * A new CategoryAdapter is built on every call; its click callback passes the map value, not
     * the display key, to fetchMoviesForCategory.
     */
    private void updateCategoryUI(Map<String, String> categories) {
        CategoryAdapter adapter = new CategoryAdapter(categories, new CategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClicked(String categoryId) {
                fetchMoviesForCategory(categoryId);
            }
        });
        recyclerViewCategories.setAdapter(adapter);
        recyclerViewCategories.setLayoutManager(new LinearLayoutManager(this));
    }

    private void fetchMoviesForCategory(String categoryId) {
        // The empty id is the value stored under "Favoritos", so that entry reads local storage
        // instead of making a request.
        if ("".equals(categoryId)) {
            loadFavoriteMovies();
            return;
        }
        // The id is appended as-is, with no separator or encoding added.
        String url =  baseUrl + categoryId;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<Movie> movies = new ArrayList<>();
                        for (int i = 0; i < response.length(); i++) {
                            // Each item is parsed inside its own try, so an item missing name,
                            // stream_id, stream_icon or rating is skipped while the rest still
                            // load. episode_run_time is optional and left unset when absent.
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Movie movie = new Movie();
                                movie.setName(jsonObject.getString("name"));
                                movie.setStreamId(jsonObject.getInt("stream_id"));
                                movie.setStreamIcon(jsonObject.getString("stream_icon"));
                                movie.setRating(jsonObject.getDouble("rating"));
                                if (jsonObject.has("episode_run_time")) {
                                    movie.setEpisodeRunTime(jsonObject.getInt("episode_run_time"));
                                }

                                movies.add(movie);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Called even when every item failed, in which case the grid shows an
                        // empty list.
                        updateUI(movies); // Atualizar a UI com a lista de filmes
                    }
                },
                new Response.ErrorListener() {
                    // Errors are ignored, so the grid keeps whatever it showed before.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        requestQueue.add(jsonArrayRequest);
    }
    private void loadFavoriteMovies() {
        List<Movie> favoriteMovies = new ArrayList<>();
        SharedPreferences prefs = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        Map<String, ?> allFavorites = prefs.getAll();
        Gson gson = new Gson();

        // Itere sobre os itens nas SharedPreferences e converta de volta para Movie
        for (Map.Entry<String, ?> entry : allFavorites.entrySet()) {
            // "favorites_ids" é a lista de canais favoritos (ChannelsActivity e
            // ChannelsIPTVActivity), que usam o mesmo arquivo: não é um filme
            if ("favorites_ids".equals(entry.getKey())) continue;
            // The other keys are stream ids and values are the Gson JSON written by
            // toggleMovieInFavorites(), so each entry maps back to one Movie.
            String movieJson = prefs.getString(entry.getKey(), "");
            // Each value is rebuilt into a Movie with the same Gson mapping that
            // toggleMovieInFavorites used to write it.
            Movie movie = gson.fromJson(movieJson, Movie.class);
            favoriteMovies.add(movie);
        }

        updateUI(favoriteMovies); // Atualize a UI com a lista de filmes favoritos
    }

    /**
     * Builds a fresh adapter and a 5-column grid on each call, replacing both the previous list
     * and the previous layout manager.
     */
    private void updateUI(List<Movie> movies) {
        movieAdapter = new MovieAdapter(movies,this);
        recyclerViewMovies.setAdapter(movieAdapter);
        recyclerViewMovies.setLayoutManager(new GridLayoutManager(this, 5));
    }

    @Override
    public void onMovieLongClicked(Movie movie) {
        toggleMovieInFavorites(movie);
    }
    private void toggleMovieInFavorites(Movie movie) {
        SharedPreferences prefs = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The stream id as a string is the storage key, so whether that key is present decides
        // between removing and adding. For example, stream id 42 is stored under the key "42".
        if (prefs.contains(String.valueOf(movie.getStreamId()))) {
            // Remover dos favoritos
            editor.remove(String.valueOf(movie.getStreamId()));
            // apply writes to disk asynchronously, but the in-memory preferences change at once,
            // so a later contains or getAll sees the update.
            editor.apply();
            Toast.makeText(this, "Filme Removido dos favoritos", Toast.LENGTH_SHORT).show();
        } else {
            // Adicionar aos favoritos
            Gson gson = new Gson();
            String movieJson = gson.toJson(movie);
            editor.putString(String.valueOf(movie.getStreamId()), movieJson);
            editor.apply();
            Toast.makeText(this, "Filme Adicionado aos favoritos", Toast.LENGTH_SHORT).show();

        }
        // Only rebinds the current list. In the favorites view the list is not reloaded, so a
        // removed movie stays visible until "Favoritos" is selected again.
        movieAdapter.notifyDataSetChanged();
    }

}
