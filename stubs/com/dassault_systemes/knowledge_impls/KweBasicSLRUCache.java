// Stand-in for the ENOVIA server (not its code): a small segmented LRU cache. New entries enter
// the probation segment; a hit moves one to the protected segment, whose overflow falls back to
// probation; probation overflow is dropped. The value handler, if any, dates the entries.
package com.dassault_systemes.knowledge_impls;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;

public class KweBasicSLRUCache {
    /** Computes the value of a key that the cache misses. */
    public interface CacheFiller<K, V> {
        V compute(K key);
    }

    private static final class Entry {
        final Object key, value;
        Object date;

        Entry(Object key, Object value, Object date) {
            this.key = key;
            this.value = value;
            this.date = date;
        }
    }

    private final int probationSize, protectedSize;
    private final KweBasicSLRUCacheManager.ValueHandler handler;
    private final LinkedList<Entry> probation = new LinkedList<>(), protectedEntries = new LinkedList<>();

    KweBasicSLRUCache(int probationSize, int protectedSize, KweBasicSLRUCacheManager.ValueHandler handler) {
        this.probationSize = probationSize;
        this.protectedSize = protectedSize;
        this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    public synchronized <K, V> V getCachedValue(K key, CacheFiller<K, V> filler) {
        Entry entry = take(protectedEntries, key);
        if (entry == null) {
            entry = take(probation, key);
        }
        Object now = handler == null ? null : handler.getCurrentDate();
        if (entry != null && (handler == null || handler.isUptodate(entry.date, now))) {
            if (handler != null && handler.resetAgeOnAccess()) {
                entry.date = now;
            }
            protectedEntries.addFirst(entry);
            if (protectedEntries.size() > protectedSize) {
                probation.addFirst(protectedEntries.removeLast());
            }
        } else {
            entry = new Entry(key, filler.compute(key), now);
            probation.addFirst(entry);
        }
        if (probation.size() > probationSize) {
            probation.removeLast();
        }
        return (V) entry.value;
    }

    /** Removes and returns the entry of a key from a segment, or null. */
    private static Entry take(LinkedList<Entry> segment, Object key) {
        for (Iterator<Entry> it = segment.iterator(); it.hasNext();) {
            Entry entry = it.next();
            if (Objects.equals(entry.key, key)) {
                it.remove();
                return entry;
            }
        }
        return null;
    }

    synchronized void clear() {
        probation.clear();
        protectedEntries.clear();
    }
}
