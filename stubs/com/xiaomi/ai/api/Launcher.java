/*
 * Stand-in for the voice-assistant host app, which cannot be had here: the payload that launches
 * another app, with an intent that names the app, the kind of launch and the URI.
 */
package com.xiaomi.ai.api;

import java.util.Optional;

public final class Launcher {
    private Launcher() {}

    public static final class LaunchApp {
        private final IntentInfo intent;

        public LaunchApp(IntentInfo intent) { this.intent = intent; }

        public Optional<IntentInfo> getIntent() { return Optional.ofNullable(intent); }
    }

    public static final class IntentInfo {
        private final String type;
        private final String pkgName;
        private String uri;

        public IntentInfo(String type, String pkgName, String uri) {
            this.type = type;
            this.pkgName = pkgName;
            this.uri = uri;
        }

        public String getType() { return type; }

        public String getPkgName() { return pkgName; }

        public String getUri() { return uri; }

        public void setUri(String uri) { this.uri = uri; }
    }
}
