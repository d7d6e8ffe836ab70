package com.lorradex.events;

/** Something that happened, handed to an EventSink. */
public interface Event {
}
