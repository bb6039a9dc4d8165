/*
 * The field names match the vods_streams keys, so Gson fills them directly; the camelCase accessor
 * names are only Java names and do not change the JSON.
 */
package com.minenia.premiummalpha;

/**
 * Um filme de vods_streams; também guardado em JSON nos favoritos.
 */
public class Movie {
    private String name;
    /**
     * A plain int, so an entry without stream_id parses as 0.
     */
    private int stream_id;
    private String stream_icon;
    /**
     * A missing rating or episode_run_time parses as 0.0 and 0 respectively.
     */
    private double rating;
    private int episode_run_time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStreamId() {
        return stream_id;
    }

    public void setStreamId(int streamId) {
        this.stream_id = streamId;
    }

    public String getStreamIcon() {
        return stream_icon;
    }

    public void setStreamIcon(String streamIcon) {
        this.stream_icon = streamIcon;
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
