/*
 * Plain JUnit tests of the ChunkStorage singleton's group assembly, plus StringUtils splitting and
 * joining and the size formatter.
 */
package com.belveren.marshall.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belveren.marshall.util.StringUtils;

import org.junit.Test;

import java.util.Arrays;

public class ChunkStorageTest {

    /**
     * The storage is a process-wide singleton, so each test uses its own group id to avoid seeing
     * chunks left by other tests.
     */
    private final ChunkStorage storage = ChunkStorage.getInstance();

    @Test
    public void completeContentOnlyWhenGroupIsWholeAndDroppedOnlyWhenAsked() {
        long groupId = 5001L;
        // Index 1 of 2 arrives first and the group stays incomplete. Adding index 0 completes it,
        // and the content is joined in index order, not in arrival order.
        assertFalse(storage.addChunk(new Chunk(1, 2, groupId, "world")));
        assertNull(storage.getCompleteContent(groupId, true));
        assertTrue(storage.addChunk(new Chunk(0, 2, groupId, "hello ")));

        // Passing false reads the content and keeps the group; passing true reads it and drops it,
        // so the next lookup returns null.
        assertEquals("hello world", storage.getCompleteContent(groupId, false));
        assertEquals("hello world", storage.getCompleteContent(groupId, true));
        assertNull(storage.getCompleteContent(groupId, false));
    }

    @Test
    public void splitInChunkAndJoin() {
        // With 7 characters and size 3, the pieces are 3, 3 and 1 characters; an exact multiple
        // leaves no short tail.
        assertEquals(Arrays.asList("abc", "def", "g"), StringUtils.splitInChunk("abcdefg", 3));
        assertEquals(Arrays.asList("abc", "def"), StringUtils.splitInChunk("abcdef", 3));
        assertEquals("abcdefg", StringUtils.joinStringList(Arrays.asList("abc", "def", "g")));
    }

    @Test
    public void humanReadableBitSize() {
        assertEquals("999 b", ChunkStorage.humanReadableBitSize(999));
        assertEquals(String.format("%.1f Mb", 2.5), ChunkStorage.humanReadableBitSize(2_500_000));
    }
}
