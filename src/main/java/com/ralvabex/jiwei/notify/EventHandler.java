package com.ralvabex.jiwei.notify;

/**
 * Receives events from {@link EventCenter} while registered. A subclass declares one public
 * onEvent(SomeEvent) method for each event class it takes; the method may return void or boolean.
 */
public class EventHandler {

    /**
     * Given by EventCenter on register, 0 while not registered.
     */
    private int id = 0;

    public void register() {
        EventCenter.getInstance().register(this);
    }

    public void unregister() {
        EventCenter.getInstance().unregister(this);
    }

    /**
     * A positive id while registered, 0 otherwise.
     */
    public int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }
}
