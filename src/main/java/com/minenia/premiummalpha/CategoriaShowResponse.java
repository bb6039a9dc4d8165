/*
 * Gson wrapper that reads the list of categories from the JSON key "Series".
 */
package com.minenia.premiummalpha;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoriaShowResponse {
    @SerializedName("Series")
    public List<Categoria> categorias;
}
