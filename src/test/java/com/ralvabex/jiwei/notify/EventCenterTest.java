/*
 * Registers two handlers whose onEvent methods take different event classes and checks delivery
 * through EventCenter.send. Delivery follows the event's exact class: a SubEventA does not reach
 * the handler for EventA. Registering twice does not double delivery, getId is positive only while
 * registered, and after unregister a handler receives nothing.
 */
package com.ralvabex.jiwei.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvabex.jiwei.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** EventCenter hands an event to the registered handlers whose onEvent takes its class. */
public class EventCenterTest extends AppTestCase {

    public static class EventA extends Event {
    }

    public static class EventB extends Event {
    }

    public static class SubEventA extends EventA {
    }

    private static class HandlerA extends EventHandler {
        final List<Event> got = new ArrayList<>();

        public void onEvent(EventA event) {
            got.add(event);
        }
    }

    private static class HandlerB extends EventHandler {
        final List<Event> got = new ArrayList<>();

        public void onEvent(EventB event) {
            got.add(event);
        }
    }

    @Test
    public void deliversByEventClassWhileRegistered() {
        HandlerA a = new HandlerA();
        HandlerB b = new HandlerB();
        // Before registering, a handler's id is zero or negative.
        assertTrue(a.getId() <= 0);
        a.register();
        // The second register must not add a second subscription; a.got ends with one entry per
        // EventA sent.
        a.register();
        b.register();
        assertTrue(a.getId() > 0 && b.getId() > 0);

        EventA first = new EventA();
        EventB second = new EventB();
        EventCenter.getInstance().send(first);
        EventCenter.getInstance().send(second);
        // A SubEventA is not delivered to HandlerA, so matching uses the exact event class and not
        // its superclasses.
        EventCenter.getInstance().send(new SubEventA());
        assertEquals(Arrays.asList(first), a.got);
        assertEquals(Arrays.asList(second), b.got);

        a.unregister();
        assertTrue(a.getId() <= 0);
        EventCenter.getInstance().send(new EventA());
        EventCenter.getInstance().send(new EventB());
        // After unregister, a's count stays at 1 while b's rises to 2.
        assertEquals(1, a.got.size());
        assertEquals(2, b.got.size());
    }
}
