package com.ypy.eventbus;

/**
 * Stand-in for the com.ypy.eventbus copy of EventBus: it hands every call on to greenrobot's
 * EventBus 2.4.0, which has the same API and the same onEvent* subscriber convention.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus(de.greenrobot.event.EventBus.getDefault());
    private final de.greenrobot.event.EventBus bus;

    private EventBus(de.greenrobot.event.EventBus bus) {
        this.bus = bus;
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }

    public boolean isRegistered(Object subscriber) {
        return bus.isRegistered(subscriber);
    }
}
