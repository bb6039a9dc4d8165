/*
 * Pairs a date string with that day's EPG events; both are fixed in the constructor and only read
 * afterwards.
 */
package com.minenia.premiummalpha;

import java.util.List;

/**
 * Os eventos de EPG de um dia.
 */
public class EpgDay {
    private String date;
    private List<OutputJSON.ChannelData.EpgEvent> events;

    /**
     * Keeps the events list as passed, without copying it.
     */
    public EpgDay(String date, List<OutputJSON.ChannelData.EpgEvent> events) {
        this.date = date;
        this.events = events;
    }

    public String getDate() {
        return date;
    }

    public List<OutputJSON.ChannelData.EpgEvent> getEvents() {
        return events;
    }
}
