/*
 * Stand-in for the voice-assistant host app, which cannot be had here: a message that the host
 * acts on, with a header that names its dialog.
 */
package com.xiaomi.ai.api.common;

public class Instruction<T> extends Message<T> {
    private final InstructionHeader header;

    public Instruction(InstructionHeader header, T payload) {
        super(payload);
        this.header = header;
    }

    public InstructionHeader getHeader() { return header; }
}
