/*
 * Runs the series browser. Remote Config is fetched and activated first, and only on success is
 * the "series_streams" base URL stored and the Firestore document series/categorias read.
 * Categories are listed with a leading "Favoritos" entry whose empty id makes a click load
 * favourites from the "favorites_series" preferences instead of the network. Other ids are
 * appended to the base URL, and the returned JSON array is turned into Serie objects. Each loaded
 * list gets a new grid adapter, and a long click toggles the series' JSON entry in those
 * preferences and rebinds the grid so its star updates.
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
import com.google.firebase.firestore.DocumentReference;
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

public class SeriesActivity extends AppCompatActivity implements SerieAdapter.OnSerieLongClickListener {

    private static final String TAG = "SeriesActivity";
    private RecyclerView recyclerViewCategories, recyclerViewSeries;
    private FirebaseFirestore db;
    private RequestQueue requestQueue;
    private SerieAdapter serieAdapter;
    /**
     * Set only in the Remote Config completion handler, which is also the only path to
     * fetchCategories, so it is set before any category can be clicked.
     */
    private String baseUrl;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);

        recyclerViewCategories = findViewById(R.id.recyclerViewCategories);
        recyclerViewSeries = findViewById(R.id.recyclerViewSeries);
        db = FirebaseFirestore.getInstance();
        // Shared by every category request this activity makes.
        requestQueue = Volley.newRequestQueue(this);

        setupRemoteConfig(); // Primeiro configurar o Remote Config
    }

    private void setupRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600) // 1 hora
                .build();
        // With a 3600-second minimum interval, fetchAndActivate within an hour of the last fetch
        // reuses cached values instead of contacting the server.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Buscar e ativar os valores mais recentes
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // If the fetch fails, no category list is requested and the screen stays
                        // empty.
                        if (task.isSuccessful()) {
                            baseUrl = mFirebaseRemoteConfig.getString("series_streams");
                            fetchCategories();  // Agora que baseUrl está configurado, podemos buscar as categorias
                        }
                    }
                });
    }


    private void fetchCategories() {
        DocumentReference docRef = db.collection("series").document("categorias");

        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document != null && document.exists()) {
                        // LinkedHashMap keeps insertion order, so Favoritos stays first and the
                        // other categories follow the order getData returns.
                        Map<String, String> categoryMap = new LinkedHashMap<>();

                        // Adiciona a categoria "Favoritos" no início
                        categoryMap.put("Favoritos", ""); // Valor vazio para identificar "Favoritos"

                        for (Map.Entry<String, Object> entry : document.getData().entrySet()) {
                            // Each field name becomes the label, and its value, as text, is the
                            // category id later appended to the base URL.
                            categoryMap.put(entry.getKey(), entry.getValue().toString());
                        }
                        updateCategoryUI(categoryMap);
                    } else {
                        Log.w(TAG, "Documento não encontrado.");
                    }
                } else {
                    Log.w(TAG, "Erro ao buscar documento.", task.getException());
                }
            }
        });
    }


    private void updateCategoryUI(Map<String, String> categories) {
        CategoryAdapter adapter = new CategoryAdapter(categories, new CategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClicked(String categoryId) {
                fetchSeriesForCategory(categoryId);
            }
        });

        recyclerViewCategories.setAdapter(adapter);
        recyclerViewCategories.setLayoutManager(new LinearLayoutManager(this));
    }

    private void fetchSeriesForCategory(String categoryId) {
        // Only the empty id given to Favoritos takes the local branch; writing the literal first
        // keeps the comparison working for a null id.
        if ("".equals(categoryId)) {
            loadFavoriteSeries();
        } else {
            // A category id "12" is appended directly as baseUrl + "12", so the configured value
            // must end where the id belongs.
            String url = baseUrl + categoryId;

            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            List<Serie> serieList = new ArrayList<>();

                            // Each element is parsed in its own try, so an entry missing name,
                            // series_id, cover or rating is skipped while the rest still load.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject serieJson = response.getJSONObject(i);

                                    Serie serie = new Serie();
                                    serie.setName(serieJson.getString("name"));
                                    serie.setSeriesId(serieJson.getInt("series_id"));
                                    serie.setCover(serieJson.getString("cover"));
                                    serie.setRating(serieJson.getDouble("rating"));

                                    // episode_run_time is optional; when it is absent the setter
                                    // is not called.
                                    if (serieJson.has("episode_run_time")) {
                                        serie.setEpisodeRunTime(serieJson.getInt("episode_run_time"));
                                    }


                                    serieList.add(serie);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            updateUI(serieList);
                        }
                    }, new Response.ErrorListener() {
                // Errors are ignored, so the grid keeps whatever list it showed before.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            requestQueue.add(jsonArrayRequest);
        }
    }

    private void loadFavoriteSeries() {
        List<Serie> favoriteSeries = new ArrayList<>();
        SharedPreferences sharedPreferences = getSharedPreferences("favorites_series", Context.MODE_PRIVATE);

        // Each entry is read back as the Serie JSON that toggleSerieInFavorites stores under the
        // series id, so favourites load without a network call.
        Map<String, ?> allEntries = sharedPreferences.getAll();
        Gson gson = new Gson();

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String serieJson = sharedPreferences.getString(entry.getKey(), "");
            Serie serie = gson.fromJson(serieJson, Serie.class);
            favoriteSeries.add(serie);
        }

        updateUI(favoriteSeries);
    }


    /**
     * A new adapter is created for each list rather than swapping data, with this activity as the
     * long-click listener; the grid has five columns.
     */
    private void updateUI(List<Serie> serieList) {
        // Mostrar lista de séries
        serieAdapter = new SerieAdapter(serieList, this);
        recyclerViewSeries.setAdapter(serieAdapter);
        recyclerViewSeries.setLayoutManager(new GridLayoutManager(this, 5));
    }

    @Override
    public void onSerieLongClicked(Serie serie) {
        toggleSerieInFavorites(serie);
    }

    /**
     * The presence of the series id key is the favourite flag, the same test SerieAdapter uses to
     * show the star.
     */
    private void toggleSerieInFavorites(Serie serie) {
        SharedPreferences sharedPreferences = getSharedPreferences("favorites_series", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (sharedPreferences.contains(String.valueOf(serie.getSeriesId()))) {
            // Se a série já está nos favoritos, removê-la.
            editor.remove(String.valueOf(serie.getSeriesId()));
            editor.apply();
            Toast.makeText(this, "Série Removida dos favoritos", Toast.LENGTH_SHORT).show();
        } else {
            // Se a série não está nos favoritos, adicioná-la.
            Gson gson = new Gson();
            // The whole Serie is stored so loadFavoriteSeries can rebuild the list from
            // preferences alone.
            String serieJson = gson.toJson(serie);
            editor.putString(String.valueOf(serie.getSeriesId()), serieJson);
            editor.apply();
            Toast.makeText(this, "Série Adicionada aos favoritos", Toast.LENGTH_SHORT).show();
        }

        // Rebinding every row makes onBindViewHolder reread the preferences and update the star.
        // The list itself is unchanged, so under Favoritos a removed series stays visible until
        // the category is loaded again.
        serieAdapter.notifyDataSetChanged();
    }
}
