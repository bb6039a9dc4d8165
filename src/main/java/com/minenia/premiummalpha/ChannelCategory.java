/*
 * A plain holder filled through its setters rather than by Gson; name and channels stay null until
 * they are set.
 */
package com.minenia.premiummalpha;

import java.util.List;

/**
 * Categoria montada a partir do id_categoria dos canais (ou virtual: -1 A-Z, -2 favoritos).
 */
public class ChannelCategory {
    private int id;
    private String name;
    private List<OutputJSON.ChannelData> channels;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<OutputJSON.ChannelData> getChannels() {
        return channels;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show through this
     * category.
     */
    public void setChannels(List<OutputJSON.ChannelData> channels) {
        this.channels = channels;
    }
}
