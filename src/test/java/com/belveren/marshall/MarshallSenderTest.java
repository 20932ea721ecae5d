/*
 * Robolectric tests checking that MarshallSender breaks a large intent's extras into several
 * broadcasts and that a MarshallReceiver subclass rebuilds them into exactly one Marshall. Each
 * test registers a RecordingReceiver on a shared action, sends through the sender, then drains the
 * main looper so queued broadcasts are delivered before the assertions run. The ordered-broadcast
 * tests wrap the application in a context that drains the looper after every ordered send, so each
 * chunk is handled before the next one goes out.
 */
package com.belveren.marshall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belveren.common.model.request.Request;
import com.belveren.marshall.model.Marshall;
import com.belveren.marshall.receiver.MarshallReceiver;
import com.belveren.marshall.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarshallSenderTest {

    /**
     * Every receiver registered in these tests filters on this action, so the raw listener and the
     * RecordingReceiver both see the same broadcasts.
     */
    static final String ACTION = "com.belveren.marshall.test.ACTION";

    /**
     * Stores each Marshall that the MarshallReceiver base class hands to the three-argument
     * onReceive; MarshallReceiverTest reuses it, and its list size counts whole deliveries rather
     * than chunks.
     */
    public static class RecordingReceiver extends MarshallReceiver {
        public final List<Marshall> received = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent, Marshall marshall) {
            received.add(marshall);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The permission is registered as the receiver's broadcast permission, and the permission test
     * relies on it to tell the two receivers apart.
     */
    private RecordingReceiver register(String permission) {
        RecordingReceiver receiver = new RecordingReceiver();
        app.registerReceiver(receiver, new IntentFilter(ACTION), permission, null, Context.RECEIVER_EXPORTED);
        return receiver;
    }

    /**
     * The loop stops at the first length at or above CHUNK_SIZE, so the text length is CHUNK_SIZE
     * rounded up to a multiple of the 9-character word. The serialized extras are therefore too
     * large for a single chunk. The int extra checks that a non-string value survives the round
     * trip.
     */
    private static Intent bigIntent() {
        StringBuilder text = new StringBuilder();
        while (text.length() < Constants.CHUNK_SIZE) text.append("marshall ");
        return new Intent(ACTION).putExtra("text", text.toString()).putExtra("count", 7);
    }

    /**
     * A fresh bigIntent is built for comparison; its contents are deterministic, so it equals what
     * was sent.
     */
    private static void assertWhole(Marshall marshall) {
        assertEquals(bigIntent().getStringExtra("text"), marshall.getString("text"));
        assertEquals(7, marshall.getInt("count"));
    }

    /**
     * Robolectric queues broadcasts on the main looper; without idling, no receiver would have run
     * yet.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendBroadcast_cutsExtrasIntoChunkBroadcastsAndDeliversOneWholeMarshall() {
        RecordingReceiver receiver = register(null);
        List<Intent> sent = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter(ACTION), Context.RECEIVER_EXPORTED);

        new MarshallSender(app).sendBroadcast(bigIntent());
        idle();

        // More than one raw broadcast, each holding only the EXTRAS_CHUNK key, shows that the
        // original extras travel only inside chunks.
        assertTrue(sent.size() > 1);
        for (Intent intent : sent) {
            assertEquals(Collections.singleton(Constants.EXTRAS_CHUNK), intent.getExtras().keySet());
        }
        // Several chunk broadcasts still produce exactly one call to the three-argument onReceive.
        assertEquals(1, receiver.received.size());
        assertWhole(receiver.received.get(0));
        // The rebuilt Marshall uses the same class loader that loaded Request.
        assertEquals(Request.class.getClassLoader(), receiver.received.get(0).getClassLoader());
    }

    @Test
    public void sendBroadcast_withoutExtrasDeliversEmptyMarshall() {
        RecordingReceiver receiver = register(null);

        // An intent with no extras must still produce one delivery, carrying an empty Marshall.
        new MarshallSender(app).sendBroadcast(new Intent(ACTION));
        idle();

        assertEquals(1, receiver.received.size());
        assertTrue(receiver.received.get(0).isEmpty());
    }

    @Test
    public void sendBroadcast_withPermissionReachesOnlyReceiversOfThatPermission() {
        RecordingReceiver allowed = register("com.belveren.permission.A");
        RecordingReceiver other = register("com.belveren.permission.B");

        new MarshallSender(app).sendBroadcast(bigIntent(), "com.belveren.permission.A");
        idle();

        assertEquals(1, allowed.received.size());
        assertWhole(allowed.received.get(0));
        // The receiver registered with permission B gets nothing, although it listens on the same
        // action.
        assertEquals(0, other.received.size());
    }

    /** Delivers each ordered broadcast before the next is sent, as Android does. */
    private Context oneAtATime() {
        // Only the two ordered overloads the tests use are overridden; other sends pass through to
        // the application unchanged.
        return new ContextWrapper(app) {
            @Override
            public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
                super.sendOrderedBroadcast(intent, receiverPermission);
                idle();
            }

            @Override
            public void sendOrderedBroadcast(Intent intent, String receiverPermission, BroadcastReceiver resultReceiver,
                                             Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
                super.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
                idle();
            }
        };
    }

    @Test
    public void sendOrderedBroadcast_deliversOneWholeMarshall() {
        RecordingReceiver receiver = register(null);

        // No idle call follows, because the wrapper already drained the looper after each chunk
        // was sent.
        new MarshallSender(oneAtATime()).sendOrderedBroadcast(bigIntent(), null);

        assertEquals(1, receiver.received.size());
        assertWhole(receiver.received.get(0));
    }

    @Test
    public void sendOrderedBroadcast_withResultReceiverPassesInitialCodeAndData() {
        RecordingReceiver receiver = register(null);
        List<String> results = new ArrayList<>();
        BroadcastReceiver resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(getResultCode() + ":" + getResultData());
            }
        };

        new MarshallSender(oneAtATime()).sendOrderedBroadcast(bigIntent(), null, resultReceiver, null, 5, "data", null);

        assertEquals(1, receiver.received.size());
        assertWhole(receiver.received.get(0));
        // The result receiver runs once per ordered chunk broadcast, so there is more than one
        // result, and each result must carry the initial code 5 and data "data".
        assertTrue(results.size() > 1);
        for (String result : results) assertEquals("5:data", result);
    }
}
