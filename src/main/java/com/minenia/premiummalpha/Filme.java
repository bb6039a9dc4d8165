package com.minenia.premiummalpha;

/**
 * Filme em destaque do filmesdash: id, pôster (imagem) e fundo (back).
 */
public class Filme {
    private int id;
    private String imagem;
    private String back;

    public int getId() {
        return id;
    }

    public String getImagem() {
        return imagem;
    }

    public String getBack() {
        return back;
    }
}
