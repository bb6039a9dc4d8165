/*
 * Holds one EPG event's id, name, start and end times, and playback URL as strings.
 */
package com.minenia.premiummalpha;

public class EpgEvent {

    private String id;
    private String name;
    private String time;
    private String endTime;

    private String playbackUrl;

}
