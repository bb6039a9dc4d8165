/*
 * Lets Gson read the object-shaped reply; its entries are Series, the featured type, not Serie.
 */
package com.minenia.premiummalpha;

import java.util.List;

/**
 * Resposta de seriesdash: {"series":[...]}.
 */
public class SerieResponse {
    private List<Series> series;

    public List<Series> getSeries() {
        return series;
    }
}
