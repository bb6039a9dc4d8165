/*
 * Gson wrapper that reads the list of categories from the JSON key "Filmes".
 */
package com.minenia.premiummalpha;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoriaResponse {
    @SerializedName("Filmes")
    public List<Categoria> categorias;
}
