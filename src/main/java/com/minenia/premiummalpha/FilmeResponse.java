/*
 * Lets Gson read the object-shaped reply; getFilmes returns null when "filmes" is absent.
 */
package com.minenia.premiummalpha;

import java.util.List;

/**
 * Resposta de filmesdash: {"filmes":[...]}.
 */
public class FilmeResponse {
    private List<Filme> filmes;

    public List<Filme> getFilmes() {
        return filmes;
    }
}
