/*
 * Shows one series' details. onCreate takes "series_id" from the intent, fetchSerieDetails builds
 * a URL from the Remote Config value "series_info" and requests it with Volley, and Gson parses
 * the response into a SerieDetail kept in a field. updateUI fills the header views and adds a
 * button per season; tapping one calls showEpisodesForSeason, which reads that field and rebuilds
 * the episode list. Each episode button opens VideoPlayerActivity with the "serie_link" value plus
 * the episode id. Its background carries a red overlay sized by the saved playback position in
 * "video_prefs" against the episode duration.
 */
package com.minenia.premiummalpha;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.List;

public class SerieDetailActivity extends AppCompatActivity {

    private static final String TAG = "SerieDetailActivity";
    private TextView seriesIdTextView;
    private RequestQueue requestQueue;
    /**
     * Assigned in fetchSerieDetails and read again by the episode click handlers; those handlers
     * exist only after a response has arrived, so it is set by then.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Set by the response handler before updateUI runs; showEpisodesForSeason reads it from here
     * rather than taking it as a parameter.
     */
    private SerieDetail serieDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie_detail);

        seriesIdTextView = findViewById(R.id.seriesIdTextView);

        Intent intent = getIntent();
        // -1 is the default when the extra is absent and is treated as having no id.
        int seriesId = intent.getIntExtra("series_id", -1);
        Log.d(TAG, "Received seriesId from Intent: " + seriesId);

        if (seriesId != -1) {
            seriesIdTextView.setText(String.valueOf(seriesId));
            fetchSerieDetails(seriesId);
        } else {
            seriesIdTextView.setText("Series ID não encontrado.");
        }
    }

    private void fetchSerieDetails(int seriesId) {
        // Only the values already active on the singleton are read; this screen does not fetch or
        // activate Remote Config itself.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Obter a URL base do remote config
        String baseUrl = mFirebaseRemoteConfig.getString("series_info");

        // Construir a URL completa para a solicitação
        String url = baseUrl + "&series_id=" + seriesId;

        // The id is appended as "&series_id=<id>", so the configured value must already contain a
        // query string; id 1234 adds "&series_id=1234".
        Log.d(TAG, "Fetching details from: " + url);
        // Each call creates its own queue, kept in the field so onDestroy can cancel whatever is
        // still pending.
        requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Received response: " + response);
                        Gson gson = new Gson();
                        // SerieDetail fields are matched to JSON keys by name, and keys with no
                        // matching field are ignored; a body that is not valid JSON makes fromJson
                        // throw inside this listener.
                        serieDetail = gson.fromJson(response, SerieDetail.class);
                        updateUI(serieDetail);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; the screen keeps showing the id text set in
                        // onCreate.
                        Log.e(TAG, "Erro ao buscar detalhes da série: ", error);

                    }
                });
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Respostas que chegariam depois da tela fechada são canceladas
        if (requestQueue != null) {
            // The predicate accepts every request, so all requests still in this queue are
            // cancelled.
            requestQueue.cancelAll(request -> true);
        }
    }

    /**
     * Header fields all come from info, and the date shown is releaseDate, not release_date.
     */
    private void updateUI(SerieDetail serieDetail) {
        String name = serieDetail.info.name;
        String releaseDate = serieDetail.info.releaseDate;
        String cover = serieDetail.info.cover;
        List<String> backdropPaths = serieDetail.info.backdrop_path; // Mantemos como List<String>
        String plot = serieDetail.info.plot;

        TextView nameTextView = findViewById(R.id.nameTextView);
        TextView releaseDateTextView = findViewById(R.id.releaseDateTextView);
        ImageView coverImageView = findViewById(R.id.coverImageView);
        ImageView backdropImageView = findViewById(R.id.backdropImageView);
        TextView plotTextView = findViewById(R.id.plotTextView);



        nameTextView.setText(name);
        releaseDateTextView.setText(releaseDate);

        Glide.with(this)
                .load(cover)
                .into(coverImageView);

        // Carregar apenas a primeira imagem de backdrop (se disponível)
        if (backdropPaths != null && !backdropPaths.isEmpty()) {
            Glide.with(this)
                    .load(backdropPaths.get(0)) // Acesse a primeira posição da lista
                    .into(backdropImageView);
        }
        plotTextView.setText(plot);



        // Criar botões para cada temporada e listar os episódios da temporada correspondente
        LinearLayout seasonsContainer = findViewById(R.id.seasonsContainer);
        // Each season becomes an inflated row added to seasonsContainer, in the order the seasons
        // arrive in the response.
        for (Season season : serieDetail.seasons) {
            View seasonButtonView = getLayoutInflater().inflate(R.layout.season_button_layout, seasonsContainer, false);

            ImageView seasonCoverImageView = seasonButtonView.findViewById(R.id.seasonCoverImageView);
            TextView seasonNameTextView = seasonButtonView.findViewById(R.id.seasonNameTextView);
            TextView airDateTextView = seasonButtonView.findViewById(R.id.airDateTextView);
            TextView episodeCountTextView = seasonButtonView.findViewById(R.id.episodeCountTextView);

            // Carregar a imagem do cover da temporada ou usar imagem padrão
            Glide.with(this)
                    .load(season.cover)
                    .error(R.drawable.bg_vod_more)  // Uma imagem padrão caso o link esteja incorreto
                    .into(seasonCoverImageView);

            seasonNameTextView.setText(season.name);
            airDateTextView.setText(season.air_date);
            // An episode_count of 8 shows "Episódios : 8".
            episodeCountTextView.setText(String.format("Episódios : %d", season.episode_count));

            seasonButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // season_number, not the season's position in the list, is the key used to
                    // look up episodes.
                    showEpisodesForSeason(season.season_number);
                }
            });

            seasonsContainer.addView(seasonButtonView);
        }
    }



    private void showEpisodesForSeason(int seasonNumber) {
        // The map keys are strings, so season 2 is looked up as "2".
        List<Episode> episodes = serieDetail.episodes.get(String.valueOf(seasonNumber));

        // Limpar a lista de episódios existente
        LinearLayout episodesContainer = findViewById(R.id.episodesContainer);
        // Clearing first makes a second season tap replace the list instead of appending to it.
        episodesContainer.removeAllViews();
        // Temporada listada sem episódios no mapa: a lista fica vazia
        if (episodes == null) return;

        for (final Episode episode : episodes) {
            final View episodeButtonView = getLayoutInflater().inflate(R.layout.episodes_button_layout, episodesContainer, false);

            ImageView episodeImageView = episodeButtonView.findViewById(R.id.episodeImageView);
            TextView episodeTitleTextView = episodeButtonView.findViewById(R.id.episodeTitleTextView);
            TextView episodePlotTextView = episodeButtonView.findViewById(R.id.episodePlotTextView);
            TextView episodeDurationTextView = episodeButtonView.findViewById(R.id.episodeDurationTextView);

            // Carregar a imagem do episódio
            Glide.with(this)
                    .load(episode.getInfo().getMovie_image())
                    .placeholder(R.drawable.img_movie_more)
                    .into(episodeImageView);

            // Strips the show name and SxxExx prefix when present; see formatEpisodeTitle.
            episodeTitleTextView.setText(formatEpisodeTitle(episode.getTitle()));

            String plot = episode.getInfo().getPlot();
            // A null or empty plot falls back to a fixed message.
            plot = (plot == null || plot.isEmpty()) ? "Sem sinopse disponível!" : plot;
            episodePlotTextView.setText(plot);

            String duration = episode.getInfo().getDuration();
            // A missing duration is shown as the literal text "null";
            // calculateEpisodeWatchedPercentage further down still gets the original value and
            // treats it as zero length.
            duration = (duration == null || duration.isEmpty()) ? "null" : duration;
            episodeDurationTextView.setText(duration);

            double rating = episode.getInfo().getRating(); // A avaliação original (0-10)
            RatingBar episodeRatingBar = episodeButtonView.findViewById(R.id.episodeRatingBar);
            // If the layout has no view with this id, the rating step is skipped.
            if (episodeRatingBar != null) {
                // A rating of 7.0 becomes 3.5 stars.
                float ratingOutOfFive = (float) ((rating / 10.0) * 5.0); // Converter para uma escala de 0 a 5
                episodeRatingBar.setRating(ratingOutOfFive);
            }

            episodeButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Buscar a URL base no Remote Config
                    String baseUrl = mFirebaseRemoteConfig.getString("serie_link");

                    // Concatenar o baseUrl com o ID do episódio
                    String videoUrl = baseUrl + episode.getId();

                    // Iniciar a VideoPlayerActivity com o URL do vídeo
                    Intent intent = new Intent(SerieDetailActivity.this, VideoPlayerActivity.class);
                    // The player gets both the full URL and the raw episode id, the same number
                    // getSavedPosition uses in its "position_" key.
                    intent.putExtra("video_url", videoUrl);
                    intent.putExtra("stream_id", episode.getId());
                    startActivity(intent);
                }
            });

            // Obter a porcentagem assistida do episódio e criar o fundo durante o layout
            float watchedPercentage = calculateEpisodeWatchedPercentage(episode.getId(), episode.getInfo().getDuration());
            // The width is zero until the row has been laid out, so the drawable is built in a
            // Runnable posted to the UI thread that runs after addView and reads the measured
            // width.
            episodeButtonView.post(new Runnable() {
                @Override
                public void run() {
                    int width = episodeButtonView.getWidth();
                    episodeButtonView.setBackground(createButtonDrawable(watchedPercentage, width));
                }
            });

            // Adicionar a visão inflada ao contêiner
            episodesContainer.addView(episodeButtonView);
        }
    }

    /**
     * Stacks the button selector under a translucent red layer and insets that layer from the
     * right so it covers only the watched share of the width: a width of 400 with 0.25 watched
     * gives a right inset of 300, leaving red over the leftmost 100 pixels.
     */
    private LayerDrawable createButtonDrawable(float watchedPercentage, int width) {
        Drawable baseLayer = getResources().getDrawable(R.drawable.button_selector); // Fundo original

        // Red with alpha 0x50 of 0xFF.
        ColorDrawable overlayDrawable = new ColorDrawable(Color.parseColor("#50ff0000")); // Vermelho com transparência

        // Criar uma LayerDrawable com as camadas de fundo
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{baseLayer, overlayDrawable});

        // Definir a inserção para que a camada vermelha preencha a porcentagem assistida
        layerDrawable.setLayerInset(1, 0, 0, (int)(width * (1 - watchedPercentage)), 0);

        return layerDrawable;
    }






    /**
     * For "Show - S01E02 - Pilot" the match succeeds and everything through " - S01E02 - " is
     * removed, leaving "Pilot"; titles without that pattern come back unchanged. The season and
     * episode numbers must each be exactly two digits.
     */
    public String formatEpisodeTitle(String originalTitle) {
        // Verificar se o título está no formato esperado "Nome do Programa - SxxExx - Título do Episódio"
        if (originalTitle.matches(".* - S\\d{2}E\\d{2} - .*")) {
            return originalTitle.replaceAll(".* - S\\d{2}E\\d{2} - ", "");
        }

        // Retornar o título original se não corresponder ao formato esperado
        return originalTitle;
    }

    /**
     * Divides the saved position by the parsed duration: 1,275,000 ms saved against "00:42:30"
     * (2,550,000 ms) gives 0.5. A zero length, including a missing duration, yields 0 and so no
     * red overlay.
     */
    private float calculateEpisodeWatchedPercentage(int episodeId, String duration) {
        long totalDuration = convertDurationToMillis(duration);
        long savedPosition = getSavedPosition(episodeId);

        if (totalDuration == 0) return 0;
        return (float) savedPosition / totalDuration;
    }

    /**
     * Expects "H:M:S" with at least three colon-separated numeric parts; fewer parts or
     * non-numeric text make the parse throw. "01:05:10" gives (3600 + 300 + 10) × 1000 = 3,910,000
     * ms.
     */
    private long convertDurationToMillis(String duration) {
        // Sem duração informada, tratar como zero
        if (duration == null || duration.isEmpty()) return 0;
        String[] parts = duration.split(":");
        long hours = Long.parseLong(parts[0]);
        long minutes = Long.parseLong(parts[1]);
        long seconds = Long.parseLong(parts[2]);
        return (hours * 3600 + minutes * 60 + seconds) * 1000; // Converter para milissegundos
    }

    private long getSavedPosition(int episodeId) {
        SharedPreferences prefs = getSharedPreferences("video_prefs", Context.MODE_PRIVATE);
        // Same preferences file and "position_" prefix that SerieAdapter reads, here keyed by
        // episode id; a missing key returns 0.
        return prefs.getLong("position_" + episodeId, 0);
    }





}
