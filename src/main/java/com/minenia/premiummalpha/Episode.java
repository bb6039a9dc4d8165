/*
 * Gson target for one entry in a season's episode list; the nested Info holds the per-episode
 * image, plot, duration and rating, all read-only.
 */
package com.minenia.premiummalpha;

/**
 * Um episódio de series_info ("episodes" por temporada).
 */
public class Episode {
    private int id;
    private String title;
    private Info info;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null when the entry has no info object, so check it before reading its fields.
     */
    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String movie_image;
        private String plot;
        private String duration;
        /**
         * A double, so a missing rating reads as 0.0; duration stays the string as delivered.
         */
        private double rating;

        public String getMovie_image() {
            return movie_image;
        }

        public String getPlot() {
            return plot;
        }

        public String getDuration() {
            return duration;
        }

        public double getRating() {
            return rating;
        }
    }
}
