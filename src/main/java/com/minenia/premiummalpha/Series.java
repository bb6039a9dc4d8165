package com.minenia.premiummalpha;

/**
 * Série em destaque do seriesdash: id, pôster (imagem) e fundo (back).
 */
public class Series {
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
