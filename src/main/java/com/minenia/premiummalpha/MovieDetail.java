/*
 * Shape of the movie-info JSON, made of an "info" object and a "movie_data" object. Gson fills it
 * by matching key names to field names, hence the snake_case fields. Keys absent from the JSON
 * leave their fields at Java defaults.
 */
package com.minenia.premiummalpha;

import java.util.List;

public class MovieDetail {

    public Info info;
    public MovieData movie_data;

    /**
     * Descriptive metadata. The detail screen parses duration as an "h:m:s" string, halves rating
     * for a five-star bar and shows only the first backdrop_path entry.
     */
    public static class Info {
        public String actors;
        public String age;
        public List<String> backdrop_path;
        public int bitrate;
        public String cast;
        public String country;
        public String cover_big;
        public String description;
        public String director;
        public String duration;
        public int duration_secs;
        public int episode_run_time;
        public String genre;
        public String kinopoisk_url;
        public String movie_image;
        public String mpaa_rating;
        public String name;
        public String o_name;
        public String plot;
        public double rating;
        public int rating_count_kinopoisk;
        public String release_date;
        public String releasedate;
        public List<String> subtitles;
        public int tmdb_id;
        public String youtube_trailer;
    }

    /**
     * Catalog entry for the stream; the detail screen reads only year from it.
     */
    public static class MovieData {
        public String added;
        public String category_id;
        public List<Integer> category_ids;
        public String container_extension;
        public String custom_sid;
        public String direct_source;
        public String name;
        public int stream_id;
        public String title;
        public String year;
    }
}
