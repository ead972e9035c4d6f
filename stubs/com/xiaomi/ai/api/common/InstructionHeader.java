/*
 * Stand-in for the voice-assistant host app, which cannot be had here: an instruction's header,
 * whose dialog id may be absent.
 */
package com.xiaomi.ai.api.common;

import java.util.Optional;

public class InstructionHeader {
    private final String dialogId;

    public InstructionHeader(String dialogId) { this.dialogId = dialogId; }

    public Optional<String> getDialogId() { return Optional.ofNullable(dialogId); }
}
