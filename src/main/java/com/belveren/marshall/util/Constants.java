/*
 * Holds the extras key MarshallReceiver reads a Chunk from, and a chunk size.
 */
package com.belveren.marshall.util;

public class Constants {
    public static String EXTRAS_CHUNK = "com.belveren.extras.chunk";
    public static int CHUNK_SIZE = 50000;
}
