/*
 * Represents one piece of a split payload that can travel as a Parcelable intent extra. chunkId
 * gives the piece's position, groupSize gives how many pieces the group has, groupId ties together
 * pieces of the same send, and content holds the text. writeToParcel and the Parcel constructor
 * must read and write the fields in the same order.
 */
package com.belveren.marshall.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Chunk implements Parcelable {

    private int chunkId;
    private int groupSize;
    private long groupId;
    private String content;

    public int getChunkId() {
        return chunkId;
    }

    public long getGroupId() {
        return groupId;
    }

    public int getGroupSize() {
        return groupSize;
    }

    public String getContent() {
        return content;
    }

    public Chunk(int chunkId, int groupSize, long groupId, String content) {
        this.chunkId = chunkId;
        this.groupSize = groupSize;
        this.groupId = groupId;
        this.content = content;
    }

    /**
     * Reads int, int, long, string, the same order writeToParcel writes them. Changing one order
     * without the other makes every field misread.
     */
    protected Chunk(Parcel in) {
        chunkId = in.readInt();
        groupSize = in.readInt();
        groupId = in.readLong();
        content = in.readString();
    }

    /**
     * Lets Android rebuild a Chunk when the intent extra is read back from its parcel.
     */
    public static final Creator<Chunk> CREATOR = new Creator<Chunk>() {
        @Override
        public Chunk createFromParcel(Parcel in) {
            return new Chunk(in);
        }

        @Override
        public Chunk[] newArray(int size) {
            return new Chunk[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chunkId);
        dest.writeInt(groupSize);
        dest.writeLong(groupId);
        dest.writeString(content);
    }

    /**
     * Two chunks are equal when chunkId and groupId match; content and groupSize are ignored. This
     * is what lets ChunkList reject a repeated piece. Non-Chunk arguments fall back to identity
     * comparison.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof Chunk){
            Chunk oChunk = (Chunk) o;
            return oChunk.getChunkId() == this.chunkId && oChunk.getGroupId() == this.groupId;
        }
        return super.equals(o);
    }
}
