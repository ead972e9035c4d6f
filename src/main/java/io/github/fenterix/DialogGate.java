/*
 * Remembers the most recent spoken query for each dialog id, with the time it was recorded, so
 * that a later step in the same dialog can look it up. Both `record` and `query` prune expired
 * entries first and are synchronized on the instance, which guards the one shared map. The map
 * holds at most 128 dialogs, and the oldest entries are evicted first.
 */
package io.github.fenterix;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

final class DialogGate {
    static final class Entry {
        final String query;
        final long time;
        Entry(String query, long time) { this.query = query; this.time = time; }
    }

    /**
     * An entry whose age reaches 120000 ms (two minutes) is removed on the next prune, so a lookup
     * after that returns null.
     */
    static final long TTL_MS = 120_000;
    private static final int LIMIT = 128;
    private final LinkedHashMap<String, Entry> dialogs = new LinkedHashMap<>();

    synchronized void record(String dialogId, String query, long now) {
        prune(now);
        // Invalid input is dropped after pruning, so a 4097-character query leaves any earlier
        // entry for that dialog in place.
        if (dialogId == null || dialogId.isEmpty() || query == null || query.length() > 4096) return;
        // Removing before putting moves a re-recorded dialog to the end of the insertion order; a
        // plain put keeps its old position, and the size cap below would then evict it too early.
        dialogs.remove(dialogId);
        dialogs.put(dialogId, new Entry(query, now));
        while (dialogs.size() > LIMIT) dialogs.remove(dialogs.keySet().iterator().next());
    }

    synchronized String query(String dialogId, long now) {
        prune(now);
        Entry entry = dialogs.get(dialogId);
        return entry == null ? null : entry.query;
    }

    // Drops entries that are expired or stamped in the future.
    private void prune(long now) {
        Iterator<Map.Entry<String, Entry>> iterator = dialogs.entrySet().iterator();
        while (iterator.hasNext()) {
            long age = now - iterator.next().getValue().time;
            if (age < 0 || age >= TTL_MS) iterator.remove();
        }
    }
}
