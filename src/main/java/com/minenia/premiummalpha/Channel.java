/*
 * Plain holder of a channel's name, logo, address, EPG events and numeric ID, with no constructor
 * or accessors of its own.
 */
package com.minenia.premiummalpha;

import java.util.List;

public class Channel {
    private String name;
    private String logo;
    private String address;
    private List<EpgEvent> epg;
    private int ID;
}
