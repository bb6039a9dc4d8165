/*
 * Reads the games URL from Remote Config's "jogos" key and requests it with Volley as a JSON
 * array. On success the parsed championships go to CampeonatoAdapter. On error the list stays
 * empty. The screen uses whatever config values are already active and does not fetch them itself.
 */
package com.minenia.premiummalpha;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;

/**
 * Campeonatos e os seus jogos, lidos da URL em Remote Config "jogos".
 */
public class JogosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jogos);
        // Final so the response listener can set the adapter on it when the reply arrives.
        final RecyclerView campeonatosRecyclerView = findViewById(R.id.campeonatosRecyclerView);
        campeonatosRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        String url = FirebaseRemoteConfig.getInstance().getString("jogos");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The JSONArray is turned back into text so Gson can map each element to a
                        // Campeonato with its nested jogos.
                        List<Campeonato> campeonatos = new Gson().fromJson(response.toString(), new TypeToken<List<Campeonato>>(){}.getType());
                        campeonatosRecyclerView.setAdapter(new CampeonatoAdapter(campeonatos, JogosActivity.this));
                    }
                }, new Response.ErrorListener() {
            // Em caso de erro a lista fica vazia
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Volley delivers the response on the main thread, so the listener may call setAdapter
        // directly.
        Volley.newRequestQueue(this).add(jsonArrayRequest);
    }
}
