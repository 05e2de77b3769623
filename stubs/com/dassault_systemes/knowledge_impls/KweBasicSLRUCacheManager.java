// Stand-in for the ENOVIA server (not its code): the named SLRU caches.
package com.dassault_systemes.knowledge_impls;

import java.util.HashMap;
import java.util.Map;

public class KweBasicSLRUCacheManager {
    /** Dates the entries of a cache and tells whether one is still up to date. */
    public abstract static class ValueHandler {
        public abstract boolean resetAgeOnAccess();

        public abstract Object getCurrentDate();

        public abstract boolean isUptodate(Object previousDate, Object currentDate);

        public abstract void disposeHandler();
    }

    private static final Map<String, KweBasicSLRUCache> caches = new HashMap<>();

    public static synchronized KweBasicSLRUCache get(String name) {
        return caches.get(name);
    }

    /** The named cache, made from the sizes PROBATION and PROTECTED and the VALUEHANDLER if missing. */
    public static synchronized KweBasicSLRUCache getOrCreate(String name, Map props) {
        return caches.computeIfAbsent(name, n -> new KweBasicSLRUCache((Integer) props.get("PROBATION"),
                (Integer) props.get("PROTECTED"), (ValueHandler) props.get("VALUEHANDLER")));
    }

    /** Empties one cache. */
    public static synchronized void cleanOneCache4ODT(String name) {
        KweBasicSLRUCache cache = caches.get(name);
        if (cache != null) {
            cache.clear();
        }
    }
}
