/*
 * Round-trips a Marshall through serialize and unserialize and checks that each value comes back
 * with its original type: a string, a long, a boolean, a double array, a string list and a
 * Parcelable Chunk. The size check confirms that no entries are lost or added.
 */
package com.belveren.marshall.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MarshallTest {

    @Test
    public void serializedValuesComeBackTyped() {
        Marshall marshall = new Marshall();
        marshall.putString("s", "text");
        // The value 1L << 40 lies outside int range, so this catches a long being narrowed.
        marshall.putLong("l", 1L << 40);
        marshall.putBoolean("b", true);
        marshall.putDoubleArray("d", new double[]{1.5, -2});
        marshall.putStringArrayList("list", new ArrayList<>(Arrays.asList("a", "b")));
        marshall.putParcelable("chunk", new Chunk(2, 3, 99L, "content"));

        Marshall back = Marshall.unserialize(marshall.serialize());

        assertEquals("text", back.getString("s"));
        assertEquals(1L << 40, back.getLong("l"));
        assertEquals(true, back.getBoolean("b"));
        assertArrayEquals(new double[]{1.5, -2}, back.getDoubleArray("d"), 0);
        assertEquals(Arrays.asList("a", "b"), back.getStringArrayList("list"));
        // A class loader is passed so that the Chunk can be recreated from its parcel.
        Chunk chunk = back.getParcelable("chunk", Chunk.class.getClassLoader());
        // The expected Chunk has null content, so this assertion passes only if Chunk equality
        // leaves the content out. The content is checked on the next line.
        assertEquals(new Chunk(2, 3, 99L, null), chunk);
        assertEquals("content", chunk.getContent());
        assertEquals(6, back.size());
    }
}
