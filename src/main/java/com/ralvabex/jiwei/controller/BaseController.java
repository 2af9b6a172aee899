/*
 * Base for the controller singletons. It gives each subclass the shared EventCenter for posting
 * results and a static pool of five scheduled threads for running work now or after a delay.
 */
package com.ralvabex.jiwei.controller;

import com.ralvabex.jiwei.notify.Event;
import com.ralvabex.jiwei.notify.EventCenter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BaseController {
    protected BaseController() {}

    EventCenter eventCenter = EventCenter.getInstance();

    protected void postEvent(Event event) {
        eventCenter.send(event);
    }

    /**
     * Static, so all controllers share one pool. After shutdownExecutor, the executor rejects
     * further execute or schedule calls.
     */
    private static ScheduledExecutorService executor = Executors.newScheduledThreadPool(5);

    /**
     * Runs the task as soon as a pool thread is free.
     */
    protected void execute(Runnable runnable) {
        executor.schedule(runnable, 0, TimeUnit.SECONDS);
    }

    protected void schedule(Runnable runnable, int seconds, TimeUnit timeUnit) {
        executor.schedule(runnable, seconds, timeUnit);
    }

    public static void shutdownExecutor() {
        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

}
