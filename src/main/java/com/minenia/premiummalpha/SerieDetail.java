/*
 * Plain fields that Gson fills from the series-info JSON by matching each field name to a JSON
 * key, which is why the names keep the payload's snake_case.
 */
package com.minenia.premiummalpha;

import java.util.List;
import java.util.Map;

public class SerieDetail {
    public Info info;
    /**
     * Episodes grouped by season and keyed by the season number as text; SerieDetailActivity looks
     * them up with String.valueOf(seasonNumber).
     */
    public Map<String, List<Episode>> episodes;
    public List<Season> seasons;
    public SerieData serie_data;



    public static class Info {
        public String name;
        public String cover;
        public List<String> backdrop_path;
        public String plot;
        public String cast;
        public String director;
        public String genre;
        /**
         * Both spellings are declared so either key fills a field; SerieDetailActivity displays
         * only releaseDate.
         */
        public String releaseDate;
        public String release_date;
        public int tmdb_id;
        public String youtube_trailer;
        public String episode_run_time;
        public double rating;
        public String o_name;
        public String kinopoisk_url;

    }



    public static class SerieData {
        public String last_modified;
        public int series_id;
        public String name;
        public String title;
        public String year;
        public List<Integer> category_ids;
        public String category_id;
        public String stream_type;
        public double rating_5based;

    }

}
