/*
 * Gives each Event subclass an integer id that is allocated on first request from a shared counter
 * and kept in a static map, so all instances of one class report the same id.
 */
package com.ralvabex.jiwei.notify;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Event {
    public static final Map<Class<? extends Event>, Integer> eventIds = new HashMap<>();
    private static final AtomicInteger ID_ALLOCATE = new AtomicInteger();
    private int mEventId = -1;

    public static int getEventId(Class<? extends Event> eventClass) {
        Integer eventId = eventIds.get(eventClass);
        if (eventId == null) {
            // The counter starts at 0, so the first class asked for gets 1 and the next gets 2; a
            // subclass gets its own id, not its parent's.
            eventId = ID_ALLOCATE.addAndGet(1);
            eventIds.put(eventClass, eventId);
        }
        return eventId;
    }

    public final int getEventId() {
        if (mEventId < 0) {
            mEventId = getEventId(getClass());
        }
        return mEventId;
    }
}
