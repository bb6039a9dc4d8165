/*
 * Groups EPG events into EpgDay entries by the MM-dd part of their start time, keeping each day's
 * events in input order. Events whose time is null or shorter than ten characters all go into a
 * single group.
 */
package com.minenia.premiummalpha;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpgHelper {

    public static List<EpgDay> groupEpgByDay(List<OutputJSON.ChannelData.EpgEvent> epgEvents) {
        Map<String, List<OutputJSON.ChannelData.EpgEvent>> epgByDay = new HashMap<>();
        // A null event list throws here; an empty one yields an empty day list.
        for (OutputJSON.ChannelData.EpgEvent epgEvent : epgEvents) {
            String date = extractDateFromEpgEvent(epgEvent);

            if (!epgByDay.containsKey(date)) {
                epgByDay.put(date, new ArrayList<>());
            }

            epgByDay.get(date).add(epgEvent);
        }

        List<EpgDay> epgDays = new ArrayList<>();
        // The days come out in HashMap iteration order, not by date, so callers that need
        // chronological order must sort.
        for (Map.Entry<String, List<OutputJSON.ChannelData.EpgEvent>> entry : epgByDay.entrySet()) {
            epgDays.add(new EpgDay(entry.getKey(), entry.getValue()));
        }

        return epgDays;
    }

    private static String extractDateFromEpgEvent(OutputJSON.ChannelData.EpgEvent epgEvent) {
        // Day key is the MM-dd part of a time string starting with yyyy-MM-dd
        if (epgEvent.getTime() != null && epgEvent.getTime().length() >= 10) {
            // substring(5, 10) takes characters 5 through 9, so in "yyyy-MM-ddT..." it yields
            // "MM-dd". Those characters are not checked to be digits.
            return epgEvent.getTime().substring(5, 10);
        }

        return "";
    }

}
