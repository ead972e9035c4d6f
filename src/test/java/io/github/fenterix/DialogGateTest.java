/*
 * Checks how DialogGate stores one query per dialog id. An entry is read back only inside a TTL
 * window that starts at its recording time. An oversized query leaves the stored one in place, and
 * the store holds at most 128 dialogs.
 */
package io.github.fenterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DialogGateTest {
    @Test
    public void queryExpiresAtTwoMinutesAndFromTheFuture() {
        DialogGate gate = new DialogGate();
        gate.record("d1", "导航去西门", 1_000);
        // The entry is live from the recording time up to but not including recording time plus
        // TTL_MS, so 1_000 + TTL_MS itself already returns null.
        assertEquals("导航去西门", gate.query("d1", 1_000 + DialogGate.TTL_MS - 1));
        assertNull(gate.query("d1", 1_000 + DialogGate.TTL_MS));
        gate.record("d2", "导航去西门", 5_000);
        // A query time earlier than the recording time, 4_999 against 5_000, also returns null.
        assertNull(gate.query("d2", 4_999));
    }

    @Test
    public void oversizedQueryKeepsEarlierEntry() {
        DialogGate gate = new DialogGate();
        gate.record("d1", "导航去西门", 0);
        // The 4097-character text neither replaces nor removes d1's earlier query.
        gate.record("d1", "x".repeat(4097), 0);
        assertEquals("导航去西门", gate.query("d1", 0));
    }

    @Test
    public void capEvictsTheLeastRecentlyRecordedOf128() {
        DialogGate gate = new DialogGate();
        for (int i = 0; i < 128; i++) gate.record("d" + i, "q" + i, 0);
        // Recording d0 again makes it the newest, so adding d128 as the 129th key evicts d1, the
        // oldest key not recorded again.
        gate.record("d0", "again", 0);
        gate.record("d128", "q128", 0);
        assertEquals("again", gate.query("d0", 0));
        assertNull(gate.query("d1", 0));
        assertEquals("q128", gate.query("d128", 0));
    }
}
