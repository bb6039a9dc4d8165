/*
 * One channel from the canais_url list; ActivityDash files it under the Canal with an equal
 * category_id, and its stream_id identifies it in the preview.
 */
package com.minenia.premiummalpha;

/**
 * Um canal de canais_url.
 */
public class CanalDetalhe {
    private int stream_id;
    private String name;
    private String stream_icon;
    private String category_id;
    // Estado local (favoritos), não vem do JSON
    private transient boolean favorite;

    /**
     * A plain int, so an entry without stream_id parses as 0.
     */
    public int getStream_id() {
        return stream_id;
    }

    public String getName() {
        return name;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getCategory_id() {
        return category_id;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
