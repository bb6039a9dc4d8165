/*
 * Shows one movie's details for the "stream_id" extra, where -1 means none was passed. onCreate
 * starts fetchMovieDetails, whose Volley response Gson parses into MovieDetail before handing it
 * to updateUI. updateUI fills the views and starts a TMDb logo lookup in Portuguese, falling back
 * to English when no logo comes back. The request queue is created only in fetchMovieDetails; the
 * logo requests reuse it, which works because they are issued only from updateUI. The play
 * button's background shows the fraction watched, taken from the position saved under
 * "video_prefs", and tapping the button starts VideoPlayerActivity.
 */
package com.minenia.premiummalpha;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailActivity extends AppCompatActivity {
    private static final String TAG = "MovieDetailActivity";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private TextView streamIdTextView;
    private RequestQueue requestQueue;
    private MovieDetail movieDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_detail);

        streamIdTextView = findViewById(R.id.streamIdTextView);
        // O botão play lê "vod_link" daqui, com ou sem stream id
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // -1 is the absent default and doubles as the sentinel checked below.
        int streamId = getIntent().getIntExtra("stream_id", -1);

        if (streamId != -1) {
            streamIdTextView.setText(String.valueOf(streamId));
            fetchMovieDetails(streamId);
        } else {
            streamIdTextView.setText("Stream ID não encontrado.");
        }

        Button closeButton = findViewById(R.id.botaovoltar);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button playButton = findViewById(R.id.botaoplay);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is appended directly, so "vod_link" must end where the id belongs.
                String baseUrl = mFirebaseRemoteConfig.getString("vod_link");
                // For a stream id of 42 the URL is the "vod_link" value followed by "42"; with no
                // extra it ends in "-1".
                String videoUrl = baseUrl + streamId;

                Intent intent = new Intent(MovieDetailActivity.this, VideoPlayerActivity.class);
                intent.putExtra("video_url", videoUrl);
                intent.putExtra("stream_id", streamId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Respostas que chegariam depois da tela fechada são canceladas
        if (requestQueue != null) {
            // The queue exists only if fetchMovieDetails ran, which needs a stream id. The filter
            // accepts every request, so TMDb logo requests are dropped too.
            requestQueue.cancelAll(request -> true);
        }
    }

    /**
     * Stacks the button's selector under a translucent green layer and insets that layer from the
     * right by the unwatched share of the width, so green covers the left progress fraction. For
     * example, width 400 and progress 0.25 give an inset of 300, leaving 100 px green. Progress 0
     * hides the overlay, while a width of 0 makes the overlay cover the whole button.
     */
    private LayerDrawable createButtonDrawable(float progress, int width) {
        ColorDrawable overlayDrawable = new ColorDrawable(Color.parseColor("#50016316")); // Verde translúcido
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.button_selector);

        Drawable[] layers = {backgroundDrawable, overlayDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        // Ajusta a largura da camada de progresso com base no progresso
        layerDrawable.setLayerInset(1, 0, 0, (int) ((1 - progress) * width), 0);

        return layerDrawable;
    }

    private void fetchMovieDetails(int vodId) {
        String baseUrl = mFirebaseRemoteConfig.getString("vod_info");

        // The id is appended as "&vod_id=", so "vod_info" must already carry a query string; id 42
        // adds "&vod_id=42".
        String url = baseUrl + "&vod_id=" + vodId;

        // A new queue is created on each call; the TMDb lookups later add to this same instance,
        // and onDestroy cancels it.
        requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        // Gson fills MovieDetail by matching JSON key names; the parsed object is
                        // stored in the field as well as passed on.
                        movieDetail = gson.fromJson(response, MovieDetail.class);
                        updateUI(movieDetail);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        requestQueue.add(stringRequest);
    }

    /**
     * Runs from the Volley response callback, which Volley delivers on the main thread, so views
     * are touched directly. The backdrop is loaded only when the list has an entry, and only from
     * its first one; the cover is loaded unconditionally.
     */
    private void updateUI(MovieDetail movieDetail) {
        ImageView backdropImageView = findViewById(R.id.backdropImageView);
        ImageView coverImageView = findViewById(R.id.coverImageView);
        TextView movieNameTextView = findViewById(R.id.movieNameTextView);
        ImageView movieLogoImageView = findViewById(R.id.movieLogoImageView);
        TextView actorsTextView = findViewById(R.id.actorsTextView);
        TextView plotTextView = findViewById(R.id.plotTextView);
        TextView yearAndDurationTextView = findViewById(R.id.yearAndDurationTextView);

        if (movieDetail.info.backdrop_path != null && !movieDetail.info.backdrop_path.isEmpty()) {
            String backdropUrl = movieDetail.info.backdrop_path.get(0);
            Glide.with(this).load(backdropUrl).into(backdropImageView);
        }

        Glide.with(this).load(movieDetail.info.cover_big).into(coverImageView);

        movieNameTextView.setText(movieDetail.info.name);
        actorsTextView.setText(movieDetail.info.actors);
        plotTextView.setText(movieDetail.info.plot);

        yearAndDurationTextView.setText("Ano " + movieDetail.movie_data.year + " | Duração: " + movieDetail.info.duration);

        // The text title is shown first; useLogoFromResponse swaps it for the logo only once a
        // TMDb logo path has been read.
        movieLogoImageView.setVisibility(View.GONE);
        movieNameTextView.setVisibility(View.VISIBLE);

        int tmdbId = movieDetail.info.tmdb_id;
        fetchTmdbLogo(tmdbId);


        RatingBar ratingBar = findViewById(R.id.ratingBar);
        // The feed's rating is halved for a five-star bar, so 7.4 becomes 3.7.
        float rating = (float) (movieDetail.info.rating / 2);
        ratingBar.setRating(rating);


        ProgressBar watchedProgressBar = findViewById(R.id.watchedProgressBar);


        int streamId = getIntent().getIntExtra("stream_id", -1);
        // Duration comes from the "h:m:s" string here, not from episode_run_time as in the movie
        // list.
        float watchedPercentage = calculateWatchedPercentage(streamId, movieDetail.info.duration);


        updateButtonProgress(watchedPercentage);


        final Button playButton = findViewById(R.id.botaoplay);
        // The first update can run before the button is laid out, when getWidth() is 0 and the
        // overlay spans the whole button. Posting reruns it from the message queue, by which time
        // the button usually has its measured width.
        playButton.post(new Runnable() {
            @Override
            public void run() {
                int streamId = getIntent().getIntExtra("stream_id", -1);
                float watchedPercentage = calculateWatchedPercentage(streamId, movieDetail.info.duration);
                updateButtonProgress(watchedPercentage);
            }
        });
    }

    /**
     * Asks TMDb for the movie's images in Portuguese. A non-empty "logos" array is used, and an
     * empty one triggers the English request. A body without "logos" throws JSONException, which
     * is printed, and the text title stays visible.
     */
    private void fetchTmdbLogo(int tmdbId) {
        String apiKey = "YOUR_TMDB_API_KEY";
        String baseUrl = "https://api.themoviedb.org/3/movie/" + tmdbId + "/images?api_key=" + apiKey + "&language=pt";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, baseUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray logos = jsonObject.getJSONArray("logos");

                            if (logos.length() > 0) {
                                useLogoFromResponse(logos);
                            } else {

                                fetchLogoInEnglish(tmdbId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Erro ao buscar logotipo no TMDb em português: ", error);
                    }
                });

        requestQueue.add(stringRequest);
    }

    /**
     * English fallback. The array is passed on even when empty; useLogoFromResponse then fails on
     * index 0 and keeps the text title.
     */
    private void fetchLogoInEnglish(int tmdbId) {
        String apiKey = "YOUR_TMDB_API_KEY";
        String baseUrl = "https://api.themoviedb.org/3/movie/" + tmdbId + "/images?api_key=" + apiKey + "&language=en";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, baseUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray logos = jsonObject.getJSONArray("logos");
                            useLogoFromResponse(logos);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Erro ao buscar logotipo no TMDb em inglês: ", error);
                    }
                });

        requestQueue.add(stringRequest);
    }

    /**
     * Only the first logo is used, and its file_path is appended to the original-size image base.
     * The visibility swap comes after the path is read, so a missing entry or field throws before
     * either view changes.
     */
    private void useLogoFromResponse(JSONArray logos) {
        try {
            String logoPath = logos.getJSONObject(0).getString("file_path");

            String logoUrl = "https://www.themoviedb.org/t/p/original" + logoPath;

            ImageView movieLogoImageView = findViewById(R.id.movieLogoImageView);
            Glide.with(this).load(logoUrl).into(movieLogoImageView);

            movieLogoImageView.setVisibility(View.VISIBLE);
            TextView movieNameTextView = findViewById(R.id.movieNameTextView);
            movieNameTextView.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects exactly "h:m:s", so "01:45:30" gives 6330000 ms. A missing or empty duration gives 0.
     * Fewer than three parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
     * NumberFormatException.
     */
    private long convertDurationToMillis(String duration) {
        // Sem duração informada, tratar como zero
        if (duration == null || duration.isEmpty()) return 0;
        String[] parts = duration.split(":");
        long hours = Long.parseLong(parts[0]) * 3600;
        long minutes = Long.parseLong(parts[1]) * 60;
        long seconds = Long.parseLong(parts[2]);
        return (hours + minutes + seconds) * 1000;
    }

    /**
     * Position in milliseconds, stored under the same "position_<id>" key that the movie list
     * reads; 0 when nothing was saved.
     */
    private long getSavedPosition(int streamId) {
        SharedPreferences prefs = getSharedPreferences("video_prefs", MODE_PRIVATE);
        return prefs.getLong("position_" + streamId, 0);
    }

    /**
     * A duration of "01:40:00" is 6,000,000 ms, so a saved position of 1,500,000 gives 0.25. A
     * zero duration returns 0 instead of dividing, which would yield NaN or infinity.
     */
    private float calculateWatchedPercentage(int streamId, String duration) {
        long totalDuration = convertDurationToMillis(duration);
        long savedPosition = getSavedPosition(streamId);

        // Log para verificar os valores
        Log.d(TAG, "Total Duration (ms): " + totalDuration);
        Log.d(TAG, "Saved Position (ms): " + savedPosition);

        if (totalDuration == 0) return 0;

        return (float) savedPosition / totalDuration;

    }

    /**
     * The width is read at call time, so the result depends on whether layout has happened; the
     * new background replaces the previous one.
     */
    private void updateButtonProgress(float watchedPercentage) {
        final Button button = findViewById(R.id.botaoplay);
        int buttonWidth = button.getWidth(); // Obtém a largura atual do botão
        LayerDrawable buttonDrawable = createButtonDrawable(watchedPercentage, buttonWidth);
        button.setBackground(buttonDrawable);
    }
}
