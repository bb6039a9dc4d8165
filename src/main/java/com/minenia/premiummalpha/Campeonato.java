package com.minenia.premiummalpha;

import java.util.List;

/**
 * Campeonato do Remote Config "jogos": nome e os seus jogos.
 */
public class Campeonato {
    private String nome;
    private List<Jogo> jogos;

    public String getNome() {
        return nome;
    }

    public List<Jogo> getJogos() {
        return jogos;
    }
}
