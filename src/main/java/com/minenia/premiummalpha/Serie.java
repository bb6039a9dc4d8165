/*
 * The field names match the series_streams keys, so Gson reads and writes them directly; the
 * camelCase accessor names do not change the JSON.
 */
package com.minenia.premiummalpha;

/**
 * Uma série de series_streams; também guardada em JSON nos favoritos.
 */
public class Serie {
    private String name;
    /**
     * A plain int, so an entry without series_id parses as 0.
     */
    private int series_id;
    /**
     * Null when the entry has no cover key.
     */
    private String cover;
    /**
     * A missing rating or episode_run_time parses as 0.0 and 0.
     */
    private double rating;
    private int episode_run_time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSeriesId() {
        return series_id;
    }

    public void setSeriesId(int seriesId) {
        this.series_id = seriesId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getEpisodeRunTime() {
        return episode_run_time;
    }

    public void setEpisodeRunTime(int episodeRunTime) {
        this.episode_run_time = episodeRunTime;
    }
}
