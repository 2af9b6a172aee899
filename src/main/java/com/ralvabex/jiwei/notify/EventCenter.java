package com.ralvabex.jiwei.notify;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Hands each sent event to the onEvent method of every registered handler that takes its class.
 * Delivery runs at once on the sender's thread: the controllers send from the main looper, where
 * ResponseHandler brings every http reply, so handlers may touch views.
 */
public class EventCenter {
    private static final String TAG = "EventCenter";

    private static EventCenter instance = new EventCenter();

    /**
     * Receivers by event id (see {@link Event#getEventId(Class)}), in the order they registered.
     */
    private final Map<Integer, List<Receiver>> receivers = new HashMap<>();

    private int lastHandlerId = 0;

    private EventCenter() {
    }

    public static EventCenter getInstance() {
        return instance;
    }

    /**
     * Finds the handler's public onEvent methods with one Event parameter and gives the handler a
     * new id. A handler already registered is left as it is.
     */
    @SuppressWarnings("unchecked")
    public synchronized void register(EventHandler handler) {
        if (handler.getId() > 0) {
            return;
        }
        handler.setId(++lastHandlerId);
        for (Method method : handler.getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.getName().equals("onEvent") && params.length == 1
                    && Event.class.isAssignableFrom(params[0])) {
                // Handlers are often private inner classes, whose public methods still need this.
                method.setAccessible(true);
                int eventId = Event.getEventId((Class<? extends Event>) params[0]);
                List<Receiver> list = receivers.get(eventId);
                if (list == null) {
                    list = new ArrayList<>();
                    receivers.put(eventId, list);
                }
                list.add(new Receiver(handler, method));
            }
        }
    }

    public synchronized void unregister(EventHandler handler) {
        if (handler.getId() <= 0) {
            return;
        }
        for (List<Receiver> list : receivers.values()) {
            Iterator<Receiver> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().handler == handler) {
                    iterator.remove();
                }
            }
        }
        handler.setId(0);
    }

    /**
     * Calls the handlers registered for the event's own class. A handler that unregisters while
     * the event is delivered still gets this one event.
     */
    public void send(Event event) {
        List<Receiver> targets;
        synchronized (this) {
            List<Receiver> list = receivers.get(event.getEventId());
            if (list == null || list.isEmpty()) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (Receiver receiver : targets) {
            try {
                receiver.method.invoke(receiver.handler, event);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "cannot call " + receiver.method, e);
            } catch (InvocationTargetException e) {
                // The handler's own failure is thrown on, as if it had been called directly.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }
    }

    private static class Receiver {
        final EventHandler handler;
        final Method method;

        Receiver(EventHandler handler, Method method) {
            this.handler = handler;
            this.method = method;
        }
    }
}
