/*
 * Gathers the chunks of one group, refuses a second chunk with the same chunkId and groupId, and
 * counts as complete once it holds groupSize chunks. getCompleteContent sorts the stored chunks by
 * chunkId and joins their content into one string.
 */
package com.belveren.marshall.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChunkList extends ArrayList<Chunk> {

    private int groupSize;

    public ChunkList(int groupSize) {
        this.groupSize = groupSize;
    }


    /**
     * Only counts entries. Because add drops duplicates, three distinct chunk ids in a group of
     * size 3 make the list complete.
     */
    public boolean isComplete() {
        return this.size() == groupSize;
    }

    public String getCompleteContent() {
        // Sorts the list itself in place, so its stored order changes after this call.
        Collections.sort(this, new ChunkComparator());
        StringBuilder completeContent = new StringBuilder();
        for (Chunk chunk :
                this) {
            completeContent.append(chunk.getContent());
        }
        return completeContent.toString();
    }

    private static class ChunkComparator implements Comparator<Chunk> {
        @Override
        public int compare(Chunk lhs, Chunk rhs) {
            // Subtraction comparison: ids 2 and 0 give 2, so id 0 sorts first.
            return lhs.getChunkId() - rhs.getChunkId();
        }
    }

    @Override
    public boolean add(Chunk object) {
        // A duplicate makes add return false without storing it. Each add scans the whole list, so
        // adding n chunks takes quadratic time.
        return !contains(object) && super.add(object);
    }

    @Override
    public boolean contains(Object object) {
        // Chunks are matched with Chunk.equals, that is by chunkId and groupId, and null entries
        // are skipped. Other types use ArrayList's own contains.
        if (object instanceof Chunk) {
            Chunk chunk = (Chunk) object;
            for (Chunk storedChunk : this) {
                if (storedChunk != null && storedChunk.equals(chunk)) {
                    return true;
                }
            }
            return false;
        } else {
            return super.contains(object);
        }

    }
}
