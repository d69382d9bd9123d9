/*
 * Builds an EventRecord from a name, its parameters and the current time, then hands it to the
 * EventStore instance obtained for the given context.
 */
package com.alsatec.center.analytics;

import android.content.Context;

import com.alsatec.center.payload.EventRecord;

import java.util.Map;

public class EventReporter {

    private static String eventName = "AppOpen";

    private static long lastReportTime = 0;
    private static long reportCount = 0;

    public static void reportEvent(Context context, String name, Map<String, String> param) {

        EventRecord eventRecord = new EventRecord();

        eventRecord.setEventId(name);
        eventRecord.setEventContent(param);
        // Creation time is wall-clock epoch milliseconds.
        eventRecord.setCreateTime(System.currentTimeMillis());

        EventStore eventStore = EventStore.getInstance(context);
        eventStore.add(eventRecord);
    }


}
