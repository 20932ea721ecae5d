/*
 * Holds a process-wide single map from group id to ChunkList where incoming chunks are collected.
 * addChunk creates a group's list on its first chunk and reports whether the group is now
 * complete. getCompleteContent then joins that group's pieces and can drop the group from the map.
 * The map is a plain HashMap with no locking, so calls must come from one thread or be
 * synchronized by the caller.
 */
package com.belveren.marshall.model;

import java.util.HashMap;

public class ChunkStorage {
    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    private static ChunkStorage ourInstance = new ChunkStorage();
    private HashMap<Long, ChunkList> chunkStorage = new HashMap<>();

    public static ChunkStorage getInstance() {
        return ourInstance;
    }

    private ChunkStorage() {
    }

    public boolean addChunk(Chunk chunk) {
        ChunkList list = chunkStorage.get(chunk.getGroupId());
        if (list == null) {
            // The group size comes from whichever chunk of the group arrives first; groupSize on
            // later chunks is not checked.
            list = new ChunkList(chunk.getGroupSize());
            chunkStorage.put(chunk.getGroupId(), list);
        }
        list.add(chunk);
        return list.isComplete();
    }

    /**
     * Returns null for an unknown group or one still missing pieces. With removeFromStorage false,
     * the list stays, and a later call returns the same content again.
     */
    public String getCompleteContent(long groupId, boolean removeFromStorage) {
        ChunkList list = chunkStorage.get(groupId);
        if (list != null && list.isComplete()) {
            String content = list.getCompleteContent();
            if (removeFromStorage) {
                chunkStorage.remove(groupId);
            }
            return content;
        } else return null;
    }

    /**
     * 1500 gives exp = 1, prefix 'k' and 1500 / 1000 = 1.5, so the result is "1.5 kb". Values
     * below 1000, including negatives, return e.g. "999 b". The format uses the default locale, so
     * the decimal mark can differ.
     */
    public static String humanReadableBitSize(long bit) {
        int unit = 1000;
        if (bit < unit) return bit + " b";
        int exp = (int) (Math.log(bit) / Math.log(unit));
        String pre = ("kMGTPE").charAt(exp - 1) + "";
        return String.format("%.1f %sb", bit / Math.pow(unit, exp), pre);
    }
}
