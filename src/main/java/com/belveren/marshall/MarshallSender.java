/*
 * Sends Android broadcasts whose extras are carried in pieces instead of in one intent. Each
 * public method passes an intent with no extras or empty extras straight to the Context. Otherwise
 * it serializes the whole extras Bundle to a Base64 string through Marshall and splits that string
 * with StringUtils.splitInChunk at Constants.CHUNK_SIZE. It then sends one copy of the intent per
 * piece, each holding only a Chunk under Constants.EXTRAS_CHUNK. A Chunk carries its index, the
 * piece count and a random group id shared by every piece of that send, so a receiver can regroup
 * the pieces, for example through ChunkStorage, and rebuild the string.
 */
package com.belveren.marshall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.belveren.marshall.model.Chunk;
import com.belveren.marshall.model.Marshall;
import com.belveren.marshall.util.Constants;
import com.belveren.marshall.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class MarshallSender {

    /**
     * Context that performs every send. It is kept for the sender's whole lifetime.
     */
    private Context context;

    public MarshallSender(Context context) {
        this.context = context;
    }

    /**
     * Each piece goes out as its own broadcast. If splitInChunk returns three pieces, three
     * intents are sent with chunk ids 0, 1 and 2, each with group size 3.
     */
    public void sendBroadcast(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            context.sendBroadcast(intent);
        } else {
            List<Bundle> bundles = splitBundle(extras);
            for (Bundle bundle : bundles) {
                context.sendBroadcast(replaceBundle(intent, bundle));
            }
        }
    }

    /**
     * Same as the single-argument send, but the permission applies to every piece broadcast.
     */
    public void sendBroadcast(Intent intent, String receiverPermission) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            context.sendBroadcast(intent, receiverPermission);
        } else {
            List<Bundle> bundles = splitBundle(extras);
            for (Bundle bundle : bundles) {
                context.sendBroadcast(replaceBundle(intent, bundle), receiverPermission);
            }
        }
    }

    /**
     * Each piece is sent as a separate ordered broadcast, so ordering holds among the receivers of
     * one piece, not across pieces.
     */
    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            context.sendOrderedBroadcast(intent, receiverPermission);
        } else {
            List<Bundle> bundles = splitBundle(extras);
            for (Bundle bundle : bundles) {
                context.sendOrderedBroadcast(replaceBundle(intent, bundle), receiverPermission);
            }
        }
    }

    /**
     * The same resultReceiver, scheduler and initial values are passed for every piece. Because
     * each piece is its own ordered broadcast, the result receiver runs once per piece rather than
     * once per send.
     */
    public void sendOrderedBroadcast(Intent intent, String receiverPermission,
                                     BroadcastReceiver resultReceiver, Handler scheduler,
                                     int initialCode, String initialData,
                                     Bundle initialExtras) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) {
            context.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
        } else {
            List<Bundle> bundles = splitBundle(extras);
            for (Bundle bundle : bundles) {
                context.sendOrderedBroadcast(replaceBundle(intent, bundle), receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
            }
        }
    }

    /**
     * Copies the intent, drops every existing extra and puts the given bundle in their place, so
     * the copy carries only the chunk. It is reached only from the else branches, where the base
     * intent has non-empty extras, so getExtras() here is not null.
     */
    private Intent replaceBundle(Intent base, Bundle newBundle) {
        Intent newIntent = new Intent(base);
        for (String key : newIntent.getExtras().keySet()) {
            newIntent.removeExtra(key);
        }
        newIntent.putExtras(newBundle);
        return newIntent;
    }

    private List<Bundle> splitBundle(Bundle bundle) {
        // The whole extras bundle becomes one Base64 string; all values must be writable to a
        // Parcel.
        String stringBundle = new Marshall(bundle).serialize();
        List<String> chunks = StringUtils.splitInChunk(stringBundle, Constants.CHUNK_SIZE);

        List<Bundle> chunkBundles = new ArrayList<>();
        // One random id tags every piece of this send, so pieces from different sends kept in the
        // same storage stay apart.
        long groupId = new Random().nextLong();
        // Zero-based index written as chunkId. chunks.size() is written as groupSize so the
        // receiver can tell when every piece has arrived.
        int i = 0;
        for (String chunk : chunks) {
            Bundle chunkBundle = new Bundle();
            chunkBundle.putParcelable(Constants.EXTRAS_CHUNK, new Chunk(i, chunks.size(), groupId, chunk));
            chunkBundles.add(chunkBundle);
            i++;
        }
        return chunkBundles;
    }


}
