/*
 * Calls RecordingReceiver.onReceive directly, without the broadcast system, using intents that
 * carry a Chunk under EXTRAS_CHUNK. The tests check that the receiver buffers chunks that arrive
 * out of order or twice, delivers one Marshall once the group is complete, and treats an intent
 * without a chunk as an empty Marshall.
 */
package com.belveren.marshall.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.belveren.marshall.MarshallSenderTest.RecordingReceiver;
import com.belveren.marshall.model.Chunk;
import com.belveren.marshall.model.Marshall;
import com.belveren.marshall.util.Constants;
import com.belveren.marshall.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarshallReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance per method, so each test starts with an empty received
     * list.
     */
    private final RecordingReceiver receiver = new RecordingReceiver();

    private void deliver(Chunk chunk) {
        receiver.onReceive(context, new Intent().putExtra(Constants.EXTRAS_CHUNK, chunk));
    }

    @Test
    public void chunksOutOfOrderAndTwiceAreJoinedInOrderOnce() {
        Marshall marshall = new Marshall();
        marshall.putString("greeting", "hello chunked world");
        // The serialized Marshall is cut into 20-character parts; requiring more than two parts
        // means the reverse loop sends at least two distinct indices.
        List<String> parts = StringUtils.splitInChunk(marshall.serialize(), 20);
        // This group id differs from the one ChunkStorageTest uses.
        long groupId = 4001L;
        assertTrue(parts.size() > 2);

        // Sends every part from the last index down to 1, each one twice, so the group still lacks
        // index 0. For example, with 3 parts the order is 2, 2, 1, 1.
        for (int i = parts.size() - 1; i > 0; i--) {
            deliver(new Chunk(i, parts.size(), groupId, parts.get(i)));
            deliver(new Chunk(i, parts.size(), groupId, parts.get(i)));
        }
        assertEquals(0, receiver.received.size());
        // Index 0 completes the group, which yields exactly one delivery despite the duplicates,
        // with the parts joined in index order.
        deliver(new Chunk(0, parts.size(), groupId, parts.get(0)));

        assertEquals(1, receiver.received.size());
        assertEquals("hello chunked world", receiver.received.get(0).getString("greeting"));
    }

    @Test
    public void intentWithoutChunkGivesEmptyMarshall() {
        // An intent that carries no chunk still produces one delivery, with an empty Marshall.
        receiver.onReceive(context, new Intent().putExtra("plain", 1));

        assertEquals(1, receiver.received.size());
        assertTrue(receiver.received.get(0).isEmpty());
    }
}
