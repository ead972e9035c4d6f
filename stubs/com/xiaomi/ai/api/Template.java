/*
 * Stand-in for the voice-assistant host app, which cannot be had here: the payload that carries
 * the user's spoken query.
 */
package com.xiaomi.ai.api;

public final class Template {
    private Template() {}

    public static final class Query {
        private final String text;

        public Query(String text) { this.text = text; }

        public String getText() { return text; }
    }
}
