/*
 * Stand-in for the voice-assistant host app, which cannot be had here: a message that carries a
 * payload.
 */
package com.xiaomi.ai.api.common;

public class Message<T> {
    private final T payload;

    public Message(T payload) { this.payload = payload; }

    public T getPayload() { return payload; }
}
