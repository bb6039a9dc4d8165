/*
 * Holds one category read by Gson from the categoria_canais list, together with the channels
 * ActivityDash attaches to it after both lists have loaded, by matching category_id.
 */
package com.minenia.premiummalpha;

import java.util.ArrayList;
import java.util.List;

/**
 * Categoria de canais (categoria_canais) com os canais que lhe pertencem.
 */
public class Canal {
    private String category_id;
    private String category_name;
    // Preenchida pela atividade, não vem do JSON
    private transient List<CanalDetalhe> detalhesCanais = new ArrayList<>();

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public List<CanalDetalhe> getDetalhesCanais() {
        return detalhesCanais;
    }

    public void setDetalhesCanais(List<CanalDetalhe> detalhesCanais) {
        this.detalhesCanais = detalhesCanais;
    }

    /**
     * Called once for each channel whose category_id matches; the list starts empty because Gson
     * skips the transient field and keeps its initializer, so nothing here dedupes repeated
     * channels.
     */
    public void addDetalheCanal(CanalDetalhe detalhe) {
        detalhesCanais.add(detalhe);
    }
}
