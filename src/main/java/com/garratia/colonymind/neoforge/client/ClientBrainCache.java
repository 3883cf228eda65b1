package com.garratia.colonymind.neoforge.client;

import com.garratia.colonymind.neoforge.net.BrainView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Client cache of the last brain snapshot received for each citizen id. */
public final class ClientBrainCache {

    /**
     * Both maps are keyed by citizen id and written together in put. Concurrent maps allow writes
     * and reads from different threads.
     */
    private static final Map<Integer, BrainView> CACHE = new ConcurrentHashMap<>();
    private static final Map<Integer, Long> STAMP = new ConcurrentHashMap<>();

    private ClientBrainCache() {}

    public static void put(int citizenId, BrainView view) {
        CACHE.put(citizenId, view);
        STAMP.put(citizenId, System.currentTimeMillis());
    }

    public static BrainView get(int citizenId) {
        return CACHE.get(citizenId);
    }

    /**
     * Returns the milliseconds of the last put, or 0 if nothing was received for that id.
     */
    public static long stamp(int citizenId) {
        return STAMP.getOrDefault(citizenId, 0L);
    }
}
