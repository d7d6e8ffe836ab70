/*
 * Keeps one optional event sink and relays start, stop and events to it only when
 * Platform.apiLevel is at least 4700; below that, calls do nothing.
 */
package com.lorradex.handler;

import com.lorradex.events.Event;
import com.lorradex.events.EventSink;
import com.lorradex.platform.Platform;

/**
 * Holds the active handler and passes calls on to it once the platform level is at least 4700.
 */
public class HandlerSlot {
    private EventSink handler;

    public void stop() {
        if (Platform.apiLevel >= 4700 && handler != null) {
            handler.stop();
            // Cleared after stopping, so forward and start do nothing until a new sink is set.
            handler = null;
        }
    }

    public void dispatchEvent(EventSink sink) {
        // Replaces any earlier sink without stopping it, at any API level.
        handler = sink;
    }

    public void forward(Event event) {
        if (Platform.apiLevel >= 4700) {
            // Read once, so the null check and the call use one reference.
            EventSink current = handler;
            if (current != null) {
                current.handle(event);
            }
        }
    }

    public boolean isEmpty() {
        if (Platform.apiLevel >= 4700) {
            return handler == null;
        }
        // Below 4700 the slot reports empty even when a sink is stored.
        return true;
    }

    public void start() {
        if (Platform.apiLevel >= 4700) {
            EventSink current = handler;
            if (current != null) {
                current.start();
            }
        }
    }
}
