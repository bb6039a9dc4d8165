/*
 * Plain season record with public snake_case fields and no behavior; callers set and read the
 * fields directly.
 */
package com.minenia.premiummalpha;

public class Season {
    public int id;
    public String name;
    public String overview;
    public String air_date;
    public int season_number;
    public int episode_count;
    public String cover_big;
    public String cover;
}
