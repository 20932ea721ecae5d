/*
 * Turns each incoming broadcast into a Marshall for subclasses: a Chunk extra is added to the
 * shared ChunkStorage and, when addChunk returns true, its group's content is unserialized and
 * delivered, while broadcasts lacking the extra get an empty Marshall.
 */
package com.belveren.marshall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belveren.marshall.model.Chunk;
import com.belveren.marshall.model.ChunkStorage;
import com.belveren.marshall.model.Marshall;
import com.belveren.marshall.util.Constants;

public abstract class MarshallReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {

        if (intent.getExtras() == null || intent.getExtras().isEmpty()
                || !intent.getExtras().containsKey(Constants.EXTRAS_CHUNK)) {
            Log.d("MARSHALL", "NO EXTRAS");
            onReceive(context, intent, new Marshall());
            return;
        }

        Chunk chunk = intent.getExtras().getParcelable(Constants.EXTRAS_CHUNK);
        // When addChunk returns false the subclass callback is skipped entirely for this
        // broadcast, so subclasses only see a Marshall built from stored content.
        if (ChunkStorage.getInstance().addChunk(chunk)) {
            String content = ChunkStorage.getInstance().getCompleteContent(chunk.getGroupId(), false);
            Marshall marshall = Marshall.unserialize(content);
            onReceive(context, intent, marshall);
        }
    }

    public abstract void onReceive(Context context, Intent intent, Marshall marshall);
}
