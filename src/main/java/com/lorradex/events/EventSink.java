/*
 * Implementations take events through handle, between the start and stop calls.
 */
package com.lorradex.events;

/** Receives events between start and stop. */
public interface EventSink {
    void start();

    void stop();

    void handle(Event event);
}
